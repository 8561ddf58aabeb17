/*
 * A singleton function that maps a File to its absolute path string. Relative paths are resolved
 * against the current working directory.
 */
package com.dalverex.ivtoxy.ui.screens

import java.io.File

// ── Past Invoices ─────────────────────────────────────────────────────────────

internal object FileAbsolutePath : Function1<File, String> {
    override fun invoke(file: File): String {
        return file.absolutePath
    }
}
