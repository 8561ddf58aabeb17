/*
 * Returns a handler that steps the 0–11 month state back one; from month 0 it wraps to 11 and
 * decrements the year.
 */
package com.dalverex.ivtoxy.ui.screens

fun previousMonthAction(
    calMonth: androidx.compose.runtime.MutableState<Int>,
    calYear: androidx.compose.runtime.MutableState<Int>
): () -> Unit = {
    if (calMonth.value == 0) { calMonth.value = 11; calYear.value = calYear.value - 1 }
    else calMonth.value = calMonth.value - 1
}
