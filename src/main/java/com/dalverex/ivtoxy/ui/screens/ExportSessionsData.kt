/*
 * Exports session records to a CSV at a caller-chosen Uri and reports progress through the shared
 * busy and status state. It collects the full export bundle, builds CSV text from its patients and
 * sessions, and writes that text to the Uri. The outcome is shown as a toast launched in the given
 * scope.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

// ─────────────────────────────────────────────────────────────────────────────
//  Sessions-only CSV export
// ─────────────────────────────────────────────────────────────────────────────
internal suspend fun exportSessionsData(
    context: Context,
    uri: Uri,
    busy: MutableState<Boolean>,
    status: MutableState<String>,
    scope: CoroutineScope
) {
    try {
        // busy is set on the caller's dispatcher, but the finally block always resets it on Main,
        // whether the export succeeds or fails.
        busy.value = true
        status.value = "Collecting session records..."
        val bundle = collectExportData(context)
        status.value = "Writing CSV..."
        writeCsvToUri(context, uri, buildSessionsCsv(bundle.patients, bundle.allSessions))
        status.value = "Done"
        // The row count is the number of collected sessions, so 12 sessions give "(12 rows)".
        toastMain(scope, context, "Sessions exported (${bundle.allSessions.size} rows)")
    } catch (e: Exception) {
        // On failure, status keeps the last step reached, such as "Writing CSV...".
        toastMain(scope, context, "Export failed: ${e.message}")
    } finally { withContext(NonCancellable + Dispatchers.Main) { busy.value = false } }
}
