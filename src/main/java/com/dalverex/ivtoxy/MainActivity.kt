/*
 * Hosts the whole app in one Compose tree that moves a user through sign-in, a license check, a
 * paywall and the unlocked shell, and runs Razorpay checkout for the paywall. A string state held
 * in the composition picks the screen: the auth view model moves it from sign-in to the license
 * check, and the license result chooses unlocked or paywall. Paying first asks a Firebase callable
 * for an order id, stores success and error callbacks in this activity, then opens checkout.
 * Razorpay reports back through this activity's listener methods, which run those stored callbacks
 * on the UI thread, and a verified payment goes back to the license check.
 */
package com.dalverex.ivtoxy

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctions
import com.dalverex.ivtoxy.auth.AuthViewModel
import com.dalverex.ivtoxy.auth.LicenseManager
import com.dalverex.ivtoxy.ui.navigation.AppShell
import com.dalverex.ivtoxy.ui.screens.AuthScreen
import com.dalverex.ivtoxy.ui.screens.PaywallScreen
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import org.json.JSONObject

class MainActivity : ComponentActivity(), PaymentResultListener {

    /**
     * Set by the paywall's pay action just before checkout opens and run by onPaymentSuccess
     * below; the closure captures the order id and the composition's state, so it carries the
     * result back into the UI.
     */
    private var onPaymentSuccess: ((String) -> Unit)? = null
    /**
     * Set together with the success callback and also used by startRazorpayPayment when checkout
     * cannot open; while either is null, a Razorpay result only gets logged.
     */
    private var onPaymentError: ((String) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loads Checkout resources once at startup, before any order exists.
        Checkout.preload(applicationContext)
        setContent {
            val baseDensity = LocalDensity.current
            // Ignore the system font scale so the layout stays fixed.
            CompositionLocalProvider(
                LocalDensity provides Density(
                    density = baseDensity.density,
                    fontScale = 1f
                )
            ) {
                Surface(
                    modifier = Modifier
                        .background(Color.White)
                        .fillMaxSize(),
                    color = Color.White
                ) {

                // Kept across recompositions by remember; its authState flow is what moves the
                // screen out of sign-in.
                val authViewModel: AuthViewModel = remember { AuthViewModel() }

                val authState by authViewModel.authState.collectAsState()

                // Holds one of "AUTH", "CHECKING_LICENSE", "PAYWALL" or "UNLOCKED"; any value
                // other than the last three shows the sign-in screen.
                var appState by remember { mutableStateOf("AUTH") }

                var licenseMessage by remember { mutableStateOf("") }

                // Filled from the license check and passed on to the shell when unlocked.
                var daysLeft by remember { mutableStateOf(0) }

                val context = LocalContext.current

                val licenseManager = remember { LicenseManager(context) }

                val auth = remember { FirebaseAuth.getInstance() }

                // Runs during composition and only moves out of "AUTH", so later recompositions
                // with the same auth state do not restart the license check after the app has
                // reached the paywall or unlocked.
                if (authState is AuthViewModel.AuthState.NavigateToMpin && appState == "AUTH") {
                    appState = "CHECKING_LICENSE"
                }

                when (appState) {

                    "CHECKING_LICENSE" -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                color = Color(0xFF00796B)
                            )
                        }

                        // Check the license and route to the app or the paywall.
                        LaunchedEffect(Unit) {
                            // The effect starts each time this branch enters composition, so
                            // setting appState back to "CHECKING_LICENSE" from the paywall runs a
                            // fresh check.
                            val resumeState = licenseManager.checkLicense()
                            licenseMessage = resumeState.message
                            daysLeft = resumeState.daysLeft
                            // For example, status "SUBSCRIBED" gives "UNLOCKED"; any other status,
                            // including one this list does not know, gives "PAYWALL" with the
                            // check's message shown there.
                            appState = if (
                                resumeState.status == "TRIAL_ACTIVE" ||
                                resumeState.status == "PAID_LIFETIME" ||
                                resumeState.status == "SUBSCRIBED"
                            ) {
                                "UNLOCKED"
                            } else {
                                "PAYWALL"
                            }
                        }
                    }

                    "PAYWALL" -> {
                        PaywallScreen(
                            message = licenseMessage,

                            onPayNow = {
                                licenseMessage = "Preparing secure payment..."
                                val currentUser = auth.currentUser
                                if (currentUser != null) {
                                    // When no user is signed in, nothing beyond the "Preparing"
                                    // message happens.
                                    val functions = FirebaseFunctions.getInstance()
                                    functions.getHttpsCallable("createRazorpayOrder").call(emptyMap<String, Any>())
                                        .addOnSuccessListener { result ->
                                            val data = result.data as? Map<String, Any>
                                            // If the result is not a map, or orderId is missing or
                                            // not a string, this yields an empty string and the
                                            // else branch below shows the retry message.
                                            val orderId = data?.get("orderId") as? String ?: ""
                                            if (orderId.isNotBlank()) {
                                                // Both callbacks are replaced on every pay attempt,
                                                // so each checkout result is matched to the order id
                                                // from the latest attempt.
                                                onPaymentSuccess = { paymentId ->
                                                    licenseMessage = "Verifying payment securely..."
                                                    val verifyCallable = FirebaseFunctions.getInstance().getHttpsCallable("verifyRazorpayPayment")
                                                    val verifyData = mapOf(
                                                        "paymentId" to paymentId,
                                                        "orderId" to orderId
                                                    )
                                                    verifyCallable.call(verifyData).addOnSuccessListener {
                                                        licenseMessage = "Payment Verified! Unlocking app..."
                                                        // Goes back through the license check instead of
                                                        // unlocking at once, so the screen follows the
                                                        // license state the server now reports.
                                                        appState = "CHECKING_LICENSE"
                                                    }.addOnFailureListener { e ->
                                                        licenseMessage = "Verification failed: ${e.message}"
                                                    }
                                                }
                                                onPaymentError = { errorMsg ->
                                                    licenseMessage = errorMsg
                                                }
                                                // Called only after both callbacks are stored,
                                                // because checkout results arrive through them.
                                                startRazorpayPayment(orderId)
                                            } else {
                                                // No checkout is opened and the stored callbacks
                                                // stay as they were.
                                                licenseMessage = "Could not start payment. Please try again."
                                            }
                                        }
                                        .addOnFailureListener { e ->
                                            licenseMessage = "Payment setup failed: ${e.message}"
                                        }
                                }
                            },

                            onExit = {
                                finishAffinity()
                            },

                            onRetry = {
                                appState = "CHECKING_LICENSE"
                            }
                        )
                    }

                    "UNLOCKED" -> {
                        // finishAffinity closes this activity together with those below it in the
                        // same task.
                        AppShell(
                            currentLicenseDaysLeft = daysLeft,
                            onExitApp = { finishAffinity() }
                        )
                    }

                    else -> {
                        AuthScreen(
                            viewModel = authViewModel,
                            onLoginSuccess = {
                                // Flow handled by AuthState
                            }
                        )
                    }
                }
                }
            }
        }
    }

    /**
     * Builds the checkout options around the server-made order id and opens Razorpay over this
     * activity; the outcome arrives later through onPaymentSuccess or onPaymentError, not as a
     * return value.
     */
    private fun startRazorpayPayment(orderId: String) {
        val activity = this
        val co = Checkout()
        co.setKeyID("YOUR_RAZORPAY_KEY_ID")

        try {
            val options = JSONObject()
            options.put("name", "PhyzioFlow")
            options.put("description", "PhyzioFlow Lifetime License")
            options.put("currency", "INR")
            // Passing the order id ties the payment to the order that verifyRazorpayPayment later
            // checks.
            options.put("order_id", orderId)
            options.put("theme", JSONObject().put("color", "#00796B"))
            co.open(activity, options)
        } catch (e: Exception) {
            // An exception here means checkout never opened, so the user sees the same kind of
            // message as a failed payment.
            Log.e("RazorpayError", "Error starting payment: ${e.message}")
            onPaymentError?.invoke("Unable to start payment. Please try again.")
        }
    }

    /**
     * Razorpay calls this on the activity that opened checkout; it hands the payment id to the
     * callback stored by the last pay attempt.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?) {
        Log.d("RazorpaySuccess", "Payment ID: $razorpayPaymentId")
        runOnUiThread {
            // A null payment id is sent as an empty string, and the verify callable decides
            // whether it is accepted.
            onPaymentSuccess?.invoke(razorpayPaymentId ?: "")
        }
    }

    /**
     * Turns the library's code into a short message; the raw response is only logged.
     */
    override fun onPaymentError(code: Int, response: String?) {
        Log.e("RazorpayError", "Code: $code, Response: $response")
        runOnUiThread {
            // Code 0 means the user cancelled the checkout.
            val friendlyMsg = when(code) {
                0 -> "Payment cancelled by user."
                else -> "Payment failed. Please try again."
            }
            // The message replaces licenseMessage, which the paywall shows in place of its
            // previous text.
            onPaymentError?.invoke(friendlyMsg)
        }
    }
}
