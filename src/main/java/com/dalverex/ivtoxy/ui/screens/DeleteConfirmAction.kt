/*
 * Runs when the user confirms invoice deletion. It checks the deletion password and reports
 * failures through the error state. On success it hides the popup, removes the saved file, the
 * financial records and the invoice record, and then navigates back. The password checks come
 * first, so an unset or wrong password changes only the error text.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.InvoiceRecord
import com.dalverex.ivtoxy.security.DeletionPasswordManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Aksi konfirmasi hapus invoice setelah password hapus tervalidasi.
internal class DeleteConfirmAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val delError: MutableState<String>,
    private val delPass: MutableState<String>,
    private val showDeleteConfirm: MutableState<Boolean>,
    private val dao: AppDao,
    private val onBack: () -> Unit,
    private val savedFilePath: MutableState<String>,
    private val currentRecord: MutableState<InvoiceRecord>
) : () -> Unit {
    override fun invoke() {
        when {
            // An unset password gets its own message, so verify is reached only once a password
            // exists.
            !DeletionPasswordManager.isSet(context) -> {
                delError.value = "Set the deletion password first (Home screen)."
            }
            !DeletionPasswordManager.verify(context, delPass.value) -> {
                delError.value = "Incorrect password."
            }
            else -> {
                showDeleteConfirm.value = false
                scope.launch {
                    // File deletion runs on the IO dispatcher, and the DAO calls then run on the
                    // scope's own context.
                    withContext(Dispatchers.IO) {
                        deleteInvoiceFileSafely(context, savedFilePath.value)
                    }
                    // Financial records are deleted using the id converted to Int, before the
                    // invoice record is deleted by its original id.
                    dao.deleteFinancialRecordsForInvoice(currentRecord.value.id.toInt())
                    dao.deleteInvoiceRecord(currentRecord.value.id)
                    Toast.makeText(
                        context,
                        "Invoice and cash record deleted",
                        Toast.LENGTH_SHORT
                    ).show()
                    // Back navigation happens only after both deletes and the toast.
                    onBack()
                }
            }
        }
    }
}
