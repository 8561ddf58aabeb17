/*
 * Confirms the pending treatment completion, passing the chosen patient to the callback only if
 * one is set.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState
import com.dalverex.ivtoxy.data.PatientProfile

internal class CompleteTreatmentAction(private val patientToComplete: MutableState<PatientProfile?>, private val onCompleteTreatment: (PatientProfile) -> Unit) : () -> Unit {
    override fun invoke() {
        val patientProfile = patientToComplete.value
        if (patientProfile != null) {
            onCompleteTreatment(patientProfile)
        }
        // Cleared even when nothing was pending, so the pending state ends empty either way.
        patientToComplete.value = null
    }
}
