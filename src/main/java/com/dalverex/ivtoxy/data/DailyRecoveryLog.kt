/*
 * Plain data class, not a Room entity, holding one day's recovery scores and notes.
 */
package com.dalverex.ivtoxy.data

data class DailyRecoveryLog(
    val date: String,
    val painLevel: Int = 0,
    val mobilityLevel: Int = 1,
    val energyLevel: Int = 1,
    val notes: String = ""
)
