/*
 * Wraps a nullable patient state as a no-argument callback that clears it when invoked.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState
import com.dalverex.ivtoxy.data.PatientProfile

private class ClearPatientToCompleteAction(
    private val patientToComplete: MutableState<PatientProfile?>,
) : () -> Unit {
    override fun invoke() {
        // Compose readers of this state recompose once its value changes.
        patientToComplete.value = null
    }
}
