/*
 * Builds month grids of seven-cell weeks and converts dates between stored yyyy-MM-dd text and
 * display text. Months are zero-based, as in Calendar.
 */
package com.dalverex.ivtoxy.ui.screens

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun generateWeeks(year: Int, month: Int): List<List<CalDay?>> {
    val cal = Calendar.getInstance()
    cal.set(year, month, 1)
    // Sunday becomes 0, so firstDow is the number of blank leading cells; a month that starts on
    // Wednesday gets 3 nulls and then day 1.
    val firstDow = cal.get(Calendar.DAY_OF_WEEK) - 1
    val daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    val weeks = mutableListOf<List<CalDay?>>()
    var dayCounter = 1
    var started = false

    for (w in 0 until 6) {
        val week = mutableListOf<CalDay?>()
        for (d in 0..6) {
            if (!started && d < firstDow) { week.add(null) }
            else {
                started = true
                if (dayCounter > daysInMonth) { week.add(null) }
                else { week.add(CalDay(dayCounter)); dayCounter++ }
            }
        }
        if (week.any { it != null }) weeks.add(week)
        // Stopping here means a 31-day month that starts on Wednesday yields five rows, not six.
        if (dayCounter > daysInMonth) break
    }
    return weeks
}

fun dateStr(year: Int, month: Int, day: Int): String {
    // Adding 1 converts the zero-based month, so (2024, 2, 5) gives 2024-03-05.
    return String.format("%04d-%02d-%02d", year, month+1, day)
}

fun formatDateDisplay(dateString: String): String {
    // Input that cannot be parsed comes back unchanged; otherwise 2024-03-05 shows as Tue, 05 Mar
    // 2024 in an English locale.
    return try {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date = inputFormat.parse(dateString)
        if (date != null) {
            val outputFormat = SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault())
            outputFormat.format(date)
        } else {
            dateString
        }
    } catch (e: Exception) {
        dateString
    }
}
