/*
 * Lists, saves and deletes therapy packages through the shared database DAO.
 */
package com.dalverex.ivtoxy.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.TherapyPackage

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PackageViewModel(application: Application) : AndroidViewModel(application) {
    private val dao = AppDatabase.getInstance(application).appDao()

    /**
     * Holds an empty list before the first query result and keeps collecting for five seconds
     * after the last collector stops.
     */
    val packages = dao.getAllPackages()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Runs in viewModelScope and returns immediately, so the caller gets no completion signal or
     * error.
     */
    fun savePackage(pkg: TherapyPackage) {
        viewModelScope.launch {
            dao.savePackage(pkg)
        }
    }

    fun deletePackage(pkg: TherapyPackage) {
        viewModelScope.launch {
            dao.deletePackage(pkg)
        }
    }
}
