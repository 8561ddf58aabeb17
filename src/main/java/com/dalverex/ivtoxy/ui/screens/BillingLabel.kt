/*
 * Draws the label of the billing desk's patient field.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label text of the patient picker, as BillingPatientField shows it. */
@Composable
fun BillingLabel() {
    Text("Patient")
}
