/*
 * Callback that forwards its fixed date string to the supplied tap handler.
 */
package com.dalverex.ivtoxy.ui.screens

class DateTapAction(
    private val onDateTap: (String) -> Unit,
    private val dateStr: String
) : () -> Unit {
    override fun invoke() {
        onDateTap(dateStr)
    }
}
