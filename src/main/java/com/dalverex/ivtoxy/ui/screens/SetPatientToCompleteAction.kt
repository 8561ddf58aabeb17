/*
 * Stores the given patient in the shared completion state, which marks that patient as awaiting
 * confirmation.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState
import com.dalverex.ivtoxy.data.PatientProfile

internal class SetPatientToCompleteAction(private val patientToComplete: MutableState<PatientProfile?>, private val patient: PatientProfile) : () -> Unit {
    override fun invoke() {
        patientToComplete.value = patient
    }
}
