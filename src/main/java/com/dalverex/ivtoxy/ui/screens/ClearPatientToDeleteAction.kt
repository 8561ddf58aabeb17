/*
 * Cancels a pending deletion by clearing the shared state, leaving the typed password and error
 * text as they are.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState
import com.dalverex.ivtoxy.data.PatientProfile

internal class ClearPatientToDeleteAction(private val patientToDelete: MutableState<PatientProfile?>) : () -> Unit {
    override fun invoke() {
        patientToDelete.value = null
    }
}
