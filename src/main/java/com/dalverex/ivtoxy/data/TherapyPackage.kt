/*
 * Describes a therapy package's session count and pricing, and works out a discounted price each
 * time it is read.
 */
package com.dalverex.ivtoxy.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "therapy_packages")
data class TherapyPackage(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val packageName: String,
    val totalSessions: Int,
    val basePrice: Double,
    // Discounts default to none
    val discountPercent: Int = 0,
    val discountCode: String = "",
    val discountAmount: Double = 0.0
) {
    // Price after percentage and flat discounts, never below zero
    val finalPrice: Double
        get() {
            // The percent applies to basePrice before the flat cut, and 100.0 avoids integer
            // division; for example, 1000 at 10% minus 50 gives 850.
            val calculated = basePrice - (basePrice * discountPercent / 100.0) - discountAmount
            return maxOf(0.0, calculated)
        }
}
