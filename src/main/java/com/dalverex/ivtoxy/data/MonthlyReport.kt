/*
 * Room entity for the monthly_reports table: one saved report per month, newest first by
 * timestamp.
 */
package com.dalverex.ivtoxy.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "monthly_reports")
data class MonthlyReport(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val monthYear: String = "",
    val timestamp: Long = System.currentTimeMillis()
)
