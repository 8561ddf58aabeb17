/*
 * Gives the day a file was last written as "yyyy-MM-dd", the form invoice dates and the date range
 * use, so days compare as text.
 */
package com.dalverex.ivtoxy.ui.screens

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal fun fileDay(file: File): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(file.lastModified()))
