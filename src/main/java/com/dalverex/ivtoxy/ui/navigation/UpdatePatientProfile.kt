/*
 * Writes the edited patient through the DAO, then shows a short confirmation.
 */
package com.dalverex.ivtoxy.ui.navigation

import android.content.Context
import android.widget.Toast

import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.PatientProfile

/**
 * Saves the edited patient profile and confirms with a Toast.
 */
internal suspend fun updatePatientProfile(
    dao: AppDao,
    profile: PatientProfile,
    context: Context
) {
    dao.updateProfile(profile)
    // Reached only after the update returns, so a throwing update shows no Toast.
    Toast.makeText(context, "Patient details updated", Toast.LENGTH_SHORT).show()
}
