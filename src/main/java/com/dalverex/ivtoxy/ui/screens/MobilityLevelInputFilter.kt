/*
 * Keeps the mobility field to digits only and ignores any edit whose raw text is longer than two
 * characters.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

internal class MobilityLevelInputFilter(
    private val mobilityLevelState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        if (value.length <= 2) mobilityLevelState.value = value.filter(Character::isDigit)
    }
}
