/*
 * Saves a patient profile, then pushes its name into appointment, invoice and financial records,
 * in that order, before one Toast.
 */
package com.dalverex.ivtoxy.ui.navigation

import android.content.Context
import android.widget.Toast

import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.PatientProfile

/**
 * Saves the edited patient, then copies the saved name into the related
 * appointment, invoice and financial records.
 */
private suspend fun updatePatientProfileAndSync(
    dao: AppDao,
    profile: PatientProfile,
    context: Context
) {
    dao.updateProfile(profile)
    // The three syncs reuse the id and name just saved; if any call throws, later syncs and the
    // Toast are skipped.
    dao.syncAppointmentNames(profile.id, profile.name)
    dao.syncInvoiceNames(profile.id, profile.name)
    dao.syncFinancialRecordNames(profile.id, profile.name)
    Toast.makeText(context, "Patient details updated — related records synced", Toast.LENGTH_SHORT).show()
}
