/*
 * Returns null for every argument; the type Void? admits no other value.
 */
package com.dalverex.ivtoxy.ui.screens

// ── Past Invoices ─────────────────────────────────────────────────────────────

/**
 * Content-type supplier for LazyList items that always returns null.
 */
object NullItemKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
