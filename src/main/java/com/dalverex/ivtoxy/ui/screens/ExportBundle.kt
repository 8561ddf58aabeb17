/*
 * Bundles one export's data in an internal class, which the export screen and the standalone
 * exporters share; everything is fixed at construction except the media count.
 */
package com.dalverex.ivtoxy.ui.screens

import com.dalverex.ivtoxy.data.AttendanceRecord
import com.dalverex.ivtoxy.data.PatientProfile
import com.dalverex.ivtoxy.data.TherapySessionLog

/** One snapshot of the patient, session, attendance and appointment data gathered for an export. */
internal class ExportBundle(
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
