/*
 * Works the same way as ItemKeyAt, but for content types: the index picks the item from items, and
 * an out-of-range index throws IndexOutOfBoundsException.
 */
package com.dalverex.ivtoxy.ui.screens

import com.dalverex.ivtoxy.data.AppointmentWithPhone

/**
 * Lambda helper to delegate to a provided contentType accessor for items
 * by index.
 */
internal class ItemContentTypeAt(
    private val contentType: (AppointmentWithPhone) -> Any?,
    private val items: List<AppointmentWithPhone>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
