/*
 * Wraps one string in a composable lambda object, so it can be passed wherever a @Composable () ->
 * Unit slot is expected.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class PatientVitalsDarkText(private val content: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Padding, color and font size are fixed here; only the text varies, and the sibling
        // vitals text classes differ only in color.
        Text(
            text = content,
            modifier = Modifier.padding(10.dp),
            color = Color(0xFF333333),
            fontSize = 12.5.sp
        )
    }
}
