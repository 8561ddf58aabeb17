/*
 * STAND-IN for com.razorpay.Checkout (com.razorpay:checkout on Maven Central is an empty wrapper:
 * its classes are not served to this build). A plain billing stand-in with no payment page: open
 * never takes a payment, it reports a failed payment to the opening activity's
 * PaymentResultListener. Only the members MainActivity calls are here.
 */
package com.razorpay

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import org.json.JSONObject

class Checkout {

    private var keyId: String? = null

    fun setKeyID(keyId: String) {
        this.keyId = keyId
    }

    /**
     * Reports on the main thread, as Razorpay does once its page closes: no payment is made,
     * whatever the key or options.
     */
    fun open(activity: Activity, options: JSONObject) {
        val listener = activity as? PaymentResultListener
        Log.d(TAG, "No payment page in this build (key $keyId, order ${options.optString("order_id")})")
        Handler(Looper.getMainLooper()).post {
            listener?.onPaymentError(NETWORK_ERROR, "{\"error\":{\"description\":\"No payment gateway in this build\"}}")
        }
    }

    companion object {
        private const val TAG = "Checkout"
        // Razorpay's code for a payment that could not reach its servers.
        private const val NETWORK_ERROR = 2

        /** Razorpay loads its payment page here; the stand-in has no page to load. */
        @JvmStatic
        fun preload(context: Context) {
            Log.d(TAG, "preload: no payment page to load for ${context.packageName}")
        }
    }
}
