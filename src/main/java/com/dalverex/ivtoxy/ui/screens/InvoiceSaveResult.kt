/*
 * Pairs a success flag with a display path and a file path, and is visible only within this file.
 */
package com.dalverex.ivtoxy.ui.screens

private data class InvoiceSaveResult(
    val success: Boolean,
    val displayPath: String,
    val filePath: String
)
