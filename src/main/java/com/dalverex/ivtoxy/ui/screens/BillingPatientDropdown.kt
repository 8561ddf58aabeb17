/*
 * Shows the chosen patient's name and phone in a read-only outlined field and anchors a dropdown
 * menu beneath it that lists every patient. The field and the menu share two caller-owned states:
 * the selected patient and the expanded flag. Picking an item stores that patient and closes the
 * menu.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.dalverex.ivtoxy.data.PatientProfile

/**
 * Patient selection dropdown. The text field is read-only — selection is
 * always made from the dropdown list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExposedDropdownMenuBoxScope.BillingPatientDropdown(
    patients: List<PatientProfile>,
    selectedPatient: MutableState<PatientProfile?>,
    patientDropdownExpanded: MutableState<Boolean>
) {
    // With no selection the field shows an empty string. Typed input is ignored, and menuAnchor
    // ties the menu's position to this field through the enclosing ExposedDropdownMenuBoxScope
    // receiver.
    OutlinedTextField(
        value = selectedPatient.value?.let { "${it.name} (${it.phone})" }.orEmpty(),
        onValueChange = {},
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(),
        readOnly = true,
        label = { BillingLabel() },
        trailingIcon = { PatientDropdownTrailingIcon(patientDropdownExpanded) },
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = Color(0xFF00796B),
            focusedLabelColor = Color(0xFF00796B)
        )
    )
    // Tapping outside the menu only clears the expanded flag and leaves the current selection
    // unchanged.
    ExposedDropdownMenu(
        expanded = patientDropdownExpanded.value,
        onDismissRequest = { patientDropdownExpanded.value = false }
    ) {
        // Items follow list order. An empty list gives an empty menu.
        patients.forEach { patient ->
            DropdownMenuItem(
                text = {
                    PatientItemText(patient)
                },
                onClick = {
                    selectedPatient.value = patient
                    patientDropdownExpanded.value = false
                }
            )
            // A divider follows every item, including the last one.
            HorizontalDivider(color = Color(0xFFF0F0F0))
        }
    }
}
