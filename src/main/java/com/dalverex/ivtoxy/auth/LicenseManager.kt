package com.dalverex.ivtoxy.auth

import android.content.Context
import android.provider.Settings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import java.security.MessageDigest

class LicenseManager(context: Context) {
    private val auth = FirebaseAuth.getInstance()
    private val db = FirebaseFirestore.getInstance()
    
    // Device identity: SHA-256 of Android ID + salt (non-reversible)
    private val deviceSalt = "IVTOXY_LICENSE_SALT_v1"
    private val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "UNKNOWN_DEVICE"
    private val deviceHash by lazy { sha256(androidId + deviceSalt) }

    private fun sha256(input: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }

    suspend fun checkLicense(): LicenseStatus {
        val user = auth.currentUser ?: return LicenseStatus("BLOCKED", "User not logged in.")

        try {
            val deviceRef = db.collection("device_trials").document(deviceHash)
            val deviceSnapshot = deviceRef.get().await()

            val docRef = db.collection("licenses").document(user.uid)
            val snapshot = docRef.get().await()

            if (!snapshot.exists()) {
                // UID has no license document. Check if this device is already bound to a
                // different account.
                if (deviceSnapshot.exists()) {
                    val boundUid = deviceSnapshot.getString("uid")
                    if (boundUid != user.uid) {
                        // Device was already used for trial by another account — block
                        return LicenseStatus(
                            status = "BLOCKED",
                            message = "The free trial has already been used on this device. Please log in with your original account or purchase the app."
                        )
                    } else {
                        // Same UID but no license doc — block as a safety net
                        return LicenseStatus(status = "BLOCKED", message = "License record missing. Please contact support.")
                    }
                }

                // Brand new user AND brand new device — start the trial.
                val currentTime = System.currentTimeMillis()
                val trialEndTime = currentTime + (15L * 24 * 60 * 60 * 1000)

                val newLicense = hashMapOf(
                    "status" to "TRIAL_ACTIVE",
                    "device_id" to androidId,
                    "trial_start_time" to currentTime,
                    "trial_end_time" to trialEndTime,
                    "payment_method" to "NONE"
                )

                val deviceRecord = hashMapOf(
                    "uid" to user.uid,
                    "claimed_at" to currentTime
                )

                // Atomically write both docs so we can't half-claim a device.
                val batch = db.batch()
                batch.set(docRef, newLicense)
                batch.set(deviceRef, deviceRecord)
                try {
                    batch.commit().await()
                } catch (e: Exception) {
                    // A failed commit is treated as the device having been claimed already.
                    return LicenseStatus(
                        status = "BLOCKED",
                        message = "The free trial has already been used on this device."
                    )
                }

                return LicenseStatus(status = "TRIAL_ACTIVE", message = "Trial started. 15 days remaining.", daysLeft = 15)
            } else {
                val status = snapshot.getString("status") ?: "BLOCKED"

                if (status == "TRIAL_ACTIVE") {
                    // If the device was claimed by a different UID, block this user.
                    if (deviceSnapshot.exists()) {
                        val boundUid = deviceSnapshot.getString("uid")
                        if (boundUid != user.uid) {
                            return LicenseStatus(
                                status = "DEVICE_MISMATCH",
                                message = "This account's trial is active on a different device."
                            )
                        }
                    } else {
                        // Backfill: the license doc exists but there's no device_trials record.
                        val legacyDeviceId = snapshot.getString("device_id")
                        if (legacyDeviceId != null && legacyDeviceId != androidId) {
                            return LicenseStatus(
                                status = "DEVICE_MISMATCH",
                                message = "This account's trial is active on a different device."
                            )
                        }
                        // Write the missing device_trials record
                        try {
                            deviceRef.set(hashMapOf(
                                "uid" to user.uid,
                                "claimed_at" to System.currentTimeMillis()
                            )).await()
                        } catch (e: Exception) {
                            // The device record could not be written; treat the device as already used.
                            return LicenseStatus(
                                status = "BLOCKED",
                                message = "The free trial has already been used on this device."
                            )
                        }
                    }

                    val trialEndTime = snapshot.getLong("trial_end_time") ?: 0L
                    val daysLeft = calculateDaysLeft(trialEndTime)

                    return if (daysLeft > 0) {
                        LicenseStatus(status = "TRIAL_ACTIVE", message = "Trial Active.", daysLeft = daysLeft)
                    } else {
                        // Trial expired — update Firestore record
                        docRef.update("status", "TRIAL_EXPIRED").await()
                        LicenseStatus(status = "TRIAL_EXPIRED", message = "Your 15-day trial has expired.")
                    }
                }

                if (status == "TRIAL_EXPIRED") {
                    return LicenseStatus(status = "TRIAL_EXPIRED", message = "Your 15-day trial has expired.")
                }

                // Any other status is valid as long as the account is not locked to another device
                val lockedDeviceId = snapshot.getString("device_id")
                return if (lockedDeviceId != null && lockedDeviceId != androidId) {
                    LicenseStatus(status = "DEVICE_MISMATCH", message = "This account is locked to another device.")
                } else {
                    LicenseStatus(status = status, message = "License valid.", daysLeft = 999)
                }
            }
        } catch (e: Exception) {
            return LicenseStatus(status = "BLOCKED", message = "Firebase Error: ${e.message ?: "Unknown error"}")
        }
    }

    private fun calculateDaysLeft(trialEndTime: Long): Int {
        val currentTime = System.currentTimeMillis()
        if (currentTime >= trialEndTime) return 0
        val diff = trialEndTime - currentTime
        val daysLeft = (diff / (1000 * 60 * 60 * 24)).toInt()
        return daysLeft + 1
    }
}
