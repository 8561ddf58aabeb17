/*
 * Cleans a received-amount entry so the shared state holds only digits and dots.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

class ReceivedAmountFilter(
    private val receivedAmountText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Separators and letters are removed, so "₹ 300.00" is stored as "300.00".
        receivedAmountText.value = value.filter { it.isDigit() || it == '.' }
    }
}
