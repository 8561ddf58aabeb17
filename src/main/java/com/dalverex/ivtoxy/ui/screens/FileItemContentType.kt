/*
 * An index-based adapter for a content-type function. It fetches items[index] and returns
 * contentType of that element, which may be null. An index outside items throws.
 */
package com.dalverex.ivtoxy.ui.screens

// ── Past Invoices ─────────────────────────────────────────────────────────────

// Maps a lazy-list index to the content type of the item at that position.
internal class FileItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
