/*
 * Turns a "yyyy-MM" month key, as invoice dates begin, into a heading such as "March 2024".
 */
package com.dalverex.ivtoxy.ui.screens

import java.text.SimpleDateFormat
import java.util.Locale

/** Text that is not a "yyyy-MM" month is returned as it is. */
fun fmtMonthLabel(month: String): String {
    val inFmt = SimpleDateFormat("yyyy-MM", Locale.US).apply { isLenient = false }
    val date = try { inFmt.parse(month) } catch (e: Exception) { null } ?: return month
    return SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(date)
}
