/*
 * STAND-IN for com.razorpay.PaymentResultListener (com.razorpay:checkout, whose classes are not
 * served to this build): the activity that opens checkout implements it to get the result.
 */
package com.razorpay

interface PaymentResultListener {
    fun onPaymentSuccess(razorpayPaymentId: String?)

    fun onPaymentError(code: Int, response: String?)
}
