/*
 * Opens the add/edit dialog in edit mode for one package by storing it in the shared packageToEdit
 * state and raising showAddDialog.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

import com.dalverex.ivtoxy.data.TherapyPackage

internal class PackageEditClick(private val pkg: TherapyPackage, private val packageToEdit: MutableState<TherapyPackage?>, private val showAddDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        packageToEdit.value = pkg
        showAddDialog.value = true
    }
}
