/*
 * Room row for one appointment. patientName is a copied value kept current by
 * syncAppointmentNames, and date and time are plain strings that sort as text.
 */
package com.dalverex.ivtoxy.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "appointments")
data class Appointment(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val patientId: Long = 0L,               // Optional link back to the patient record
    val patientName: String = "",
    val date: String = "",
    val time: String = "",
    val doctor: String = "",
    val status: String = "Scheduled"        // "Scheduled", "Completed", etc.
)
