/*
 * Keeps the systolic field to digits only and ignores any edit whose raw text is longer than three
 * characters.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

internal class SystolicBpInputFilter(
    private val systolicBpState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        if (value.length <= 3) systolicBpState.value = value.filter(Character::isDigit)
    }
}
