/*
 * Clears the way for a rewritten invoice file: the file at the stored path is deleted and the
 * stored path emptied, so only the file written next is on record.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Runs in the caller's coroutine (an IO context), which DeleteSavedFileLaterAction is handed. */
internal suspend fun CoroutineScope.refreshSavedFilePath(context: Context, savedFilePath: MutableState<String>) {
    DeleteSavedFileLaterAction(context, savedFilePath)(this)
    savedFilePath.value = ""
}
