/*
 * Stores height edits of up to six raw characters after passing them through bmiDecimalOnly, and
 * drops longer edits.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

internal class HeightInputFilter(
    private val heightCmState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        if (value.length <= 6) heightCmState.value = value.bmiDecimalOnly()
    }
}
