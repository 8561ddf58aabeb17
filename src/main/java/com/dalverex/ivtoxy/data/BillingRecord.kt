/*
 * Room entity for the billing_records table, tying an appointment and patient to a package with its base
 * price, discount, final amount and a status that starts as Unpaid.
 */
package com.dalverex.ivtoxy.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * finalAmount is stored on its own rather than computed from basePrice and discountAmount, so
 * whoever builds a row keeps them consistent.
 */
@Entity(tableName = "billing_records")
data class BillingRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val appointmentId: Int = 0,
    val patientId: Long = 0L,
    val patientName: String = "",
    val date: String = "",
    val packageName: String = "",
    val basePrice: Double = 0.0,
    val discountAmount: Double = 0.0,
    val finalAmount: Double = 0.0,
    val status: String = "Unpaid",
    val amountReceived: Double = 0.0,
    val isoDate: String = ""
)
