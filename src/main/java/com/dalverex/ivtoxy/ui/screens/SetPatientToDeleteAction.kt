/*
 * Marks a patient as pending deletion by writing it into the shared state that DeletePatientAction
 * later reads.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState
import com.dalverex.ivtoxy.data.PatientProfile

internal class SetPatientToDeleteAction(private val patientToDelete: MutableState<PatientProfile?>, private val patient: PatientProfile) : () -> Unit {
    override fun invoke() {
        patientToDelete.value = patient
    }
}
