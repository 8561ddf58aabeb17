/*
 * Room entity for the financial_records table, pairing a patient and invoice with billed and received amounts.
 */
package com.dalverex.ivtoxy.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every field has a default, and timestamp is read when the object is constructed.
 */
@Entity(tableName = "financial_records")
data class FinancialRecord(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val date: String = "",
    val patientId: Long = 0,
    val patientName: String = "",
    val invoiceId: Int = 0,
    val invoiceAmount: Double = 0.0,
    val receivedAmount: Double = 0.0,
    val notes: String = "",
    val timestamp: Long = System.currentTimeMillis()
)
