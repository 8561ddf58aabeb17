/*
 * Draws one file row of a lazy list. The File at the requested index goes into a full-width white
 * Card with 1 dp elevation. FileCardContent builds the layout inside it and receives that file
 * together with the context passed in at construction.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.io.File

// ── Past Invoices ─────────────────────────────────────────────────────────────

internal class FileCard(
    private val items: List<File>,
    private val context: Context,
) {
    @Composable
    operator fun invoke(index: Int) {
        // The index must lie within items. The file read here is the one captured by the content
        // lambda.
        val file = items[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = Color.White,
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 1.dp,
            ),
            shape = CardDefaults.shape,
            border = null,
            content = { FileCardContent(file, context)() },
        )
    }
}
