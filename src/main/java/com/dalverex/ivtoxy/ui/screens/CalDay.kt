/*
 * Holds one day-of-month number for a single calendar grid cell.
 */
package com.dalverex.ivtoxy.ui.screens

data class CalDay(val day: Int)
