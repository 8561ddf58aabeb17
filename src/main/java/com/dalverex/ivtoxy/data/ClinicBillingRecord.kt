/*
 * Room entity for the clinic_billings table, recording a patient's package with session counts and
 * paid and balance amounts.
 */
package com.dalverex.ivtoxy.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only id has a default; remainingSessions and balanceAmount are stored values that callers must
 * update.
 */
@Entity(tableName = "clinic_billings")
data class ClinicBillingRecord(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val patientId: Int,
    val packageId: Int,
    val packageName: String,
    val totalSessions: Int,
    val remainingSessions: Int,
    val totalAmount: Double,
    val paidAmount: Double,
    val balanceAmount: Double,
    val date: String
)
