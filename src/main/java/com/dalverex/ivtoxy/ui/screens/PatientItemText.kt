/*
 * Draws one patient entry of the patient menu: the name above, the phone below in a smaller,
 * muted style.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dalverex.ivtoxy.data.PatientProfile

/** Text slot of a patient menu item. */
@Composable
fun PatientItemText(patient: PatientProfile) {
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
}
