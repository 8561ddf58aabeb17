/*
 * Turns a per-item key function into an index lookup: the element at the given position is read
 * from items and passed to key. Any index outside items throws IndexOutOfBoundsException.
 */
package com.dalverex.ivtoxy.ui.screens

// ── Past Invoices ─────────────────────────────────────────────────────────────

// Maps a lazy-list index to the key of the item at that position.
internal class PastInvoicesKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
