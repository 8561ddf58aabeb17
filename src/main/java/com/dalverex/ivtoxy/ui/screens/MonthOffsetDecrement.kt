/*
 * Callback that moves the shared month offset back by one, with no lower bound.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

class MonthOffsetDecrement(
    private val monthOffset: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        monthOffset.value = monthOffset.value - 1
    }
}
