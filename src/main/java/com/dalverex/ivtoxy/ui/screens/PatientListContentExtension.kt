/*
 * The All Patients list content for callers that hold plain values and callbacks rather than
 * state holders: it hands them to AllPatientsScreenLazyColumnContent (a header, then one card per
 * patient) through CallbackState holders, so each card click reaches the matching callback.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.mutableStateOf
import com.dalverex.ivtoxy.data.PatientProfile

/**
 * A tap on a card calls onPatientClick, on a photo onPhotoClick with its path, on the edit and
 * reactivate icons onEditPatient and onReactivatePatient, and on Account Info onAccountInfo.
 */
internal fun LazyListScope.patientListContent(
    patients: List<PatientProfile>,
    onPatientClick: (PatientProfile) -> Unit,
    onAccountInfo: (PatientProfile) -> Unit,
    latestPhotoByPatient: Map<Long, String>,
    onPhotoClick: (String) -> Unit,
    onEditPatient: (PatientProfile) -> Unit,
    onReactivatePatient: (PatientProfile) -> Unit
) {
    AllPatientsScreenLazyColumnContent(
        patients,
        onPatientClick,
        onAccountInfo,
        mutableStateOf(latestPhotoByPatient),
        CallbackState(onPhotoClick),
        CallbackState(onEditPatient),
        CallbackState(onReactivatePatient)
    )(this)
}
