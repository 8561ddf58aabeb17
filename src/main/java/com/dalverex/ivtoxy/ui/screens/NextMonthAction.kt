/*
 * Returns a handler that steps the 0–11 month state forward one; from 11 it wraps to 0 and
 * increments the year.
 */
package com.dalverex.ivtoxy.ui.screens

fun nextMonthAction(
    calMonth: androidx.compose.runtime.MutableState<Int>,
    calYear: androidx.compose.runtime.MutableState<Int>
): () -> Unit = {
    if (calMonth.value == 11) { calMonth.value = 0; calYear.value = calYear.value + 1 }
    else calMonth.value = calMonth.value + 1
}
