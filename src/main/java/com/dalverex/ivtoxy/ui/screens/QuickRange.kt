/*
 * Sets a date range that ends today and spans the given number of days, today included, as
 * "yyyy-MM-dd" strings; 7 gives today and the six days before it.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun quickRange(
    rangeStart: MutableState<String?>,
    rangeEnd: MutableState<String?>,
    days: Int
) {
    val df = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val cal = Calendar.getInstance()
    rangeEnd.value = df.format(cal.time)
    cal.add(Calendar.DAY_OF_YEAR, -(days - 1))
    rangeStart.value = df.format(cal.time)
}
