/*
 * Sets a patient's active flag to false by id, then tells the user the named patient moved.
 */
package com.dalverex.ivtoxy.ui.navigation

import android.content.Context
import android.widget.Toast

import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.PatientProfile

/**
 * Remove a patient from "Current Patients" without deleting their record
 * by setting their active status to `false`.
 */
internal suspend fun deactivatePatient(
    dao: AppDao,
    patient: PatientProfile,
    context: Context
) {
    // Only the id and the flag reach the DAO, so edits to other fields of patient are not saved.
    dao.updatePatientActiveStatus(patient.id, false)
    Toast.makeText(context, "${patient.name} moved to All Patients", Toast.LENGTH_SHORT).show()
}
