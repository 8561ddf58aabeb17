/*
 * Room entity for the clinic_profile table, holding clinic name and contact details.
 */
package com.dalverex.ivtoxy.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id defaults to 1, so profiles built with defaults share one key.
 */
@Entity(tableName = "clinic_profile")
data class ClinicProfile(
    @PrimaryKey val id: Int = 1,
    val clinicName: String = "",
    val address: String = "",
    val phone: String = "",
    val email: String = "",
    val isSetupComplete: Boolean = true
)
