/*
 * Records one patient's bill for a therapy package; balanceDue is stored as passed in, not
 * computed from totalAmount and amountPaid.
 */
package com.dalverex.ivtoxy.data

data class TherapyInvoice(
    val invoiceId: String = "",
    val patientName: String,
    val therapyPackage: TherapyPackage,
    val totalAmount: Double,
    val amountPaid: Double,
    val balanceDue: Double,
    val timestamp: Long = System.currentTimeMillis()
)
