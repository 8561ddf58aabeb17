/*
 * Holds the treatment protocol names and two text sanitizers that reduce input to digits, the BMI
 * one also keeping its first decimal point.
 */
package com.dalverex.ivtoxy.ui.screens

/**
 * The first entry leads, the rest run alphabetically, and the manual-entry option stays last.
 */
val protocolLibrary = listOf(
    "IVT-OXY Treatment","Cryotherapy (Cold Pack)","Electrotherapy - IFT",
    "Electrotherapy - TENS","Electrotherapy - Ultrasound Therapy",
    "Exercise Therapy - Strengthening","Exercise Therapy - Stretching/Flexibility",
    "Gait Training","Manual Therapy - Joint Mobilization",
    "Manual Therapy - Soft Tissue Release","Postural Correction & Ergonomics",
    "Taping / Strapping (Kinesio/Rigid)","Thermotherapy (Hot Pack)","Other (Type Manually)"
)

// Input validation helpers: keep only digits, and for BMI only digits
// and one decimal point.
internal fun digitsOnly(s: String) = s.filter { it.isDigit() }
internal fun String.bmiDecimalOnly(): String {
    val cleaned = filter { it.isDigit() || it == '.' }
    // Allow only ONE decimal point — prevent "22.5.6" etc.
    val firstDot = cleaned.indexOfFirst { it == '.' }
    // Keeps everything through the first dot and deletes later dots, so "22.5.6" (dot at index 2)
    // becomes "22." + "56" = "22.56"; input with no dot, including empty input, returns unchanged.
    return if (firstDot == -1) cleaned
           else cleaned.substring(0, firstDot + 1) +
                cleaned.substring(firstDot + 1).replace(".", "")
}
