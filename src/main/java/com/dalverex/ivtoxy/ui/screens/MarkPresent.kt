/*
 * Records a patient as present on a date by deleting any existing mark, then saving a new record.
 */
package com.dalverex.ivtoxy.ui.screens

import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.AttendanceRecord
import com.dalverex.ivtoxy.data.PatientProfile

/**
 * Marks a patient as PRESENT for the given date.
 */
internal suspend fun markPresent(dao: AppDao, patient: PatientProfile, date: String) {
    // Deleting first replaces an earlier absent mark.
    dao.deleteAttendance(patient.id, date)
    dao.saveAttendance(
        AttendanceRecord(
            patientId = patient.id,
            date = date,
            status = "PRESENT"
        )
    )
}
