/*
 * Bundles one export's data in a file-private class, so only code in this file can build or read
 * it; everything is fixed at construction except the media count.
 */
package com.dalverex.ivtoxy.ui.screens

import com.dalverex.ivtoxy.data.AttendanceRecord
import com.dalverex.ivtoxy.data.PatientProfile
import com.dalverex.ivtoxy.data.TherapySessionLog

/** One snapshot of the patient, session, attendance and appointment data gathered for an export. */
private class ExportBundle(
    val patients: List<PatientProfile>,
    val sessionsByPatient: Map<Long, List<TherapySessionLog>>,
    val attendanceByPatient: Map<Long, List<AttendanceRecord>>,
    val allSessions: List<TherapySessionLog>,
    val appointmentCsvLines: List<String>,
) {
    /**
     * Starts at zero and is not a constructor parameter, so any media count must be assigned after
     * the bundle is built.
     */
    var mediaFileCount: Int = 0
}
