/*
 * Stores one attendance mark per row for a patient and date, tied to patient_profiles by a
 * cascading foreign key.
 */
package com.dalverex.ivtoxy.data

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Represents a single date's attendance state for a patient.
 *
 * The possible statuses:
 *   - "NONE"    — Day passed without any attendance tap.
 *   - "PRESENT" — Patient was treated that day.
 *   - "ABSENT"  — Patient missed the session.
 *
 * FK on patientId CASCADE-deletes all attendance rows when a patient is deleted.
 */
@Entity(
    tableName = "attendance_records",
    foreignKeys = [
        ForeignKey(
            entity = PatientProfile::class,
            parentColumns = ["id"],
            childColumns = ["patientId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("patientId")]
)
/**
 * The patientId index lets the per-patient queries and the cascade delete find rows without
 * scanning the whole table. patientId must name an existing patient, or the insert fails the
 * foreign-key check.
 */
data class AttendanceRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val patientId: Long = 0,
    val date: String = "",
    val status: String = ""      // "PRESENT", "ABSENT", or "NONE"
)
