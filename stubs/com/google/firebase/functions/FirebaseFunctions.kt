/*
 * STAND-IN for Cloud Functions for Firebase (com.google.firebase:firebase-functions), which is
 * not served to this build. Here it plays the billing service, and it answers unpaid: it opens no
 * order (the answer to createRazorpayOrder carries no orderId) and verifies no payment (every other
 * call, verifyRazorpayPayment included, fails). Only the members MainActivity calls are here;
 * tasks are real play-services Tasks.
 */
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFunctions private constructor() {

    fun getHttpsCallable(name: String): HttpsCallableReference = HttpsCallableReference(name)

    companion object {
        private val service by lazy { FirebaseFunctions() }

        @JvmStatic
        fun getInstance(): FirebaseFunctions = service
    }
}

/** STAND-IN for com.google.firebase.functions.HttpsCallableReference: one named billing call. */
class HttpsCallableReference internal constructor(private val name: String) {
    fun call(data: Any?): Task<HttpsCallableResult> =
        if (name == "createRazorpayOrder") {
            // No order is opened: the answer says unpaid and holds no orderId.
            Tasks.forResult(HttpsCallableResult(mapOf("status" to "UNPAID")))
        } else {
            Tasks.forException(IllegalStateException("$name: no payment was made"))
        }
}

/** STAND-IN for com.google.firebase.functions.HttpsCallableResult: the function's answer. */
class HttpsCallableResult internal constructor(val data: Any?)
