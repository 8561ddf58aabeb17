/*
 * Stores typed discount text in shared state only if it is an unsigned decimal.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

// Aksi input diskon; desimal dibatasi 2 digit.
internal class DiscountInputHandler(
    private val etDiscount: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // "10.50" passes; "-5" or "3.125" fails, and the field keeps its previous text.
        if (value.matches(Regex("^\\d*\\.?\\d{0,2}$"))) {
            etDiscount.value = value
        }
    }
}
