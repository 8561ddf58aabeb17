/*
 * Checks the typed received amount and writes it to shared state when it fits the pattern.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

// Aksi input uang diterima; desimal dibatasi 2 digit.
internal class ReceivedInputHandler(
    private val etReceived: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Digits without a dot have no length limit, e.g. "12345"; a third decimal digit is
        // rejected.
        if (value.matches(Regex("^\\d*\\.?\\d{0,2}$"))) {
            etReceived.value = value
        }
    }
}
