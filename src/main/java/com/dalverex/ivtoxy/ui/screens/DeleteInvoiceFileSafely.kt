/*
 * Deletes one saved invoice file by its path without ever throwing. A blank path, a missing file,
 * or a path outside the invoice folder deletes nothing.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import java.io.File

/**
 * Returns true only when a file was removed. The path comes from stored invoice records, so only a
 * file directly inside the invoice folder is touched.
 */
internal fun deleteInvoiceFileSafely(context: Context, path: String): Boolean {
    if (path.isBlank()) return false
    return try {
        val file = File(path)
        file.isFile && file.parentFile?.canonicalPath == invoiceDir(context).canonicalPath && file.delete()
    } catch (e: Exception) {
        false
    }
}
