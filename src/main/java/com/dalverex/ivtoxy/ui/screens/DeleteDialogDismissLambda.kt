/*
 * Dismisses the delete dialog by clearing showDeleteDialog and leaves any selected package
 * unchanged.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

internal class DeleteDialogDismissLambda(private val showDeleteDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = false
    }
}
