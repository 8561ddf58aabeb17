/*
 * Marks one package for deletion by storing it in the shared packageToDelete state and raising
 * showDeleteDialog; PackageDeleteConfirmLambda then deletes it and DeleteDialogDismissLambda
 * cancels.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

import com.dalverex.ivtoxy.data.TherapyPackage

internal class PackageDeleteClick(private val pkg: TherapyPackage, private val packageToDelete: MutableState<TherapyPackage?>, private val showDeleteDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        packageToDelete.value = pkg
        showDeleteDialog.value = true
    }
}
