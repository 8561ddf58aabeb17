/*
 * Pairs a success flag with a display path and a file path; saveInvoiceTextFile returns it.
 */
package com.dalverex.ivtoxy.ui.screens

internal data class InvoiceSaveResult(
    val success: Boolean,
    val displayPath: String,
    val filePath: String
)
