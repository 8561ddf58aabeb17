/*
 * Holds an invoice history as read-only Compose state that starts empty, and adds one billing
 * record to it for each package payment processed.
 */
package com.dalverex.ivtoxy.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import com.dalverex.ivtoxy.data.BillingRecord
import com.dalverex.ivtoxy.data.TherapyPackage

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class InvoiceViewModel : ViewModel() {
    /**
     * The whole list is stored in one state holder, so observers react when a new list is assigned
     * rather than when items change.
     */
    private val _invoiceHistory = mutableStateOf<List<BillingRecord>>(emptyList())
    val invoiceHistory: State<List<BillingRecord>> = _invoiceHistory

    /**
     * patientId is the patient's numeric id as text. The record carries the package's price, its
     * discount as base price minus final price, and the amount received; it is marked Paid once the
     * amount covers the final price, and otherwise keeps the Unpaid status.
     */
    fun processPayment(patientId: String, patientName: String, pkg: TherapyPackage, amount: Double) {
        val now = Date()
        // A new list is assigned, which is what the state holder observes.
        _invoiceHistory.value = _invoiceHistory.value + BillingRecord(
            id = _invoiceHistory.value.size + 1,
            patientId = patientId.toLong(), patientName = patientName,
            date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now),
            packageName = pkg.packageName, basePrice = pkg.basePrice,
            discountAmount = pkg.basePrice - pkg.finalPrice, finalAmount = pkg.finalPrice,
            status = if (amount >= pkg.finalPrice) "Paid" else "Unpaid", amountReceived = amount,
            isoDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(now)
        )
    }
}
