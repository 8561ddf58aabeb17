/*
 * Renders a financial summary panel inside a caller's Column: rows for total invoiced and total
 * received, a divider, then a net row whose label, color and amount all depend on the sign of
 * netPosition, and optional notes on pending dues and unused advance. Every figure is shown as
 * passed in, and netPosition is not recomputed from the other totals here, so the caller must keep
 * them consistent.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Financial summary box.
 *
 * Positive net → client owes the shop.
 * Negative net → shop holds client's advance payment.
 */
@Composable
fun ColumnScope.FinancialSummaryContent(
    pendingDues: Double,
    pendingCount: Int,
    advanceStillHeld: Double,
    totalPayable: Double,
    totalReceived: Double,
    netPosition: Double
) {
    // Everything sits in its own padded, top-aligned Column, so the 14dp inset applies to the
    // whole panel.
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = "Financial Summary", color = Color(0xFF37474F), fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top) {
            Text(text = "Total Invoiced:", color = Color.Gray, fontSize = 13.sp)
            Text(text = rs(totalPayable), fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top) {
            Text(text = "Total Received:", color = Color.Gray, fontSize = 13.sp)
            Text(text = rs(totalReceived), color = Color(0xFF2E7D32), fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp), color = Color(0xFFEEEEEE))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top) {
            // The three branches split on the sign of netPosition, with exactly zero getting the
            // neutral "Position:" label; for example 250.0 gives "Net Receivable:" and -120.0
            // gives "Advance Held:".
            val netLabel = when {
                netPosition > 0  -> "Net Receivable:"
                netPosition < 0  -> "Advance Held:"
                else             -> "Position:"
            }
            Text(text = netLabel, color = Color(0xFF333333), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // Only a positive balance is red; a zero or negative net uses the same green.
            val netColor = when {
                netPosition > 0  -> Color(0xFFD32F2F)
                netPosition < 0  -> Color(0xFF2E7D32)
                else             -> Color(0xFF2E7D32)
            }
            // A negative net is negated before rs, so -120.0 is shown as rs(120.0) and the label
            // alone carries the direction. Zero, including -0.0, skips rs for fixed settled text.
            val netAmtText = when {
                netPosition > 0  -> rs(netPosition)
                netPosition < 0  -> rs(-netPosition)
                else             -> "Rs 0.00 — Settled"
            }
            Text(text = netAmtText, color = netColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        // Sub-notes
        if (pendingDues > 0)
            // Shown only when pendingDues is strictly positive; pendingCount is printed as given,
            // and "invoice(s)" covers both one and many.
            Text(text = "Includes pending dues: ${rs(pendingDues)} on $pendingCount invoice(s)",
                color = Color(0xFFB45309), fontSize = 11.sp)
        // Shown only when advanceStillHeld is strictly positive, independent of the dues note, so
        // both notes can appear together.
        if (advanceStillHeld > 0)
            Text(text = "Includes unused advance: ${rs(advanceStillHeld)}",
                color = Color(0xFF2E7D32), fontSize = 11.sp)
    }
}
