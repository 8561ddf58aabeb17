/*
 * Captures one therapy session's vitals, scores, notes and media paths for a patient. Every field
 * has a default, so a log can be built with no arguments, and timestamp is taken when the object
 * is created.
 */
package com.dalverex.ivtoxy.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "therapy_session_logs")
data class TherapySessionLog(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val patientId: Long = 0,
    val date: String = "",
    val treatmentProtocol: String = "",
    val durationMinutes: Int = 0,
    val painLevel: Int = 0,
    val mobilityLevel: Int = 0,
    val spo2: Int = 98,
    val romScore: Int = 0,
    val systolicBp: Int = 120,
    val diastolicBp: Int = 80,
    val remarks: String = "",
    val imagePath: String = "",
    val videoPath: String = "",
    val timestamp: Long = System.currentTimeMillis(),
    // Anthropometric metrics
    val heightCm: Float = 0f,
    val weightKg: Float = 0f,
    // A recorded session counts as attended toward the patient's totalSessions
    val sessionAttended: Boolean = true
)
