/*
 * Sets a patient's active flag back to true by id, then confirms with the patient's name.
 */
package com.dalverex.ivtoxy.ui.navigation

import android.content.Context
import android.widget.Toast

import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.PatientProfile

/**
 * Restore a patient back to "Current Patients" by setting their
 * active status back to `true`.
 */
internal suspend fun reactivatePatient(
    dao: AppDao,
    patient: PatientProfile,
    context: Context
) {
    // Only the id and the flag reach the DAO, so other fields of patient are not saved.
    dao.updatePatientActiveStatus(patient.id, true)
    Toast.makeText(context, "${patient.name} restored to Current Patients", Toast.LENGTH_SHORT).show()
}
