/*
 * Confirms a pending deletion by passing the package held in packageToDelete to onDeletePackage
 * and then hiding the delete dialog.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

import com.dalverex.ivtoxy.data.TherapyPackage

internal class PackageDeleteConfirmLambda(private val onDeletePackage: (TherapyPackage) -> Unit, private val packageToDelete: MutableState<TherapyPackage?>, private val showDeleteDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Throws if packageToDelete is null when this runs.
        onDeletePackage(packageToDelete.value!!)
        showDeleteDialog.value = false
    }
}
