/*
 * Lists the clinic's therapy packages from PackageViewModel as PackageItemCard rows. The add button
 * and a card's edit button open AddPackageDialogContent in a dialog (empty for a new package, filled
 * from the package when editing), and its Save goes to PackageViewModel.savePackage. A card's
 * delete button opens a confirmation: PackageDeleteConfirmLambda deletes through
 * PackageViewModel.deletePackage and DeleteDialogDismissLambda cancels.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dalverex.ivtoxy.data.TherapyPackage
import com.dalverex.ivtoxy.viewmodel.PackageViewModel

/**
 * onBack leaves the screen. The form's text states are created each time the dialog opens, from
 * packageToEdit when it is set; the payable amount shown is TherapyPackage.finalPrice of the
 * current fields.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PackagesScreen(onBack: () -> Unit) {
    // viewModel() returns the same PackageViewModel from the owner's store across recompositions,
    // so the package list and save/delete calls survive them.
    val packageViewModel: PackageViewModel = viewModel()
    // collectAsState with no initial value reads the StateFlow's current value, so the first frame
    // already has whatever list the view model holds.
    val packages by packageViewModel.packages.collectAsState()
    // The state objects themselves go to the cards and the dialog actions, which read and write
    // their values.
    val packageToEdit = remember { mutableStateOf<TherapyPackage?>(null) }
    val showAddDialog = remember { mutableStateOf(false) }
    val packageToDelete = remember { mutableStateOf<TherapyPackage?>(null) }
    val showDeleteDialog = remember { mutableStateOf(false) }

    // The form's remember calls sit inside this if-block, so they leave composition when the
    // dialog closes and are created again from packageToEdit the next time it opens.
    if (showAddDialog.value) {
        val initial = packageToEdit.value
        val packageName = remember { mutableStateOf(initial?.packageName ?: "") }
        val nameError = remember { mutableStateOf("") }
        val sessions = remember { mutableStateOf(initial?.totalSessions?.toString() ?: "") }
        val sessionsError = remember { mutableStateOf("") }
        val priceText = remember { mutableStateOf(initial?.basePrice?.toString() ?: "") }
        val priceError = remember { mutableStateOf("") }
        // The form opens on percentage only when the package has a positive percent. A new
        // package, or one with only a flat amount, opens on flat, and the flat field is still
        // filled from discountAmount.
        val discountType = remember { mutableStateOf(if ((initial?.discountPercent ?: 0) > 0) "percentage" else "flat") }
        val flatDiscountText = remember { mutableStateOf(initial?.discountAmount?.toString() ?: "") }
        val discountError = remember { mutableStateOf("") }
        val percentDiscountText = remember { mutableStateOf(initial?.discountPercent?.toString() ?: "") }

        // Null when the text is not a number, for example "" or "12a". A null price gives
        // hasValidPrice false and a payable preview built from 0.0.
        val price = priceText.value.toDoubleOrNull()
        // Only the selected discount type counts, and the other is taken as zero even if its field
        // holds text. Unparsable text also counts as zero: percentage with "15" gives percent 15
        // and flat 0.0.
        val flat = if (discountType.value == "flat") flatDiscountText.value.toDoubleOrNull() ?: 0.0 else 0.0
        val percent = if (discountType.value == "flat") 0 else percentDiscountText.value.toIntOrNull() ?: 0
        // Dismissing, cancelling and saving all close through here. packageToEdit is cleared so a
        // stale package cannot fill the next dialog.
        val closeAddDialog = { showAddDialog.value = false; packageToEdit.value = null }

        Dialog(onDismissRequest = closeAddDialog) {
            // The form is taller than a small screen, so the card scrolls.
            Card(
                modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                // hasValidPrice needs a number above zero, and hasDiscount is true when the
                // selected kind of discount is positive.
                AddPackageDialogContent(
                    initialPackage = initial,
                    hasValidPrice = price != null && price > 0.0,
                    hasDiscount = flat > 0.0 || percent > 0,
                    packageName = packageName,
                    nameError = nameError,
                    sessions = sessions,
                    sessionsError = sessionsError,
                    priceText = priceText,
                    priceError = priceError,
                    discountType = discountType,
                    flatDiscountText = flatDiscountText,
                    discountError = discountError,
                    percentDiscountText = percentDiscountText,
                    payableAmount = TherapyPackage(
                        packageName = packageName.value, totalSessions = 0, basePrice = price ?: 0.0,
                        discountPercent = percent, discountAmount = flat
                    ).finalPrice,
                    onDismiss = closeAddDialog,
                    onSave = { pkg -> packageViewModel.savePackage(pkg); closeAddDialog() }
                )
            }
        }
    }

    // Delete confirmation dialog
    if (showDeleteDialog.value) {
        // If packageToDelete is null, no dialog is drawn even while showDeleteDialog is true.
        packageToDelete.value?.let { target ->
            AlertDialog(
                onDismissRequest = DeleteDialogDismissLambda(showDeleteDialog),
                title = { Text("Delete Package?") },
                text = { Text(target.packageName, color = Color(0xFF00796B), fontWeight = FontWeight.SemiBold) },
                confirmButton = {
                    TextButton(onClick = PackageDeleteConfirmLambda(packageViewModel::deletePackage, packageToDelete, showDeleteDialog)) {
                        Text("Delete", color = Color(0xFFE85C5C))
                    }
                },
                dismissButton = {
                    TextButton(onClick = DeleteDialogDismissLambda(showDeleteDialog)) { Text("Cancel") }
                }
            )
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Therapy Packages", color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF00796B))
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { packageToEdit.value = null; showAddDialog.value = true },
                shape = RoundedCornerShape(12.dp),
                containerColor = Color(0xFF00796B)
            ) { Icon(Icons.Default.Add, contentDescription = "Add Package", tint = Color.White) }
        }
    ) { padding ->
        if (packages.isEmpty()) {
            // An empty list shows this message in place of the LazyColumn.
            Box(Modifier.fillMaxSize().padding(padding).background(Color.White), Alignment.Center) {
                Text("No packages yet.", color = Color.Gray, fontSize = 14.sp)
            }
        } else {
            // The row-content object is rebuilt on each composition from the current list and the
            // four shared states. Each row calls it with its item scope and index.
            val itemContent = PackageItemContentLambda(packages, packageToEdit, showAddDialog, packageToDelete, showDeleteDialog)
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding)
                    .background(Color(0xFFF5F5F5))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Rows are keyed by package id, so a row keeps its place when the list changes.
                // Ids must be unique within the list, because LazyColumn rejects duplicate keys.
                items(
                    count = packages.size,
                    key = PackageItemKeyLambda({ (it as TherapyPackage).id }, packages),
                    contentType = PackageItemContentTypeLambda({ "package" }, packages)
                ) { index -> itemContent(this, index) }
            }
        }
    }
}
