/*
 * Shows one invoice: the patient, date and package, the amounts, and the balance through
 * BalanceSummaryCard. Edit opens a dialog whose Save (InvoiceEditSave) stores the changed record
 * and rewrites the invoice file. Delete asks the deletion password and DeleteConfirmAction removes
 * the file, the cash records and the invoice, then goes back. Show and Share act on the invoice
 * file. The record and the file path shown are this screen's own state, so an edit shows at once.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.InvoiceRecord
import java.io.File
import java.util.Locale

/**
 * The edit fields start from the record's amounts with two decimals, the most the amount fields
 * accept.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InvoiceDetailScreen(
    invoice: InvoiceRecord,
    onBack: () -> Unit
) {
    // The context feeds the DAO lookup, the Show and Share file actions, and both dialog actions,
    // so all of them work against the same application database and storage.
    val context = LocalContext.current
    // remember keeps one DAO reference for the life of this composition, so
    // AppDatabase.getInstance is not called again on every recomposition.
    val dao = remember { AppDatabase.getInstance(context).appDao() }
    // Coroutines launched by InvoiceEditSave and DeleteConfirmAction run in this scope. They are
    // cancelled when the screen leaves composition, which includes the navigation back after a
    // delete.
    val scope = rememberCoroutineScope()
    // The flow is remembered so collectAsState keeps collecting the same flow across
    // recompositions. Its value is null until the first emission, and InvoiceEditSave gets the
    // State object itself, so it reads whatever profile is current when Save is pressed.
    val clinicProfile = remember { dao.getClinicProfile() }.collectAsState(initial = null)

    // Keyed on invoice, so a different invoice from the caller resets this copy. While the same
    // invoice is shown, InvoiceEditSave can replace it here and the screen redraws without the
    // caller passing anything new.
    val currentRecord = remember(invoice) { mutableStateOf(invoice) }
    // Kept apart from currentRecord so InvoiceEditSave and DeleteConfirmAction can update or read
    // the file path directly. Show and Share read its value again on each recomposition.
    val savedFilePath = remember(invoice) { mutableStateOf(invoice.invoiceFilePath) }

    // Edit dialog
    val showEditDialog = remember { mutableStateOf(false) }
    // The edit fields hold raw text. They are filled from the record only when Edit is pressed,
    // not while the dialog recomposes, so the user's typing is not overwritten.
    val etTotal = remember { mutableStateOf("") }
    val etDiscount = remember { mutableStateOf("") }
    val etReceived = remember { mutableStateOf("") }
    // An empty string means no error. InvoiceEditSave writes a message here, and the Edit button
    // clears it before the dialog opens.
    val editError = remember { mutableStateOf("") }

    // Delete confirmation
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // The typed password lives here and is handed, as state, to DeleteConfirmAction, which reads
    // it when Delete is confirmed.
    val delPass = remember { mutableStateOf("") }
    val delError = remember { mutableStateOf("") }

    // All values drawn below come from this one snapshot. A write to currentRecord recomposes the
    // screen, and the new record is read here.
    val rec = currentRecord.value
    // Locale.US keeps the decimal point as '.', so 1234.5 becomes "1234.50" on any device. A
    // locale such as German would otherwise produce "1234,50" in the edit fields.
    val amount = { v: Double -> String.format(Locale.US, "%.2f", v) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Invoice No: ${rec.id}", color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF00796B))
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(Color(0xFFF5F5F5))
                .verticalScroll(rememberScrollState())
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(rec.patientName, color = Color(0xFF37474F), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text("No: ${rec.patientUniqueId}", color = Color.Gray, fontSize = 12.sp)
                    Text("Date: ${rec.date}", fontSize = 13.sp)
                    Text(rec.packageName, color = Color(0xFF00796B), fontSize = 13.sp, fontWeight = FontWeight.Medium)
                    Text("Total: ${rs(rec.totalAmount)}", fontSize = 14.sp)
                    Text("Discount: ${rs(rec.discountAmount)}", fontSize = 14.sp)
                    // The final amount is not stored on the record but computed here as total
                    // minus discount: a total of 5000 with a discount of 500 shows 4500.
                    Text("Final: ${rs(rec.totalAmount - rec.discountAmount)}", fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text("Received: ${rs(rec.receivedAmount)}", color = Color(0xFF2E7D32), fontSize = 14.sp)
                    // The split line appears only when some advance was applied. The cash part is
                    // the received amount minus the advance, so 3000 received with 1000 advance
                    // shows Cash 2000 + Adv 1000.
                    if (rec.advanceAdjusted > 0) {
                        Text(
                            "Cash: ${rs(rec.receivedAmount - rec.advanceAdjusted)} + Adv: ${rs(rec.advanceAdjusted)}",
                            color = Color(0xFF2E7D32),
                            fontSize = 12.sp
                        )
                    }
                }
            }

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                // BalanceSummaryCard(...) returns a function of the column scope. Calling it with
                // this, the Card's ColumnScope, draws its content inside this card.
                BalanceSummaryCard(rec.advanceAdjusted, rec.balanceDue)(this)
            }

            // Both buttons have weight 1f, so they split the row width equally after the 8 dp gap.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The fields are reset from the current record, not from the invoice passed in, so
                // a second edit starts from the values saved by the first.
                Button(
                    onClick = {
                        etTotal.value = amount(rec.totalAmount)
                        etDiscount.value = amount(rec.discountAmount)
                        etReceived.value = amount(rec.receivedAmount)
                        editError.value = ""
                        showEditDialog.value = true
                    },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00796B))
                ) { Text("Edit") }
                // Pressing Delete only opens the confirmation. Nothing is removed until the
                // password dialog's Delete runs DeleteConfirmAction.
                Button(
                    onClick = { showDeleteConfirm.value = true },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD32F2F))
                ) { Text("Delete") }
            }
            // Each recomposition builds a new File from savedFilePath, so after an edit changes
            // the path, Show and Share act on the new file.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    onClick = ShowInvoiceAction(File(savedFilePath.value), context),
                    modifier = Modifier.weight(1f)
                ) { Text("Show") }
                OutlinedButton(
                    onClick = ShareInvoiceAction(File(savedFilePath.value), context),
                    modifier = Modifier.weight(1f)
                ) { Text("Share") }
            }
        }
    }

    // The dialogs are composed after the Scaffold, but AlertDialog draws in its own window above
    // the screen.
    if (showEditDialog.value) {
        // Tapping outside and pressing Cancel both go through CloseEditDialog. Any values typed
        // are left in the fields but are overwritten the next time Edit is pressed.
        AlertDialog(
            onDismissRequest = CloseEditDialog(showEditDialog),
            title = { Text("Edit Invoice") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each field gets its own handler object bound to its state, and that handler
                    // decides which typed text is accepted. KeyboardType.Decimal only chooses the
                    // keyboard and does not restrict input.
                    OutlinedTextField(
                        value = etTotal.value,
                        onValueChange = TotalInputHandler(etTotal),
                        label = { Text("Total Amount") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                    )
                    OutlinedTextField(
                        value = etDiscount.value,
                        onValueChange = DiscountInputHandler(etDiscount),
                        label = { Text("Discount") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                    )
                    OutlinedTextField(
                        value = etReceived.value,
                        onValueChange = ReceivedInputHandler(etReceived),
                        label = { Text("Received Amount") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                    )
                    // Shows the message InvoiceEditSave left, for example after input it would not
                    // save. The dialog stays open so the user can correct the fields.
                    if (editError.value.isNotEmpty()) {
                        Text(editError.value, color = Color(0xFFD32F2F), fontSize = 12.sp)
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = InvoiceEditSave(
                        scope, etTotal, etDiscount, etReceived, editError, dao, context,
                        currentRecord, savedFilePath, clinicProfile, showEditDialog
                    ),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00796B))
                ) { Text("Save") }
            },
            dismissButton = {
                TextButton(onClick = CloseEditDialog(showEditDialog)) { Text("Cancel") }
            }
        )
    }

    if (showDeleteConfirm.value) {
        AlertDialog(
            onDismissRequest = DismissDeleteConfirmAction(showDeleteConfirm),
            title = { Text("Delete Invoice?") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("The invoice, its cash record and its file will be deleted. Enter the deletion password.")
                    // PasswordVisualTransformation masks the characters on screen only; delPass
                    // still holds the plain text that DeleteConfirmAction checks.
                    OutlinedTextField(
                        value = delPass.value,
                        onValueChange = DeletePasswordInputHandler(delPass),
                        label = { Text("Deletion password") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
                    )
                    // DeleteConfirmAction writes here when the delete does not go ahead, and the
                    // dialog stays open with the message.
                    if (delError.value.isNotEmpty()) {
                        Text(delError.value, color = Color(0xFFD32F2F), fontSize = 12.sp)
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = DeleteConfirmAction(
                        context, scope, delError, delPass, showDeleteConfirm, dao, onBack,
                        savedFilePath, currentRecord
                    ),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD32F2F))
                ) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = DismissDeleteConfirmAction(showDeleteConfirm)) { Text("Cancel") }
            }
        )
    }
}
