/*
 * Body-measure helpers shared by the session form, the session cards and the sessions export: the
 * BMI from weight and height, its category and colour, and the display text of a height or weight.
 * A height or weight of 0 means it was not recorded.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * BMI is the weight in kg over the square of the height in metres, so 72 kg at 170 cm gives
 * 24.91. Returns null when either value is 0 or less, so an unrecorded measure shows no BMI.
 */
fun calculateBmi(weightKg: Float, heightCm: Float): Float? {
    if (weightKg <= 0f || heightCm <= 0f) return null
    val heightM = heightCm / 100f
    return weightKg / (heightM * heightM)
}

/**
 * The WHO adult bands: below 18.5 Underweight, below 25 Normal, below 30 Overweight, from 30 Obese.
 */
fun bmiCategory(bmi: Float): String = when {
    bmi < 18.5f -> "Underweight"
    bmi < 25f -> "Normal"
    bmi < 30f -> "Overweight"
    else -> "Obese"
}

/**
 * One colour per bmiCategory band: blue, green, orange, red.
 */
fun bmiColor(bmi: Float): Color = when {
    bmi < 18.5f -> Color(0xFF1565C0)
    bmi < 25f -> Color(0xFF2E7D32)
    bmi < 30f -> Color(0xFFEF6C00)
    else -> Color(0xFFC62828)
}

/**
 * A whole number loses its decimal part and any other keeps its digits, so 170f gives "170" and
 * 72.5f gives "72.5"; 0 or less (not recorded) gives an empty string.
 */
fun fmtBodyNum(v: Float): String = when {
    v <= 0f -> ""
    v % 1f == 0f -> v.toInt().toString()
    else -> v.toString()
}
