package com.dalverex.ivtoxy.data

/**
 * Lightweight data class for appointment list display.
 * patientPhone is populated via the LEFT JOIN alias in the DAO query.
 */
data class AppointmentWithPhone(
    val id: Int = 0,
    val patientId: Long = 0L,
    val patientName: String = "",
    val patientPhone: String? = "",         // Populated via JOIN — never stored here
    val date: String = "",
    val time: String = "",
    val doctor: String = "",
    val status: String = "Scheduled"
)
