/*
 * Renames the patient's financial records while the old name is still stored, saves the
 * profile, then pushes its name into appointment and invoice records, before one Toast.
 */
package com.dalverex.ivtoxy.ui.navigation

import android.content.Context
import android.widget.Toast

import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.PatientProfile

/**
 * Renames the financial records first (their sync finds rows by the stored old name), saves the
 * edited patient, then copies the saved name into the related appointment and invoice records.
 */
internal suspend fun updatePatientProfileAndSync(
    dao: AppDao,
    profile: PatientProfile,
    context: Context
) {
    dao.syncFinancialRecordNames(profile.id, profile.name)
    dao.updateProfile(profile)
    // The syncs reuse the id and name just saved; if any call throws, later syncs and the
    // Toast are skipped.
    dao.syncAppointmentNames(profile.id, profile.name)
    dao.syncInvoiceNames(profile.id, profile.name)
    Toast.makeText(context, "Patient details updated — related records synced", Toast.LENGTH_SHORT).show()
}
