/*
 * Turns a per-item key function into an index-based one; an index outside items throws.
 */
package com.dalverex.ivtoxy.ui.screens

import com.dalverex.ivtoxy.data.AppointmentWithPhone

/**
 * Captures a key extractor and the items list for indexing.
 */
internal class ItemKeyAt(
    private val key: (AppointmentWithPhone) -> Any,
    private val items: List<AppointmentWithPhone>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
