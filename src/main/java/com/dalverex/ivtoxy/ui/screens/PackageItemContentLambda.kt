/*
 * Renders one package card for a lazy list index and wires its edit and delete clicks to dialog
 * state holders that the caller owns and shares.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.dalverex.ivtoxy.data.TherapyPackage

class PackageItemContentLambda(private val items: List<TherapyPackage>, private val packageToEdit: MutableState<TherapyPackage?>, private val showAddDialog: MutableState<Boolean>, private val packageToDelete: MutableState<TherapyPackage?>, private val showDeleteDialog: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val pkg = items[index]
        PackageItemCard(
            pkg,
            remember(pkg) { PackageEditClick(pkg, packageToEdit, showAddDialog) },
            remember(pkg) { PackageDeleteClick(pkg, packageToDelete, showDeleteDialog) },
        )
    }
}
