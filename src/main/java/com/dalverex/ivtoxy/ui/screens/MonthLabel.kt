/*
 * Renders a month heading as bold 15 sp text in a fixed colour, with 16 dp horizontal and 10 dp
 * vertical padding. The text shown is whatever fmtMonthLabel returns for the raw month value.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── Past Invoices ─────────────────────────────────────────────────────────────

internal class MonthLabel(
    private val month: String,
) {
    @Composable
    operator fun invoke() {
        // The raw month string never reaches the screen directly; Text only receives the formatted
        // result.
        Text(
            text = fmtMonthLabel(month),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            color = Color(0xFF00796B),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
