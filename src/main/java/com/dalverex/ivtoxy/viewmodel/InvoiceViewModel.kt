/*
 * Holds an invoice history as read-only Compose state that starts empty.
 */
package com.dalverex.ivtoxy.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import com.dalverex.ivtoxy.data.BillingRecord
import com.dalverex.ivtoxy.data.TherapyPackage

class InvoiceViewModel : ViewModel() {
    /**
     * The whole list is stored in one state holder, so observers react when a new list is assigned
     * rather than when items change.
     */
    private val _invoiceHistory = mutableStateOf<List<BillingRecord>>(emptyList())
    val invoiceHistory: State<List<BillingRecord>> = _invoiceHistory

    fun processPayment(patientId: String, patientName: String, pkg: TherapyPackage, amount: Double) {
    }
}
