/*
 * Builds the plain-text invoice that is saved as a file, shown and shared: the clinic's header,
 * the invoice number and date, the patient and package, then the amounts and the balance state.
 * Every money figure goes through rs, and the wording of the balance follows InvoiceCardContent.
 */
package com.dalverex.ivtoxy.ui.screens

import com.dalverex.ivtoxy.data.InvoiceRecord

/**
 * A blank clinic address or phone leaves its line out. The final amount is the total minus the
 * discount, and an advance used shows as the part of the received amount it covered.
 */
fun buildInvoiceText(
    record: InvoiceRecord,
    clinicName: String,
    clinicAddress: String,
    clinicPhone: String
): String {
    val line = "-".repeat(36)
    val sb = StringBuilder()
    sb.appendLine(clinicName)
    if (clinicAddress.isNotBlank()) sb.appendLine(clinicAddress)
    if (clinicPhone.isNotBlank()) sb.appendLine("Phone: $clinicPhone")
    sb.appendLine(line)
    sb.appendLine("INVOICE No: ${record.id}")
    sb.appendLine("Date: ${record.date}")
    sb.appendLine("Patient: ${record.patientName} (${record.patientUniqueId})")
    sb.appendLine("Package: ${record.packageName}")
    sb.appendLine(line)
    sb.appendLine("Total: ${rs(record.totalAmount)}")
    sb.appendLine("Discount: ${rs(record.discountAmount)}")
    sb.appendLine("Final: ${rs(record.totalAmount - record.discountAmount)}")
    sb.appendLine("Received: ${rs(record.receivedAmount)}")
    if (record.advanceAdjusted > 0) {
        sb.appendLine("  Cash: ${rs(record.receivedAmount - record.advanceAdjusted)} + Adv: ${rs(record.advanceAdjusted)}")
    }
    sb.appendLine(line)
    // Positive is still owed, negative is held as advance, zero is settled.
    sb.appendLine(
        when {
            record.balanceDue > 0 -> "Due: ${rs(record.balanceDue)}"
            record.balanceDue < 0 -> "Advance: ${rs(-record.balanceDue)}"
            else -> "Fully Paid"
        }
    )
    return sb.toString()
}
