/*
 * Callback that moves the shared month offset forward by one, with no upper bound.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

class MonthOffsetIncrement(
    private val monthOffset: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        monthOffset.value = monthOffset.value + 1
    }
}
