/*
 * Stand-in for Firebase Storage (see FirebaseStorage): a running upload. Its listeners are called
 * on the main thread when the server has answered, also those added after that. Nothing cancels an
 * upload here, so canceled listeners are never called.
 */
package com.google.firebase.storage

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

class UploadTask internal constructor() {
    /** The state of a finished upload. */
    class TaskSnapshot internal constructor()

    private val main = Handler(Looper.getMainLooper())
    private val successListeners = mutableListOf<OnSuccessListener<in TaskSnapshot>>()
    private val failureListeners = mutableListOf<OnFailureListener>()
    private var done = false
    private var error: Exception? = null

    fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>): UploadTask = apply {
        main.post { successListeners += listener; if (done) report() }
    }

    fun addOnFailureListener(listener: OnFailureListener): UploadTask = apply {
        main.post { failureListeners += listener; if (done) report() }
    }

    fun addOnCanceledListener(listener: OnCanceledListener): UploadTask = this

    /** Called from any thread once the server answered; [error] is null on success. */
    internal fun finish(error: Exception?) {
        main.post { this.error = error; done = true; report() }
    }

    /** On the main thread: calls, once, each listener that fits the outcome. */
    private fun report() {
        val failure = error
        if (failure == null) successListeners.forEach { it.onSuccess(TaskSnapshot()) }
        else failureListeners.forEach { it.onFailure(failure) }
        successListeners.clear()
        failureListeners.clear()
    }
}
