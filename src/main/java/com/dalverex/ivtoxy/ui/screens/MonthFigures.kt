/*
 * Holds one month's invoiced and received totals with a derived balance and rate.
 */
package com.dalverex.ivtoxy.ui.screens

data class MonthFigures(
    val month: String,
    val invoiced: Double,
    val received: Double,
    val invoiceCount: Int,
) {
    val balance: Double get() = invoiced - received
    /**
     * The rate truncates, so 250 received of 1000 invoiced gives 25, and nothing invoiced gives 0.
     */
    val rate: Int get() = if (invoiced > 0) ((received / invoiced) * 100).toInt() else 0
}
