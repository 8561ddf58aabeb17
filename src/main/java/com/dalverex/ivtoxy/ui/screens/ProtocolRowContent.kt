/*
 * Draws one selectable protocol row as a composable function object: a 22 dp checkbox-style square
 * followed by the protocol name. The `selected` flag drives every visual difference. The object
 * holds no state of its own, so the caller must build a new one with a different flag to change
 * how the row looks.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class ProtocolRowContent(
    private val selected: Boolean,
    private val protocol: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // When selected, the fill and the border use the same accent colour, so the box looks
            // solid. When unselected, the fill is transparent and the 1.5 dp border is grey. The
            // square stays the same size in both states.
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .background(
                        if (selected) Color(0xFF00796B) else Color.Transparent,
                        RoundedCornerShape(4.dp),
                    )
                    .border(
                        1.5.dp,
                        if (selected) Color(0xFF00796B) else Color(0xFFAAAAAA),
                        RoundedCornerShape(4.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The white tick is drawn only on the filled square, where it stands out against
                // the fill.
                if (selected) {
                    androidx.compose.material3.Text(
                        "✓",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            // When selected, the label takes the same accent colour as the box and a heavier
            // weight, so the text and the box change together.
            androidx.compose.material3.Text(
                text = protocol,
                color = if (selected) Color(0xFF00796B) else Color(0xFF333333),
                fontSize = 14.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
    }
}
