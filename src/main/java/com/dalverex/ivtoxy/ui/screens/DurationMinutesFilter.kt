/*
 * Text-field callback that keeps only the digits of each input in the shared minutes state.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

class DurationMinutesFilter(
    private val durationMinutes: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Input longer than three characters is dropped whole, so the state stays unchanged; '4a5'
        // stores '45'.
        if (value.length <= 3) {
            durationMinutes.value = value.filter { c -> c.isDigit() }
        }
    }
}
