/*
 * Validates the edited total, discount and received amounts and, when they pass, saves the updated
 * invoice and regenerates its text file in a coroutine. invoke reports the first failing check
 * through editError. Otherwise it launches work on scope that stores the record through dao and
 * rebuilds the text with clinic details. It then writes the new file path and record back into the
 * shared state and closes the dialog.
 */
package com.dalverex.ivtoxy.ui.screens

import android.widget.Toast
import com.dalverex.ivtoxy.data.InvoiceRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class InvoiceEditSave(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val etTotal: androidx.compose.runtime.MutableState<String>,
    private val etDiscount: androidx.compose.runtime.MutableState<String>,
    private val etReceived: androidx.compose.runtime.MutableState<String>,
    private val editError: androidx.compose.runtime.MutableState<String>,
    private val dao: com.dalverex.ivtoxy.data.AppDao,
    private val context: android.content.Context,
    private val currentRecord: androidx.compose.runtime.MutableState<InvoiceRecord>,
    private val savedFilePath: androidx.compose.runtime.MutableState<String>,
    private val clinicProfile: androidx.compose.runtime.State<com.dalverex.ivtoxy.data.ClinicProfile?>,
    private val showEditDialog: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val total = etTotal.value.toDoubleOrNull()
        // A blank or non-numeric discount or received amount counts as 0.0, but the total has no
        // default and must parse.
        val disc = etDiscount.value.toDoubleOrNull() ?: 0.0
        val rec = etReceived.value.toDoubleOrNull() ?: 0.0
        // A total of zero or below is rejected, and each check returns, so only one message is
        // shown at a time.
        if (total == null || total <= 0) {
            editError.value = "Enter a valid total amount"
            return
        }
        if (disc < 0) {
            editError.value = "Discount cannot be negative"
            return
        }
                    if (rec < 0) {
                        editError.value = "Received cannot be negative"
                        return
                    }
                    editError.value = ""
                    scope.launch {
                        // The balance is derived: a total of 1000 with a discount of 100 and 600
                        // received gives 300.
                        val bal = total - disc - rec
                        val record = currentRecord.value.copy(totalAmount = total, discountAmount = disc, receivedAmount = rec, balanceDue = bal)
                        dao.saveInvoiceRecord(record)
                        // Update the stored file path off the main thread before the file is rewritten
                        withContext(Dispatchers.IO) { refreshSavedFilePath(context, savedFilePath) }
                        // A missing clinic profile leaves the name, address and phone as empty
                        // strings.
                        val text = buildInvoiceText(
                            record,
                            clinicProfile.value?.clinicName ?: "",
                            clinicProfile.value?.address ?: "",
                            clinicProfile.value?.phone ?: "",
                        )
                        val res = saveInvoiceTextFile(context, record, text)
                        // The state changes only after the file save returns, so the dialog stays
                        // open until the save finishes.
                        savedFilePath.value = res.filePath
                        currentRecord.value = record
                        showEditDialog.value = false
                        Toast.makeText(context, "Invoice updated", Toast.LENGTH_SHORT).show()
                    }
    }
}
