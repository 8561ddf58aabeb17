/*
 * Holds one license check result: status label, user message and days remaining.
 */
package com.dalverex.ivtoxy.auth

data class LicenseStatus(
    val status: String = "TRIAL_ACTIVE",
    val message: String = "",
    val daysLeft: Int = 0
)
