/*
 * Deletes a patient through the view model, drops them from the shared selection if they were
 * chosen, then confirms with a Toast.
 */
package com.dalverex.ivtoxy.ui.navigation

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.dalverex.ivtoxy.data.PatientProfile
import com.dalverex.ivtoxy.viewmodel.PatientViewModel

internal fun deletePatient(
    viewModel: PatientViewModel,
    patient: PatientProfile,
    context: Context,
    selectedPatient: MutableState<PatientProfile?>
) {
    viewModel.deleteProfile(patient)
    // Compared by id, so a different selected patient stays selected, and a null selection is left
    // alone.
    if (selectedPatient.value?.id == patient.id) {
        selectedPatient.value = null
    }
    Toast.makeText(context, "Patient deleted successfully", Toast.LENGTH_SHORT).show()
}
