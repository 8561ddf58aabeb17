/*
 * Stores a deletion password as a salted SHA-256 hex digest in private shared preferences;
 * setPassword writes the digest, isSet reports whether one exists, and verify rehashes the input
 * the same way and compares.
 */
package com.dalverex.ivtoxy.security

import android.content.Context
import java.security.MessageDigest

object DeletionPasswordManager {

    private const val PREFS = "physioflow_security"
    private const val KEY = "deletion_password_hash"
    private const val SALT = "SALT_PLACEHOLDER"

    private fun sha256(input: String): String {
        val bytes = MessageDigest.getInstance("SHA-256")
            .digest(input.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, giving 64 characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    fun isSet(context: Context): Boolean {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A stored blank string counts as unset.
        return !sp.getString(KEY, null).isNullOrBlank()
    }

    fun setPassword(context: Context, password: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, sha256(password + SALT))
            .apply()
    }

    fun verify(context: Context, password: String): Boolean {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // With no stored hash, every password is rejected.
        val saved = sp.getString(KEY, null) ?: return false
        return saved == sha256(password + SALT)
    }
}
