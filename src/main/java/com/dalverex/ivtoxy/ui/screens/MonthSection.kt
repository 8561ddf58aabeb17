/*
 * Wraps a month heading in a full-width Surface with 8 dp rounded corners and a fixed background
 * colour, so the heading sits on a rounded band. The text inside comes from MonthLabel, built with
 * the same month value.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// ── Past Invoices ─────────────────────────────────────────────────────────────

internal class MonthSection(
    private val month: String,
) {
    @Composable
    operator fun invoke() {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = Color(0xFFE0F2F1),
            content = { MonthLabel(month)() },
        )
    }
}
