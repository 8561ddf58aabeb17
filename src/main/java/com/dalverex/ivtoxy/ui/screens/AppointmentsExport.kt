/*
 * Exports appointments to a CSV at a caller-chosen Uri. Progress is reported through shared
 * Compose state: busy is raised, and status steps through collecting, writing and done. A toast
 * then reports the row count or the failure message.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

// ===== Appointments CSV (Extract) =====
suspend fun exportAppointments(
    context: Context,
    uri: Uri,
    busy: MutableState<Boolean>,
    status: MutableState<String>,
    scope: CoroutineScope
) {
    try {
        busy.value = true
        status.value = "Collecting appointments..."
        val bundle = collectExportData(context)
        status.value = "Writing CSV..."
        writeCsvToUri(context, uri, bundle.appointmentCsvLines)
        status.value = "Done"
        // The first line is the CSV header
        toastMain(scope, context, "Appointments exported (${bundle.appointmentCsvLines.size - 1} rows)")
    } catch (e: Exception) {
        toastMain(scope, context, "Export failed: ${e.message}")
    } finally {
        // Runs after success, failure or cancellation, so the flag is always lowered, and the write
        // switches to the main thread.
        withContext(NonCancellable + Dispatchers.Main) { busy.value = false }
    }
}
