/*
 * Suspending action that deletes the invoice file at the path held in shared state.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

// Aksi menghapus file invoice yang tersimpan.
internal class DeleteSavedFileLaterAction(
    private val context: Context,
    private val savedFilePath: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    /**
     * The path is read when the action is invoked, so it sees any change made to the state after
     * construction.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        deleteInvoiceFileSafely(context, savedFilePath.value)
    }
}
