/*
 * Accepts a typed total only when it passes the decimal pattern check.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

// Aksi input total; desimal dibatasi 2 digit.
internal class TotalInputHandler(
    private val etTotal: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Empty, "12." and ".5" pass; "1.234" fails, so that keystroke is dropped and the old text
        // stays.
        if (value.matches(Regex("^\\d*\\.?\\d{0,2}$"))) {
            etTotal.value = value
        }
    }
}
