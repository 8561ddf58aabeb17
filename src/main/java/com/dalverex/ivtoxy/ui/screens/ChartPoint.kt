/*
 * Pairs a date string with a numeric value for one chart point.
 */
package com.dalverex.ivtoxy.ui.screens

data class ChartPoint(val date: String, val value: Double)
