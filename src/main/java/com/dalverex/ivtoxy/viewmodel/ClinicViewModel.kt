/*
 * Connects the stored clinic profile to the UI: reads arrive through a StateFlow built from the
 * DAO query, and writes run in viewModelScope.
 */
package com.dalverex.ivtoxy.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.ClinicProfile

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * clinicProfile is null until the first value arrives. Collection of the DAO flow continues for
 * five seconds after the last subscriber leaves, which outlasts a brief gap such as a screen
 * rotation.
 */
class ClinicViewModel(application: Application) : AndroidViewModel(application) {
    private val dao: AppDao = AppDatabase.getInstance(application).appDao()
    
    // We observe the single clinic state exposed by the DAO query
    val clinicProfile: StateFlow<ClinicProfile?> = dao.getClinicProfile()
        .stateIn(
            scope = viewModelScope, 
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = null
        )
    
    /**
     * Returns at once and gives the caller no result or error; the write is cancelled if the
     * ViewModel is cleared first.
     */
    fun saveClinicProfile(profile: ClinicProfile) {
        viewModelScope.launch {
            dao.saveClinicProfile(profile)
        }
    }
}
