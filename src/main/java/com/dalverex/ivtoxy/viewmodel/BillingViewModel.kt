/*
 * Keeps in-memory billing records for package purchases in a Compose snapshot list, so screens
 * observing billingRecords recompose on each change. Creating a record copies the package's
 * sessions and price and works out the balance, and deducting a session later swaps in a
 * decremented copy.
 */
package com.dalverex.ivtoxy.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel

import com.dalverex.ivtoxy.data.ClinicBillingRecord
import com.dalverex.ivtoxy.data.TherapyPackage

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// --- UI ViewModels ---
class BillingViewModel : ViewModel() {
    private val _billingRecords = mutableStateListOf<ClinicBillingRecord>()
    val billingRecords: List<ClinicBillingRecord> = _billingRecords

    fun createBillingFromPackage(patientId: Int, pkg: TherapyPackage, paidAmount: Double) {
        // The id is the count plus one, so the third record gets 3. The balance is price minus
        // paid, so a price of 500 with 200 paid leaves 300 due.
        _billingRecords.add(
            ClinicBillingRecord(
                id = _billingRecords.size + 1,
                patientId = patientId, packageId = pkg.id, packageName = pkg.packageName,
                totalSessions = pkg.totalSessions, remainingSessions = pkg.totalSessions,
                totalAmount = pkg.finalPrice, paidAmount = paidAmount,
                balanceAmount = pkg.finalPrice - paidAmount, date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
                    Date())
            )
        )
    }

    fun deductSession(patientId: Int) {
        // Searching from the end charges the most recently added record that still has sessions. A
        // patient with none left causes no change.
        val index = _billingRecords.indexOfLast { it.patientId == patientId && it.remainingSessions > 0 }
        if (index != -1) {
            val record = _billingRecords[index]
            // Assigning a copy at the index, rather than changing the record in place, is what the
            // state list observes.
            _billingRecords[index] = record.copy(remainingSessions = record.remainingSessions - 1)
        }
    }
}
