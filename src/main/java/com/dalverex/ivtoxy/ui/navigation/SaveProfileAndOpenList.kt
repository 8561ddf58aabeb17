/*
 * Saves a patient profile, stamps it with an id from its row id and the current month and year,
 * then switches to the patient list.
 */
package com.dalverex.ivtoxy.ui.navigation

import androidx.compose.runtime.MutableState
import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.PatientProfile
import java.util.Calendar

internal class SaveProfileAndOpenList(
    private val dao: AppDao,
    private val profile: PatientProfile,
    private val currentScreen: MutableState<String>
) {
    suspend fun save() {
        val rowId = dao.saveProfile(profile)
        val c = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so adding 1 gives a month from 1 to 12.
        val mo = c.get(Calendar.MONTH) + 1
        val yr = c.get(Calendar.YEAR) % 100
        // Unique id built from the generated row id, current month and two-digit year
        dao.updateUniqueId(rowId, String.format("%04d/%02d/%02d", rowId, mo, yr))
        currentScreen.value = "patient_list"
    }
}
