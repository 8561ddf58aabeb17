/*
 * Draws the paywall shown when the licence check does not unlock the app: the app's header, the
 * check's (or the payment's) message, and the "Pay Now", "Retry" and "Exit" buttons. The screen
 * holds no state; the caller owns the message and decides what each button does.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each button calls only its own callback, and nothing here closes the screen, so it stays until
 * the caller stops composing it.
 */
@Composable
fun PaywallScreen(message: String, onPayNow: () -> Unit, onExit: () -> Unit, onRetry: () -> Unit) {
    // The background comes before the padding, so the white fills the whole screen, including the
    // 32 dp side margins.
    Column(
        modifier = Modifier
            .background(Color.White)
            .fillMaxSize()
            .padding(horizontal = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This spacer and the one at the bottom share the spare height equally, which centres the
        // content vertically; the Column has no scroll, so on a very short screen the lower
        // buttons can be cut off.
        Spacer(Modifier.weight(1f))
        Box(modifier = Modifier.size(80.dp).background(Color(0xFFE0F2F1), CircleShape), contentAlignment = Alignment.Center) { Text("🔒", fontSize = 36.sp) }
        Spacer(Modifier.height(24.dp))
        Text("IVT-OXY Care", color = Color(0xFF00796B), fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        // The message is centred and wraps inside the side padding, so a long message pushes the
        // buttons lower.
        Text(message, color = Color(0xFF333333), fontSize = 15.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(32.dp))
        // Pay Now and Retry both take the full width at 50 dp, with Pay Now filled and Retry
        // outlined, while Exit is a plain grey text button.
        Button(
            onClick = onPayNow,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00796B))
        ) { Text("Pay Now", fontSize = 16.sp, fontWeight = FontWeight.Bold) }
        Spacer(Modifier.height(12.dp))
        OutlinedButton(
            onClick = onRetry,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(8.dp)
        ) { Text("Retry", color = Color(0xFF00796B), fontSize = 16.sp) }
        Spacer(Modifier.height(8.dp))
        TextButton(onClick = onExit) { Text("Exit", color = Color.Gray, fontSize = 16.sp) }
        Spacer(Modifier.weight(1f))
    }
}
