/*
 * Keeps the ROM field to digits only and ignores any edit whose raw text is longer than two
 * characters.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

internal class RomScoreInputFilter(
    private val romScoreState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        if (value.length <= 2) romScoreState.value = value.filter(Character::isDigit)
    }
}
