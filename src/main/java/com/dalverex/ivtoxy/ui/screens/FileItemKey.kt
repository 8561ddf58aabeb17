/*
 * Turns a per-item key function into an index lookup: the element at the given index is fetched
 * from items and handed to key. An index outside items throws.
 */
package com.dalverex.ivtoxy.ui.screens

// ── Past Invoices ─────────────────────────────────────────────────────────────

// Maps a lazy-list index to the key of the item at that position.
internal class FileItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
