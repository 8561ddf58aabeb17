/*
 * The unlocked app's home: the clinic's name, the licence days left, one button per part of the
 * app, and the clinic settings (profile, deletion password, exit). It holds only the state of its
 * own password dialog; every move to another screen leaves through a callback.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalverex.ivtoxy.security.DeletionPasswordManager

/**
 * menu pairs each button label with the action that opens its screen, in the order shown.
 */
@Composable
fun HomeScreen(
    clinicName: String,
    licenseDaysLeft: Int,
    menu: List<Pair<String, () -> Unit>>,
    onEditClinicProfile: () -> Unit,
    onExit: () -> Unit
) {
    // The context is used only by DeletionPasswordManager, both to choose the password button's
    // text and to store a new password.
    val context = LocalContext.current
    // The dialog flag and its typed password live only in this screen's composition; they are not
    // saved, so leaving the screen drops them.
    var showPasswordDialog by remember { mutableStateOf(false) }
    var newPassword by remember { mutableStateOf("") }

    // The column scrolls, so a long menu stays reachable on a short screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(clinicName, fontSize = 24.sp, fontWeight = FontWeight.Bold, color = Color(0xFF00796B))
        // The day count is printed as it is passed in.
        Text("License: $licenseDaysLeft days left", fontSize = 14.sp, color = Color.Gray)
        Spacer(modifier = Modifier.height(8.dp))
        // Each pair is split into its label and action, giving one full-width button per entry in
        // list order; an empty menu gives no buttons.
        for ((label, open) in menu) {
            Button(
                onClick = open,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00796B))
            ) { Text(label, fontWeight = FontWeight.Bold) }
        }
        Spacer(modifier = Modifier.height(8.dp))
        OutlinedButton(onClick = onEditClinicProfile, modifier = Modifier.fillMaxWidth()) {
            Text("Edit Clinic Profile", color = Color(0xFF00796B))
        }
        // Clearing newPassword before opening the dialog means it never starts with text left from
        // an earlier, cancelled attempt.
        OutlinedButton(onClick = { newPassword = ""; showPasswordDialog = true }, modifier = Modifier.fillMaxWidth()) {
            // The label reflects whether a password is stored at the moment this text composes.
            Text(if (DeletionPasswordManager.isSet(context)) "Change Deletion Password" else "Set Deletion Password", color = Color(0xFF00796B))
        }
        // Exit is drawn in red to set it apart from the other buttons.
        OutlinedButton(onClick = onExit, modifier = Modifier.fillMaxWidth()) {
            Text("Exit", color = Color.Red)
        }
    }

    // A blank password is not stored, so the delete dialogs keep refusing until a real one is set.
    if (showPasswordDialog) {
        // The typed text is stored untrimmed, so leading or trailing spaces become part of the
        // password; Save closes the dialog right after storing it, while Cancel or dismissing
        // closes it without storing anything.
        AlertDialog(
            onDismissRequest = { showPasswordDialog = false },
            title = { Text("Deletion Password") },
            text = {
                OutlinedTextField(
                    value = newPassword,
                    onValueChange = { newPassword = it },
                    label = { Text("New password") },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true
                )
            },
            confirmButton = {
                TextButton(
                    enabled = newPassword.isNotBlank(),
                    onClick = {
                        DeletionPasswordManager.setPassword(context, newPassword)
                        showPasswordDialog = false
                    }
                ) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = { showPasswordDialog = false }) { Text("Cancel") } }
        )
    }
}
