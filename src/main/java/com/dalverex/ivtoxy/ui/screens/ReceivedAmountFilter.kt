/*
 * Replaces the shared amount text with each input stripped of everything except digits and
 * periods.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Lambda for received-amount text field that keeps only digits and decimal points.
 */
internal class ReceivedAmountFilter(
    private val receivedAmountText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // For example, "1,2a.5" becomes "12.5"; repeated periods are kept as typed.
        receivedAmountText.value = value.filter { c -> c.isDigit() || c == '.' }
    }
}
