/*
 * Draws the balance-due summary inside a column scope supplied by the caller: a bold label and the
 * amount share one row, and a note follows when an advance was applied. The amount is red while
 * anything is owed and green at zero or below. The note appears only for a positive advance.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Balance Due card content. */
internal class BalanceSummaryCard(
    private val advanceUsed: Double,
    private val balanceDue: Double,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Makes the supplied scope the receiver, so this content is built as part of the caller's
        // column.
        with(columnScope) {
            Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "Balance Due:",
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp,
                        color = Color(0xFF333333),
                    )
                    // The amount is grouped with two decimals, so 12345.6 shows as "Rs 12,345.60".
                    // The separators follow the default locale.
                    Text(
                        "Rs ${String.format("%,.2f", balanceDue)}",
                        fontWeight = FontWeight.Bold,
                        fontSize = 20.sp,
                        color =
                            if (balanceDue >
                                0.0
                            ) {
                                // Any positive balance, even 0.01, counts as still owed.
                                Color(0xFFDC2626)
                            } else {
                                Color(
                                    0xFF2E7D32,
                                )
                            },
                    )
                }
                // A zero or negative advance adds nothing, leaving only the row.
                if (advanceUsed > 0.0) {
                    Spacer(modifier = Modifier.height(4.dp))
                    // Uses two decimals without grouping, so an advance of 1500 reads "Rs
                    // 1500.00", unlike the grouped amount above.
                    Text(
                        "(includes Rs ${String.format("%.2f", advanceUsed)} adjusted from advance)",
                        fontSize = 11.sp,
                        color = Color(0xFF2E7D32),
                    )
                }
            }
        }
    }
}
