/*
 * Removes a patient's attendance mark for one date, leaving the date unmarked; nothing new is
 * saved.
 */
package com.dalverex.ivtoxy.ui.screens

import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.PatientProfile

/**
 * Clears the attendance mark for a patient on the given date.
 */
internal suspend fun clearAttendance(dao: AppDao, patient: PatientProfile, date: String) {
    dao.deleteAttendance(patient.id, date)
}
