/*
 * A click action that shares an invoice file's whole text through the system share sheet. It reads
 * the file and puts the text in an ACTION_SEND intent as the plain-text body, with a fixed
 * subject. It then launches a chooser from the given context.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import java.io.File

// ── Past Invoices ─────────────────────────────────────────────────────────────

internal class ShareInvoiceAction(
    private val file: File,
    private val context: Context,
) : Function0<Unit> {
    override fun invoke() {
        try {
            val content = file.readText()
            val shareIntent = Intent()
            shareIntent.setAction(Intent.ACTION_SEND)
            shareIntent.putExtra(Intent.EXTRA_TEXT, content)
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Invoice - SAMPLECLINIC")
            shareIntent.setType("text/plain")
            context.startActivity(Intent.createChooser(shareIntent, "Share via..."))
        } catch (e: Exception) {
            // A failure while reading the file or while launching the chooser lands here. It is
            // shown as a short toast carrying the exception message.
            Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
