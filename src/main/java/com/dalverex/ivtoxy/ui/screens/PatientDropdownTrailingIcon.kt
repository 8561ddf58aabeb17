/*
 * Draws the arrow at the end of the patient field; it points up while the menu is open and down
 * while it is closed.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Reads the caller's expanded flag on every recomposition and never writes it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PatientDropdownTrailingIcon(expanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
}
