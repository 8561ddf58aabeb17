/*
 * Saves the clinic profile, then sets the receiving state to "home".
 */
package com.dalverex.ivtoxy.ui.navigation

import androidx.compose.runtime.MutableState

import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.ClinicProfile

internal suspend fun MutableState<String>.saveClinicProfileAndGoHome(dao: AppDao, profile: ClinicProfile) {
    dao.saveClinicProfile(profile)
    // Set only after the suspending save returns, so a throwing save leaves it unchanged.
    value = "home"
}
