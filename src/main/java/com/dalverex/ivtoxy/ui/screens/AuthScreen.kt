/*
 * Draws the sign-in screen: the app's header, e-mail and password fields, a sign-in button and
 * the error text. The typed e-mail and password live here; signing in goes to the AuthViewModel,
 * whose state drives the spinner and the error, and onLoginSuccess runs once that state reaches
 * NavigateToMpin.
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalverex.ivtoxy.auth.AuthViewModel

/**
 * The typed e-mail and password are held with remember, so they survive recomposition but start
 * empty again whenever this screen leaves composition and comes back; nothing here trims or checks
 * them before they go to signIn.
 */
@Composable
fun AuthScreen(viewModel: AuthViewModel, onLoginSuccess: () -> Unit) {
    // collectAsState turns the view model's state stream into Compose state, so each new AuthState
    // recomposes the screen and updates the loading flag, the error text and the button.
    val authState by viewModel.authState.collectAsState()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // One flag drives three things: both fields are disabled and the button is swapped for a
    // spinner, so no second signIn can start while one is running.
    val loading = authState is AuthViewModel.AuthState.Loading

    // The effect is keyed on authState, so it restarts only when the state value changes and fires
    // onLoginSuccess once per arrival at NavigateToMpin; if the screen re-enters composition while
    // the state is still NavigateToMpin, it fires again.
    LaunchedEffect(authState) {
        if (authState is AuthViewModel.AuthState.NavigateToMpin) onLoginSuccess()
    }

    Column(
        modifier = Modifier
            .background(Color.White)
            .fillMaxSize()
            .padding(horizontal = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This spacer and the one at the bottom both take weight 1f, so they split the leftover
        // height equally and centre the form vertically.
        Spacer(Modifier.weight(1f))
        Box(modifier = Modifier.size(80.dp).background(Color(0xFFE0F2F1), CircleShape), contentAlignment = Alignment.Center) { Text("🩺", fontSize = 36.sp) }
        Spacer(Modifier.height(24.dp))
        Text("IVT-OXY Care", color = Color(0xFF00796B), fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text("Sign in to continue", color = Color.Gray, fontSize = 15.sp)
        Spacer(Modifier.height(32.dp))
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("E-mail") },
            singleLine = true,
            enabled = !loading,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color(0xFF00796B),
                focusedLabelColor = Color(0xFF00796B)
            )
        )
        Spacer(Modifier.height(12.dp))
        // PasswordVisualTransformation masks only what is drawn; the password state still holds
        // the plain text that signIn receives.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Password") },
            singleLine = true,
            enabled = !loading,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color(0xFF00796B),
                focusedLabelColor = Color(0xFF00796B)
            )
        )
        Spacer(Modifier.height(20.dp))
        // The error of the last attempt stays until the next attempt replaces the state.
        val error = authState as? AuthViewModel.AuthState.Error
        // error.message is shown as given by the view model; when the state is not Error, the safe
        // cast gives null and the text is left out.
        if (error != null) Text(error.message, color = Color.Red, fontSize = 14.sp)
        Spacer(Modifier.height(12.dp))
        if (loading) {
            CircularProgressIndicator(color = Color(0xFF00796B))
        } else {
            // The click passes the current field values as they stand, so a blank e-mail or
            // password still reaches signIn.
            Button(
                onClick = { viewModel.signIn(email, password) },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00796B))
            ) { Text("Sign In", fontSize = 16.sp, fontWeight = FontWeight.Bold) }
        }
        // Matches the top spacer so the content stays centred.
        Spacer(Modifier.weight(1f))
    }
}
