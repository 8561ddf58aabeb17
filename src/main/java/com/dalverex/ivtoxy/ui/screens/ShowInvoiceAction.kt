/*
 * A click action that reads an invoice file and shows its full text in a long-duration toast. If
 * the read fails, a short toast with the exception message appears instead.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import android.widget.Toast
import java.io.File

// ── Past Invoices ─────────────────────────────────────────────────────────────

internal class ShowInvoiceAction(
    private val file: File,
    private val context: Context,
) : Function0<Unit> {
    override fun invoke() {
        try {
            val content = file.readText()
            Toast.makeText(context, content, Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
