/*
 * Draws one invoice row of a lazy list. The record at the requested index goes into a full-width
 * white Card with 2 dp elevation, and InvoiceCardContent builds the layout inside it. Every card
 * gets the same selectedInvoice state object, so that state is shared across the whole list rather
 * than held per row.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dalverex.ivtoxy.data.InvoiceRecord

// ── Past Invoices ─────────────────────────────────────────────────────────────

internal class PastInvoicesCard(
    private val items: List<InvoiceRecord>,
    private val selectedInvoice: MutableState<InvoiceRecord?>,
) {
    @Composable
    operator fun invoke(index: Int) {
        // The index must lie within items. The record is read once per composition and is captured
        // by the content lambda below.
        val inv = items[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = Color.White,
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 2.dp,
            ),
            shape = CardDefaults.shape,
            border = null,
            content = { InvoiceCardContent(inv) { selectedInvoice.value = it } },
        )
    }
}
