/*
 * Writes an invoice's text to its file in the invoice folder, off the main thread, and reports the
 * outcome as an InvoiceSaveResult. The file is named after the invoice id and date, so saving the
 * same invoice again replaces its file.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import com.dalverex.ivtoxy.data.InvoiceRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * On success displayPath is the folder and file name and filePath the absolute path; a failed
 * write gives success false and empty paths.
 */
internal suspend fun saveInvoiceTextFile(context: Context, record: InvoiceRecord, text: String): InvoiceSaveResult =
    withContext(Dispatchers.IO) {
        try {
            val dir = invoiceDir(context)
            dir.mkdirs()
            val file = File(dir, "Invoice_${record.id}_${record.date}.txt")
            file.writeText(text)
            InvoiceSaveResult(true, "${dir.name}/${file.name}", file.absolutePath)
        } catch (e: Exception) {
            InvoiceSaveResult(false, "", "")
        }
    }
