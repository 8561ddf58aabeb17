/*
 * Keeps the SpO2 field to digits only and ignores any edit whose raw text is longer than three
 * characters.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

internal class Spo2InputFilter(
    private val spo2State: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        if (value.length <= 3) spo2State.value = value.filter(Character::isDigit)
    }
}
