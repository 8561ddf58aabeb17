/*
 * Lazy-list key for patient rows: the patient's row id, which is unique and can be saved in a
 * Bundle.
 */
package com.dalverex.ivtoxy.ui.screens

import com.dalverex.ivtoxy.data.PatientProfile

internal object PatientKey : (PatientProfile) -> Any {
    override fun invoke(patient: PatientProfile): Any = patient.id
}
