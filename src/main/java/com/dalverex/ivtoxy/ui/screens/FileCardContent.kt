/*
 * Draws the body of one saved-invoice file card: the file name, the day it was last written, and
 * two buttons, Show (ShowInvoiceAction) and Share (ShareInvoiceAction), both acting on that file.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File

// ── Past Invoices ─────────────────────────────────────────────────────────────

internal class FileCardContent(
    private val file: File,
    private val context: Context,
) {
    /**
     * The file and context are fixed when the card object is built; the name and the last-written
     * day are read from the file again on every composition.
     */
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this column all the width the two buttons leave, so the buttons
            // keep their size and a long file name wraps inside the column.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = file.name,
                    color = Color(0xFF37474F),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The same day string the date range is compared with.
                Text(
                    text = fileDay(file),
                    color = Color.Gray,
                    fontSize = 11.sp,
                )
            }
            // A new ShowInvoiceAction holding this card's file and context is built on each
            // composition and runs when the button is clicked.
            OutlinedButton(
                onClick = ShowInvoiceAction(file, context),
                shape = RoundedCornerShape(8.dp),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
            ) {
                // Smaller text and tight padding keep both buttons compact beside the file name.
                Text(text = "Show", fontSize = 11.sp)
            }
            // Share is the filled, teal button and Show the outlined one, so the two actions look
            // different at a glance.
            Button(
                onClick = ShareInvoiceAction(file, context),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00695C)),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
            ) {
                // Share's label is bold, unlike Show's.
                Text(text = "Share", fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
