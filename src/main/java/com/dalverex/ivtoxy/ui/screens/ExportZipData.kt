/*
 * Writes a full ZIP backup to the chosen Uri, following the same collect, write and toast sequence
 * as the sessions export. The bundle carries both the data and the media count, and writeZip
 * consumes the whole bundle. busy is reset on Main in finally whatever happens.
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
//  ZIP backup export (CSVs + media)
// ─────────────────────────────────────────────────────────────────────────────
internal suspend fun exportZipData(
    context: Context,
    uri: Uri,
    busy: MutableState<Boolean>,
    status: MutableState<String>,
    scope: CoroutineScope
) {
    try {
        busy.value = true
        status.value = "Collecting all data and media..."
        val bundle = collectExportData(context)
        status.value = "Writing ZIP backup..."
        writeZip(context, uri, bundle)
        status.value = "Done"
        // The CSV count in this message is fixed text, while the media count comes from the
        // bundle.
        toastMain(scope, context,
            "Backup complete: 4 CSV files + ${bundle.mediaFileCount} media files")
    } catch (e: Exception) {
        toastMain(scope, context, "Backup failed: ${e.message}")
    } finally { withContext(NonCancellable + Dispatchers.Main) { busy.value = false } }
}
