/*
 * Strips a total-amount entry down to digits and dots before storing it.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

class TotalAmountFilter(
    private val totalAmountText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Every other character is dropped, for example "1,250.5" becomes "1250.5".
        totalAmountText.value = value.filter { it.isDigit() || it == '.' }
    }
}
