package com.dalverex.ivtoxy.ui.navigation

import com.dalverex.ivtoxy.data.PatientProfile

// Empty callback for patient selection.
private val NoOpPatientSelection: (PatientProfile) -> Unit = {}
