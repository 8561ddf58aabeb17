/*
 * Confirms a pending deletion: the chosen patient is deleted only when a deletion password is
 * stored and the typed text verifies against it.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalverex.ivtoxy.data.PatientProfile
import com.dalverex.ivtoxy.security.DeletionPasswordManager

internal class DeletePatientAction(private val context: Context, private val onDeletePatient: (PatientProfile) -> Unit, private val patientToDelete: MutableState<PatientProfile?>, private val delError: MutableState<String>, private val delPass: MutableState<String>) : () -> Unit {
    override fun invoke() {
        val patientProfile = patientToDelete.value
        // With no patient pending, the call returns without touching the error message.
        if (patientProfile == null) {
            return
        }
        if (!DeletionPasswordManager.isSet(context)) {
            delError.value = "Set the deletion password first (Home screen)."
            return
        }
        // On a mismatch the patient stays pending and the error is shown, so the user can try
        // again.
        if (!DeletionPasswordManager.verify(context, delPass.value)) {
            delError.value = "Incorrect password."
        } else {
            onDeletePatient(patientProfile)
            patientToDelete.value = null
        }
    }
}
