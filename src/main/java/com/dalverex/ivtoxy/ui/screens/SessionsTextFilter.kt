/*
 * Restricts a sessions field to digits before writing it to shared state.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

class SessionsTextFilter(
    private val sessionsText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Input longer than four characters is ignored
        if (value.length <= 4) {
            // Length is checked before filtering, so "12a4" becomes "124" and "12345" leaves the
            // value unchanged.
            sessionsText.value = value.filter { it.isDigit() }
        }
    }
}
