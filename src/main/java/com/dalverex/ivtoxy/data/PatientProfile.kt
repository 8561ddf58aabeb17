/*
 * Room entity for the patient_profiles table: one row per patient, with the clinic's unique id
 * (NNNN/MM/YY), contact details, condition, notes and the active flag that moves a patient between
 * the current list and All Patients.
 */
package com.dalverex.ivtoxy.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "patient_profiles")
data class PatientProfile(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val uniqueId: String = "",
    val name: String = "",
    val age: Int = 0,
    val gender: String = "",
    val phone: String = "",
    val condition: String = "",
    val therapyStartDate: String = "",
    val assignedDoctor: String = "",
    val recommendedDays: Int = 0,
    val isActive: Boolean = true,
    val totalSessions: Int = 0,
    val notes: String = ""
)
