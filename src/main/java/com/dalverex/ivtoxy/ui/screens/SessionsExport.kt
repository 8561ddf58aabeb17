/*
 * Provides the main-thread reset of the sessions export's busy flag, the same step the other
 * exports take in finally.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

// ===== Sessions CSV (Export) =====

// Clears the busy flag on the main thread once the sessions export ends
suspend fun resetSessionsBusy(busy: MutableState<Boolean>) {
    withContext(NonCancellable + Dispatchers.Main) { busy.value = false }
}
