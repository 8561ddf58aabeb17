/*
 * The billing desk. At the top an invoice is raised: a patient is picked from the active patients,
 * the package name and the total, discount and received amounts are typed, and Save stores an
 * InvoiceRecord, its FinancialRecord (the cash record) and the invoice text file. Below come the
 * past invoices grouped by month (View passes the record to onViewInvoice), the saved invoice files
 * with a date range over the day each was written, and one month's figures with arrows to move
 * between months. Invoice dates are "yyyy-MM-dd" text, so a month is "yyyy-MM" and its LIKE pattern
 * "yyyy-MM%".
 */
package com.dalverex.ivtoxy.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.FinancialRecord
import com.dalverex.ivtoxy.data.InvoiceRecord
import com.dalverex.ivtoxy.data.PatientProfile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Amounts left blank count as 0. The received amount typed is cash; an advance the patient still
 * holds (the negative balances of earlier invoices) covers what the cash leaves unpaid, is added to
 * the invoice's received amount as advanceAdjusted, and is taken off those earlier balances. A
 * balance below zero is an advance held for later invoices.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BillingDeskScreen(
    onViewInvoice: (InvoiceRecord) -> Unit,
    onBack: () -> Unit
) {
    // The context is used for the database, the invoice directory and the Toast after a save.
    val context = LocalContext.current
    // Remembered so the DAO is looked up once for this composition rather than on every
    // recomposition.
    val dao = remember { AppDatabase.getInstance(context).appDao() }
    // The Save coroutine runs in this scope, so it is cancelled if the screen leaves composition
    // part way through the save steps below.
    val scope = rememberCoroutineScope()

    // The flow is remembered so that recompositions keep collecting the same flow; a new flow each
    // time would restart collection. Until the first emission the lists are empty, so "No invoices
    // yet." can appear briefly.
    val patients by remember { dao.getActivePatients() }.collectAsState(initial = emptyList())
    val invoices by remember { dao.getAllInvoices() }.collectAsState(initial = emptyList())
    // Kept as a State object rather than delegated, so the Save coroutine reads
    // clinicProfile.value when it runs and gets the latest profile; while it is still null the
    // invoice text gets blank clinic name, address and phone.
    val clinicProfile = remember { dao.getClinicProfile() }.collectAsState(initial = null)

    // New invoice form
    val selectedPatient = remember { mutableStateOf<PatientProfile?>(null) }
    // Handed to the dropdown toggle and the patient field, which open and close the list through
    // it.
    val patientDropdownExpanded = remember { mutableStateOf(false) }
    // An empty string means no error; only a Save without a patient sets it, and a Save with a
    // patient clears it.
    val validationError = remember { mutableStateOf("") }
    // These form fields are MutableState objects rather than delegates, so the input handlers
    // below can take the state itself and write to it.
    val packageName = remember { mutableStateOf("") }
    val totalAmountText = remember { mutableStateOf("") }
    val discountText = remember { mutableStateOf("") }
    val receivedAmountText = remember { mutableStateOf("") }

    // Past invoices: a View click stores the record here and is handed on to onViewInvoice.
    val selectedInvoice = remember { mutableStateOf<InvoiceRecord?>(null) }
    // The effect clears the selection before handing the invoice on, so clicking View on the same
    // invoice again changes the state from null back to the record and triggers a new hand-off.
    selectedInvoice.value?.let { inv ->
        LaunchedEffect(inv) {
            selectedInvoice.value = null
            onViewInvoice(inv)
        }
    }
    // Recomputed only when the invoice list changes. take(7) of a "yyyy-MM-dd" date gives its
    // "yyyy-MM" month; groupBy keeps the order in which keys first appear and the order within
    // each group, so both the months and the invoices inside each month follow
    // InvoiceDateComparator.
    val byMonth = remember(invoices) {
        invoices.sortedWith(InvoiceDateComparator<InvoiceRecord>()).groupBy { it.date.take(7) }
    }

    // Saved files, kept to the days between rangeStart and rangeEnd (both included; blank is open).
    val rangeStart = remember { mutableStateOf<String?>(null) }
    val rangeEnd = remember { mutableStateOf<String?>(null) }
    // Keyed on invoices as well as the two bounds, so the directory is listed again whenever the
    // invoice list emits, such as after a save. listFiles gives null when the directory cannot be
    // listed, which falls back to an empty list. The bounds are compared as strings, which matches
    // date order only while they are zero-padded "yyyy-MM-dd" text.
    val files = remember(invoices, rangeStart.value, rangeEnd.value) {
        val start = rangeStart.value
        val end = rangeEnd.value
        (invoiceDir(context).listFiles()?.filter(DirFileFilter) ?: emptyList())
            .filter { f ->
                val day = fileDay(f)
                (start.isNullOrBlank() || day >= start) && (end.isNullOrBlank() || day <= end)
            }
            .sortedByDescending { it.lastModified() }
    }

    // Month figures: offset 0 is the current month.
    val monthOffset = remember { mutableStateOf(0) }
    // Calendar.add rolls over year ends, so an offset of -1 in January gives December of the year
    // before. Locale.US keeps the digits ASCII so that the text matches the stored invoice dates.
    val month = remember(monthOffset.value) {
        val cal = Calendar.getInstance()
        cal.add(Calendar.MONTH, monthOffset.value)
        SimpleDateFormat("yyyy-MM", Locale.US).format(cal.time)
    }
    // The figures carry their own month, so a result that belongs to another month can be
    // recognised and hidden.
    val figures = remember { mutableStateOf<MonthFigures?>(null) }
    // Keyed on month and invoices, so the three DAO queries run again after a month change or any
    // invoice change. Changing the month while the queries are running cancels them and starts
    // again for the new month.
    LaunchedEffect(month, invoices) {
        // "%" is the SQL LIKE wildcard, so the pattern matches every invoice date that starts with
        // the month text.
        val pattern = "$month%"
        figures.value = MonthFigures(
            month = month,
            invoiced = dao.getInvoicedForMonth(pattern),
            received = dao.getReceivedForMonth(pattern),
            invoiceCount = dao.getInvoiceCountForMonth(pattern)
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Billing Desk", color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF00796B))
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).background(Color(0xFFF5F5F5)),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // ── New invoice ──
            item(key = "new_invoice") {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("New Invoice", color = Color(0xFF37474F), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        ExposedDropdownMenuBox(
                            expanded = patientDropdownExpanded.value,
                            onExpandedChange = PatientDropdownToggle(patientDropdownExpanded)
                        ) {
                            with(BillingPatientField(selectedPatient, patientDropdownExpanded, patients, validationError)) {
                                Render()
                            }
                        }
                        // The error sits under the patient picker and stays until a Save with a
                        // patient is pressed.
                        if (validationError.value.isNotEmpty()) {
                            Text(validationError.value, color = Color(0xFFD32F2F), fontSize = 12.sp)
                        }
                        OutlinedTextField(
                            value = packageName.value,
                            onValueChange = { packageName.value = it },
                            label = { Text("Package") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth()
                        )
                        OutlinedTextField(
                            value = totalAmountText.value,
                            onValueChange = TotalAmountFilter(totalAmountText),
                            label = { Text("Total Amount") },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            modifier = Modifier.fillMaxWidth()
                        )
                        OutlinedTextField(
                            value = discountText.value,
                            onValueChange = DiscountInputHandler(discountText),
                            label = { Text("Discount") },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            modifier = Modifier.fillMaxWidth()
                        )
                        OutlinedTextField(
                            value = receivedAmountText.value,
                            onValueChange = ReceivedAmountFilter(receivedAmountText),
                            label = { Text("Received Amount") },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            modifier = Modifier.fillMaxWidth()
                        )
                        Button(
                            onClick = {
                                val patient = selectedPatient.value
                                if (patient == null) {
                                    // Without a patient nothing is saved and the form keeps its
                                    // values.
                                    validationError.value = "Please select a patient"
                                } else {
                                    validationError.value = ""
                                    scope.launch {
                                        // Formatted with Locale.US so the date is "yyyy-MM-dd" in
                                        // ASCII digits, the form the month grouping and the LIKE
                                        // patterns depend on.
                                        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                                        val total = totalAmountText.value.toDoubleOrNull() ?: 0.0
                                        val discount = discountText.value.toDoubleOrNull() ?: 0.0
                                        val cash = receivedAmountText.value.toDoubleOrNull() ?: 0.0
                                        // Nothing here stops the discount from exceeding the
                                        // total, so payable can be negative.
                                        val payable = total - discount
                                        // Advance still held, as PatientAccountScreen counts it, used oldest first.
                                        val earlier = dao.getInvoicesForPatient(patient.id).first()
                                            .sortedWith(InvoiceDateComparator<InvoiceRecord>())
                                        // Example: earlier balances -300, 200 and -100 give
                                        // advanceHeld = 300 + 100 = 400; positive balances are
                                        // left out.
                                        val advanceHeld = earlier.filter { it.balanceDue < 0 }.sumOf { -it.balanceDue }
                                        // Example with advanceHeld 400: payable 1000 and cash 700
                                        // leave 300 unpaid, so advanceAdjusted = 300, received =
                                        // 1000 and balanceDue = 0. With cash 1200, unpaid is
                                        // max(0, -200) = 0, no advance is used, and balanceDue =
                                        // -200 becomes a new advance.
                                        val advanceAdjusted = minOf(advanceHeld, maxOf(0.0, payable - cash))
                                        val received = cash + advanceAdjusted
                                        val record = InvoiceRecord(
                                            patientId = patient.id,
                                            patientName = patient.name,
                                            patientUniqueId = patient.uniqueId,
                                            packageName = packageName.value,
                                            totalAmount = total,
                                            discountAmount = discount,
                                            receivedAmount = received,
                                            advanceAdjusted = advanceAdjusted,
                                            balanceDue = payable - received,
                                            date = today
                                        )
                                        // The first save creates the row and returns its id, which
                                        // the cash record, the invoice text and the file name all
                                        // need; the file path is written in a later save.
                                        val id = dao.saveInvoiceRecord(record)
                                        // The advance used is no longer held by the invoices it came from.
                                        var left = advanceAdjusted
                                        // The earlier invoices were read before this save, so the
                                        // new invoice is not in the list. Continuing the example,
                                        // 300 is taken from the -300 balance, which becomes 0, and
                                        // the loop stops with the -100 balance untouched.
                                        for (inv in earlier) {
                                            if (left <= 0) break
                                            if (inv.balanceDue < 0) {
                                                val take = minOf(-inv.balanceDue, left)
                                                dao.saveInvoiceRecord(inv.copy(balanceDue = inv.balanceDue + take))
                                                left -= take
                                            }
                                        }
                                        // The cash record: what was billed and the cash taken in.
                                        dao.saveFinancialRecord(
                                            FinancialRecord(
                                                date = today,
                                                patientId = patient.id,
                                                patientName = patient.name,
                                                invoiceId = id.toInt(),
                                                invoiceAmount = payable,
                                                receivedAmount = cash
                                            )
                                        )
                                        // The copy carries the new id, so the invoice text and the
                                        // file are built from the stored row.
                                        val saved = record.copy(id = id)
                                        val text = buildInvoiceText(
                                            saved,
                                            clinicProfile.value?.clinicName ?: "",
                                            clinicProfile.value?.address ?: "",
                                            clinicProfile.value?.phone ?: "",
                                        )
                                        // The invoice is already stored at this point, so a failed
                                        // write leaves the record in place and only the message
                                        // changes.
                                        val res = saveInvoiceTextFile(context, saved, text)
                                        // A third save of the same row records the file path
                                        // returned by the file write.
                                        dao.saveInvoiceRecord(saved.copy(invoiceFilePath = res.filePath))
                                        Toast.makeText(
                                            context,
                                            if (res.success) "Invoice saved: ${res.displayPath}" else "Invoice saved; the file could not be written",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        // The form is cleared only after every save step has run;
                                        // the patient is cleared too, so the next invoice needs a
                                        // new pick.
                                        selectedPatient.value = null
                                        packageName.value = ""
                                        totalAmountText.value = ""
                                        discountText.value = ""
                                        receivedAmountText.value = ""
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00796B))
                        ) {
                            Text("Save Invoice", fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }

            // ── Past invoices ──
            item(key = "past_invoices_title") {
                Text("Past Invoices", color = Color(0xFF37474F), fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            // The header item is always shown; this line appears only when no month group exists.
            if (byMonth.isEmpty()) {
                item(key = "past_invoices_empty") {
                    Text("No invoices yet.", color = Color.Gray, fontSize = 13.sp)
                }
            }
            // Each month adds a header item keyed "month_" plus the month and one item per
            // invoice; LazyColumn keys must be unique, so the keys from PastInvoicesKey must not
            // clash with each other or with the fixed keys.
            byMonth.forEach { (m, list) ->
                item(key = "month_$m") { MonthSection(m)() }
                items(
                    count = list.size,
                    key = PastInvoicesKey<InvoiceRecord>({ it.id }, list),
                    contentType = PastInvoicesContentType<InvoiceRecord>(NullContentType, list)
                ) { index -> PastInvoicesCard(list, selectedInvoice)(index) }
            }

            // ── Saved invoice files ──
            item(key = "files_title") {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Spacer(Modifier.height(4.dp))
                    Text("Saved Invoice Files", color = Color(0xFF37474F), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The bounds are kept as typed; the file filter treats a null or blank
                        // bound as open.
                        OutlinedTextField(
                            value = rangeStart.value ?: "",
                            onValueChange = rangeStartSetter(rangeStart),
                            label = { Text("From (yyyy-MM-dd)") },
                            singleLine = true,
                            modifier = Modifier.weight(1f)
                        )
                        OutlinedTextField(
                            value = rangeEnd.value ?: "",
                            onValueChange = rangeEndSetter(rangeEnd),
                            label = { Text("To (yyyy-MM-dd)") },
                            singleLine = true,
                            modifier = Modifier.weight(1f)
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // These buttons set or clear both bounds through the handlers, and the
                        // change rebuilds the file list.
                        TextButton(onClick = quickRange7Action(rangeStart, rangeEnd)) { Text("Last 7 days") }
                        TextButton(onClick = quickRange30Action(rangeStart, rangeEnd)) { Text("Last 30 days") }
                        TextButton(onClick = clearRangeAction(rangeStart, rangeEnd)) { Text("Clear") }
                    }
                }
            }
            // This shows both when the directory holds no files and when none fall inside the
            // range.
            if (files.isEmpty()) {
                item(key = "files_empty") {
                    Text("No invoice files.", color = Color.Gray, fontSize = 13.sp)
                }
            }
            // One card per file, in the newest-first order set by lastModified.
            items(
                count = files.size,
                key = FileItemKey(FileAbsolutePath, files),
                contentType = FileItemContentType(NullContentType, files)
            ) { index -> FileCard(files, context)(index) }

            // ── Month figures ──
            item(key = "month_figures") {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Changing the offset gives a new month text, which re-runs the
                            // figures effect.
                            IconButton(onClick = MonthOffsetDecrement(monthOffset)) {
                                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous month")
                            }
                            MonthLabel(month)()
                            IconButton(onClick = MonthOffsetIncrement(monthOffset)) {
                                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next month")
                            }
                        }
                        // While the queries for a new month run, the old figures fail this check,
                        // so nothing is shown instead of the previous month's numbers; nothing is
                        // shown before the first result either.
                        figures.value?.takeIf { it.month == month }?.let { f ->
                            Text("Invoices: ${f.invoiceCount}", fontSize = 13.sp)
                            Text("Invoiced: ${rs(f.invoiced)}", fontSize = 13.sp)
                            Text("Received: ${rs(f.received)}", fontSize = 13.sp, color = Color(0xFF2E7D32))
                            Text("Balance: ${rs(f.balance)}", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Text("Collected: ${f.rate}%", fontSize = 13.sp)
                        }
                    }
                }
            }
        }
    }
}
