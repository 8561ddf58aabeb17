/*
 * A singleton function that ignores its argument and always returns null, whatever item it is
 * given.
 */
package com.dalverex.ivtoxy.ui.screens

// ── Past Invoices ─────────────────────────────────────────────────────────────

internal object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
