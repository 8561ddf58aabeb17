/*
 * STAND-IN for Firebase Authentication (com.google.firebase:firebase-auth), which is not served
 * to this build. It is a local sign-in service: any non-blank e-mail and password signs in, and the
 * signed-in user is kept for the rest of the process. Only the members the app calls are here:
 * getInstance, currentUser (with uid) and signInWithEmailAndPassword, which answers with a real
 * play-services Task so kotlinx.coroutines.tasks.await works on it.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {

    /** The user signed in last in this process, or null before any sign-in. */
    var currentUser: FirebaseUser? = null
        private set

    /**
     * Signs in locally: a blank e-mail or password fails as Firebase does, anything else succeeds.
     * The same e-mail always gets the same uid, so a later sign-in finds the same account.
     */
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email.isBlank() || password.isBlank()) {
            return Tasks.forException(IllegalArgumentException("Given String is empty or null"))
        }
        val user = FirebaseUser(UUID.nameUUIDFromBytes(email.lowercase().toByteArray()).toString())
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private val service by lazy { FirebaseAuth() }

        /** One sign-in service per process, as Firebase keeps one per app. */
        @JvmStatic
        fun getInstance(): FirebaseAuth = service
    }
}

/** STAND-IN for com.google.firebase.auth.FirebaseUser: the signed-in account's id. */
class FirebaseUser(val uid: String)

/** STAND-IN for com.google.firebase.auth.AuthResult: the user a sign-in produced. */
class AuthResult(val user: FirebaseUser?)
