/*
 * Presents patient profiles from an injected DAO and forwards saves and deletes to it in
 * viewModelScope. The nested Factory supplies that DAO, because the default provider cannot pass
 * constructor arguments.
 */
package com.dalverex.ivtoxy.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.PatientProfile

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PatientViewModel(private val dao: AppDao) : ViewModel() {
    /**
     * Collection starts with the first subscriber and continues until viewModelScope is cancelled.
     * The list is empty until the first result arrives.
     */
    val profiles: StateFlow<List<PatientProfile>> = dao.getAllProfiles()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    fun saveProfile(profile: PatientProfile) {
        viewModelScope.launch {
            dao.saveProfile(profile)
        }
    }

    fun deleteProfile(patient: PatientProfile) {
        viewModelScope.launch { dao.deleteProfile(patient) }
    }

    class Factory(private val dao: AppDao) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked and any requested class gets a PatientViewModel, so this factory
         * must only be asked for that type.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PatientViewModel(dao) as T
    }
}
