/*
 * Shows a read-only patient picker inside an exposed dropdown menu box, where a text field
 * displays the chosen patient and a menu lists every patient. The selection, the menu's open flag
 * and the validation message all live in MutableState objects that the caller owns, so the caller
 * sees each change. Render must run in an ExposedDropdownMenuBoxScope.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.dalverex.ivtoxy.data.PatientProfile

/**
 * Keeps no state of its own, and every write goes straight to the caller's MutableState objects.
 */
class BillingPatientField(
    private val selectedPatient: MutableState<PatientProfile?>,
    private val patientDropdownExpanded: MutableState<Boolean>,
    private val patients: List<PatientProfile>,
    private val validationError: MutableState<String>
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ExposedDropdownMenuBoxScope.Render() {
        // Edits are ignored, so the text changes only when a menu item sets selectedPatient; for
        // example, name X with phone 123 shows "X (123)", and no selection shows an empty field.
        OutlinedTextField(
            value = selectedPatient.value?.let { "${it.name} (${it.phone})" } ?: "",
            onValueChange = {},
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(),
            label = { Text("Patient") },
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = patientDropdownExpanded.value)
            },
            readOnly = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color(0xFF00796B),
                focusedLabelColor = Color(0xFF00796B)
            )
        )
        // Visibility follows patientDropdownExpanded, and a dismiss only clears that flag while
        // keeping the current selection.
        ExposedDropdownMenu(
            expanded = patientDropdownExpanded.value,
            onDismissRequest = remember { { patientDropdownExpanded.value = false } }
        ) {
            patients.forEach { patient ->
                DropdownMenuItem(
                    text = {
                        Column {
                            Text(
                                text = patient.name,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Text(
                                text = patient.phone,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    },
                    onClick = remember(patient) {
                        { 
                            // Keyed on patient, so each item keeps its own callback across
                            // recompositions; a choice stores the patient, closes the menu and
                            // clears any earlier validation message.
                            selectedPatient.value = patient
                            patientDropdownExpanded.value = false
                            validationError.value = ""
                        }
                    }
                )
            }
        }
    }
}
