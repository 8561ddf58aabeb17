/*
 * The first row of the All Patients list: how many patients it holds.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalverex.ivtoxy.data.PatientProfile

/**
 * "patient(s)" covers both one and many, as the other counts in these screens do.
 */
@Composable
fun AllPatientsHeader(patients: List<PatientProfile>) {
    Text(
        text = "Treatment completed: ${patients.size} patient(s)",
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        color = Color(0xFF546E7A),
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold
    )
}
