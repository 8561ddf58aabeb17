/*
 * Fills a lazy column with one row per patient. Each row is a clickable white rounded card, and
 * PatientCardContent draws its body. That content receives the shared photo, fullscreen, edit,
 * completion and deletion states and the booking and account callbacks unchanged. Tapping anywhere
 * on the card passes that patient to onPatientClick.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dalverex.ivtoxy.data.PatientProfile

internal class PatientListContent(private val patients: List<PatientProfile>, private val onPatientClick: (PatientProfile) -> Unit, private val latestPhotoByPatient: MutableState<Map<Long, String?>>, private val fullscreenPhotoPath: MutableState<String?>, private val patientToEdit: MutableState<PatientProfile?>, private val patientToComplete: MutableState<PatientProfile?>, private val patientToDelete: MutableState<PatientProfile?>, private val onBookAppointment: (PatientProfile) -> Unit, private val onAccountInfo: (PatientProfile) -> Unit) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Keys from PatientKey let Compose keep each row's state tied to its patient as the list
        // changes. NullContentType puts every row under one content type, so rows can reuse one
        // another's compositions.
        lazyColumn.items(patients, key = PatientKey, contentType = NullContentType) { patient ->
            Card(
                modifier = Modifier.fillMaxWidth().clickable(onClick = remember(onPatientClick, patient) { { onPatientClick(patient) } }),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                PatientCardContent(latestPhotoByPatient, patient, fullscreenPhotoPath, patientToEdit, patientToComplete, patientToDelete, onBookAppointment, onAccountInfo)
            }
        }
    }
}
