/*
 * Builds the contents of a lazy list: one header item, then a white, rounded card for each
 * patient. The class is itself a function over LazyListScope, so it can be passed wherever list
 * content is expected. Clicking a card calls onPatientClick with that patient. Each card body gets
 * the same MutableState holders, so every card and the caller share one copy of the photo,
 * fullscreen, edit and reactivate state.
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

/**
 * Holds only references, and none of the fields is reassigned here.
 */
internal class AllPatientsScreenLazyColumnContent(
    private val patients: List<PatientProfile>,
    private val onPatientClick: (PatientProfile) -> Unit,
    private val onAccountInfo: (PatientProfile) -> Unit,
    private val latestPhotoByPatient: MutableState<Map<Long, String>>,
    private val fullscreenPhotoPathState: MutableState<String?>,
    private val patientToEditState: MutableState<PatientProfile?>,
    private val patientToReactivateState: MutableState<PatientProfile?>,
) : (LazyListScope) -> Unit {
    /**
     * Items are emitted in call order, so the header always comes before the first card.
     */
    override fun invoke(scope: LazyListScope) {
        scope.item {
            // The header receives the whole list, not a single patient, and this item has no key.
            AllPatientsHeader(patients)
        }
        // One clickable card per patient, keyed by the patient's id
        scope.items(patients, key = { it.id }) { patient ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = remember(onPatientClick, patient) { { onPatientClick(patient) } }),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
            ) {
                // Passes the state holders rather than their current values, so the card body can
                // read and replace them.
                PatientCardColumnContent(
                    onAccountInfo,
                    patient,
                    latestPhotoByPatient,
                    fullscreenPhotoPathState,
                    patientToEditState,
                    patientToReactivateState,
                )()
            }
        }
    }
}
