/*
 * Shows one patient's billing account: a card of totals computed from that patient's invoice
 * records, then a list of those invoices, newest first. The invoices arrive from the DAO as a flow
 * collected into Compose state. Each new emission recomposes the screen, which recomputes the
 * totals and the sorted ledger. Tapping an invoice passes it to onViewInvoice, and the back arrow
 * calls onBack. Navigation is left to the caller, and every amount on screen goes through rs.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.InvoiceRecord
import com.dalverex.ivtoxy.data.PatientProfile
import java.util.Locale

/**
 * Uses the default locale's digit grouping and two decimals after an "Rs " prefix. For example,
 * 12345.5 becomes "Rs 12,345.50" in an English locale, and a negative amount keeps its sign after
 * the prefix, as in "Rs -200.00".
 */
fun rs(amount: Double) = "Rs ${"%,.2f".format(Locale.getDefault(), amount)}"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PatientAccountScreen(
    patient: PatientProfile,
    onViewInvoice: (InvoiceRecord) -> Unit,
    onBack: () -> Unit,
    onAssignPackage: () -> Unit
) {
    val context = LocalContext.current
    // remember keeps the DAO across recompositions, so getInstance and appDao run once while this
    // screen stays in the composition.
    val dao = remember { AppDatabase.getInstance(context).appDao() }

    // Until the flow first emits, the list is empty. During that time the screen shows the
    // empty-state message and all totals read zero.
    val invoices by dao.getInvoicesForPatient(patient.id).collectAsState(initial = emptyList())
    // Sorts by date, newest first, and breaks ties on the same date by timestamp, latest first.
    // Keying remember on invoices means the list is re-sorted only when a new list arrives.
    val ledger = remember(invoices) { invoices.sortedWith(compareByDescending<InvoiceRecord> { it.date }.thenByDescending { it.timestamp }) }

    // Account summary, summed straight from the invoice records.
    val netPosition = invoices.sumOf { it.balanceDue }
    // Each invoice adds its total less its discount. For example, a total of 1000 with a discount
    // of 100 adds 900.
    val totalPayable = invoices.sumOf { it.totalAmount - it.discountAmount }
    // Received is derived rather than stored. With payable 900 and net balance 300, received is
    // 600. Negative balances from overpayment push received above payable.
    val totalReceived = totalPayable - netPosition
    // Only positive balances count here. For balances of 500, -200 and 0, pendingDues is 500,
    // pendingCount is 1, advanceStillHeld is 200 and netPosition is 300.
    val pendingDues = invoices.filter { it.balanceDue > 0 }.sumOf { it.balanceDue }
    val pendingCount = invoices.count { it.balanceDue > 0 }
    // Negating each negative balance lets the advance display as a positive sum.
    val advanceStillHeld = invoices.filter { it.balanceDue < 0 }.sumOf { -it.balanceDue }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(patient.name, color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                // Opens AssignPackageScreen for this patient.
                actions = {
                    TextButton(onClick = onAssignPackage) { Text("Assign Package", color = Color.White) }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF00796B))
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).background(Color(0xFFF5F5F5))
        ) {
            Card(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                FinancialSummaryContent(pendingDues, pendingCount, advanceStillHeld, totalPayable, totalReceived, netPosition)
            }

            Text(
                "Invoice History (date-wise)",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                color = Color(0xFF37474F), fontSize = 14.sp, fontWeight = FontWeight.Bold
            )

            // This branch depends on the sorted ledger, so it also covers the moment before the
            // first emission.
            if (ledger.isEmpty()) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(top = 40.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("No invoices yet for this patient.", color = Color.Gray, fontSize = 14.sp)
                    Spacer(Modifier.height(4.dp))
                    Text("Invoices raised from the Billing Desk will appear here.", color = Color.Gray.copy(alpha = 0.7f), fontSize = 12.sp)
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // No key is given, so items are tracked by position. Each card hands its whole
                    // record to onViewInvoice.
                    items(ledger) { invoice ->
                        Card(
                            modifier = Modifier.fillMaxWidth().clickable { onViewInvoice(invoice) },
                            colors = CardDefaults.cardColors(containerColor = Color.White)
                        ) {
                            InvoiceCardContent(invoice, onViewInvoice)
                        }
                    }
                }
            }

            Spacer(Modifier.height(10.dp))
            Text(
                "Tap any invoice to view, edit or delete it.",
                modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                color = Color.Gray, fontSize = 11.sp, textAlign = TextAlign.Center
            )
        }
    }
}
