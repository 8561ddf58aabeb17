/*
 * Room entity for the invoice_records table, summarising one patient invoice, its charges, deductions and remaining balance,
 * plus where the invoice file is stored.
 */
package com.dalverex.ivtoxy.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * balanceDue is stored as passed in, not computed from the other amounts here.
 */
@Entity(tableName = "invoice_records")
data class InvoiceRecord(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val patientId: Long = 0,
    val patientName: String = "",
    val patientUniqueId: String = "",
    val packageName: String = "",
    val totalAmount: Double = 0.0,
    val discountAmount: Double = 0.0,
    val receivedAmount: Double = 0.0,
    val advanceAdjusted: Double = 0.0,
    val balanceDue: Double = 0.0,
    val date: String = "",
    val invoiceFilePath: String = "",
    val timestamp: Long = System.currentTimeMillis()
)
