/*
 * Room entity for the recovery_logs table, holding one row per date with that day's recovery scores and notes.
 */
package com.dalverex.ivtoxy.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "recovery_logs")
data class DailyRecoveryLog(
    @PrimaryKey val date: String,
    val painLevel: Int = 0,
    val mobilityLevel: Int = 1,
    val energyLevel: Int = 1,
    val notes: String = ""
)
