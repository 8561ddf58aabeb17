/*
 * Binds one patient to the account-info callback, giving a no-argument handler that forwards that
 * patient.
 */
package com.dalverex.ivtoxy.ui.screens

import com.dalverex.ivtoxy.data.PatientProfile

internal class AccountInfoAction(private val onAccountInfo: (PatientProfile) -> Unit, private val patient: PatientProfile) : () -> Unit {
    override fun invoke() {
        onAccountInfo(patient)
    }
}
