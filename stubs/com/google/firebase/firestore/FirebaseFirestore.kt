/*
 * STAND-IN for Cloud Firestore (com.google.firebase:firebase-firestore), which is not served to
 * this build. Here it plays the licence server, and it always refuses: every read and write
 * (document get, set, update and a batch commit) fails with the same exception, so
 * LicenseManager.checkLicense always ends in "BLOCKED" and the app stops at the paywall. Only the
 * members LicenseManager calls are here; tasks are real play-services Tasks, so
 * kotlinx.coroutines.tasks.await works on them.
 */
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {

    fun collection(collectionPath: String): CollectionReference = CollectionReference(collectionPath)

    fun batch(): WriteBatch = WriteBatch()

    companion object {
        private val service by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = service

        /** Every request is answered with this refusal; no key, setting or date changes it. */
        internal fun <T> refuse(path: String): Task<T> =
            Tasks.forException(IllegalStateException("PERMISSION_DENIED: the licence server refused access to $path"))
    }
}

/** STAND-IN for com.google.firebase.firestore.CollectionReference. */
class CollectionReference internal constructor(val path: String) {
    fun document(documentPath: String): DocumentReference = DocumentReference("$path/$documentPath")
}

/** STAND-IN for com.google.firebase.firestore.DocumentReference: each call is refused. */
class DocumentReference internal constructor(val path: String) {
    fun get(): Task<DocumentSnapshot> = FirebaseFirestore.refuse(path)

    fun set(data: Any): Task<Void> = FirebaseFirestore.refuse(path)

    fun update(field: String, value: Any?): Task<Void> = FirebaseFirestore.refuse(path)
}

/** STAND-IN for com.google.firebase.firestore.WriteBatch: collects writes; its commit is refused. */
class WriteBatch internal constructor() {
    private val paths = mutableListOf<String>()

    fun set(documentRef: DocumentReference, data: Any): WriteBatch {
        paths += documentRef.path
        return this
    }

    fun commit(): Task<Void> = FirebaseFirestore.refuse(paths.joinToString())
}

/**
 * STAND-IN for com.google.firebase.firestore.DocumentSnapshot: a document's fields, or null when
 * the document does not exist. The refusing server never hands one out.
 */
class DocumentSnapshot internal constructor(private val data: Map<String, Any?>?) {
    fun exists(): Boolean = data != null

    fun getString(field: String): String? = data?.get(field) as? String

    fun getLong(field: String): Long? = (data?.get(field) as? Number)?.toLong()
}
