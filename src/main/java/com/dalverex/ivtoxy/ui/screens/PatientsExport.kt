/*
 * Exports one CSV row set per patient to a caller-chosen Uri. The rows join the collected patients
 * with their per-patient session and attendance maps, and progress is reported through the shared
 * busy and status state.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

// ===== Patients CSV (Export) =====
suspend fun exportPatients(
    context: Context,
    uri: Uri,
    busy: MutableState<Boolean>,
    status: MutableState<String>,
    scope: CoroutineScope
) {
    try {
        busy.value = true
        status.value = "Collecting patient data..."
        val bundle = collectExportData(context)
        status.value = "Writing CSV..."
        val lines = buildPatientsCsv(bundle.patients, bundle.sessionsByPatient, bundle.attendanceByPatient)
        writeCsvToUri(context, uri, lines)
        status.value = "Done"
        // Reports the number of collected patients, not the number of lines written.
        toastMain(scope, context, "Patients exported (${bundle.patients.size} rows)")
    } catch (e: Exception) {
        // Any exception from collecting, building or writing lands here, and status keeps the last
        // step it reached.
        toastMain(scope, context, "Export failed: ${e.message}")
    } finally {
        withContext(NonCancellable + Dispatchers.Main) { busy.value = false }
    }
}
