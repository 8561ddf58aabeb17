/*
 * Shows AssignPackageScreen for one chosen patient and records the assignment: the package's
 * billing record in BillingViewModel (its sessions then counted down by deductSession) and the
 * payment in InvoiceViewModel's invoice history. It then leaves through onBack.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dalverex.ivtoxy.data.PatientProfile
import com.dalverex.ivtoxy.viewmodel.BillingViewModel
import com.dalverex.ivtoxy.viewmodel.InvoiceViewModel
import com.dalverex.ivtoxy.viewmodel.PackageViewModel

/**
 * The view models come from the surrounding ViewModelStoreOwner, so a BillingViewModel obtained
 * with viewModel() elsewhere under the same owner is the one that holds these records.
 */
@Composable
fun AssignPackageToPatientScreen(patient: PatientProfile, onBack: () -> Unit) {
    val packageViewModel: PackageViewModel = viewModel()
    val billingViewModel: BillingViewModel = viewModel()
    val invoiceViewModel: InvoiceViewModel = viewModel()
    val packages by packageViewModel.packages.collectAsState()

    AssignPackageScreen(
        packages = packages,
        onAssign = { pkg, amount ->
            billingViewModel.createBillingFromPackage(patient.id.toInt(), pkg, amount)
            invoiceViewModel.processPayment(patient.id.toString(), patient.name, pkg, amount)
            onBack()
        },
        onBack = onBack
    )
}
