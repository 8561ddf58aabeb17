/*
 * Draws the body of one invoice card from a single InvoiceRecord: the date and patient ID, the
 * package name, the final and received amounts, the balance state, and a View button. Every money
 * figure goes through rs before display. The composable holds no state of its own, so each
 * recomposition rebuilds the card from the record alone.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalverex.ivtoxy.data.InvoiceRecord

/**
 * Declared on ColumnScope, so it can only be called inside a Column, such as a card body. Clicks
 * go through onViewInvoice, so the caller decides what viewing an invoice means.
 */
@Composable
fun ColumnScope.InvoiceCardContent(
    inv: InvoiceRecord,
    onViewInvoice: (InvoiceRecord) -> Unit
) {
    // ── Main Content ──
    Column(modifier = Modifier.padding(12.dp)) {
        // Row 1: Date + Unique ID
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = inv.date,
                color = Color(0xFF37474F),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // The patient ID sits at the far end of the row in smaller gray text, so the date
            // stays the main heading.
            Text(
                text = "No: ${inv.patientUniqueId}",
                color = Color.Gray,
                fontSize = 11.sp
            )
        }

        // Row 2: Package Name
        Spacer(Modifier.height(2.dp))
        Text(
            text = inv.packageName,
            color = Color(0xFF00796B),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )

        Spacer(Modifier.height(6.dp))

        // Row 3: Final + Received
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The final amount is the total minus the discount. For example, a total of 1000 with
            // a discount of 100 shows as Final 900.
            Text(
                text = "Final: ${rs(inv.totalAmount - inv.discountAmount)}",
                color = Color(0xFF333333),
                fontSize = 12.sp
            )
            // When an advance was applied, the received amount is split into cash and advance
            // parts. For example, receivedAmount 900 with advanceAdjusted 300 shows Cash 600 + Adv
            // 300.
            if (inv.advanceAdjusted > 0) {
                Text(
                    text = "Cash: ${rs(inv.receivedAmount - inv.advanceAdjusted)} + Adv: ${rs(inv.advanceAdjusted)}",
                    color = Color(0xFF2E7D32),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            } else {
                // When advanceAdjusted is zero or negative, the received amount is shown as a
                // single figure.
                Text(
                    text = "Recv: ${rs(inv.receivedAmount)}",
                    color = Color(0xFF2E7D32),
                    fontSize = 12.sp
                )
            }
        }

        // Row 4: Due/Advance + View Button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The sign of balanceDue picks the label. A positive value is money still owed and
            // shows in red. A negative value is credit, shown as a positive number, so -200
            // becomes Advance 200. Exactly zero shows Fully Paid.
            if (inv.balanceDue > 0) {
                Text(
                    text = "Due: ${rs(inv.balanceDue)}",
                    color = Color(0xFFD32F2F),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            } else if (inv.balanceDue < 0) {
                Text(
                    text = "Advance: ${rs(-inv.balanceDue)}",
                    color = Color(0xFF2E7D32),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            } else {
                Text(
                    text = "Fully Paid",
                    color = Color(0xFF2E7D32),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // The button returns the same record it was drawn from, so the caller gets the full
            // InvoiceRecord and not just an ID.
            Button(
                onClick = { onViewInvoice(inv) },
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF00695C)
                ),
                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp)
            ) {
                Text(text = "View", fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
