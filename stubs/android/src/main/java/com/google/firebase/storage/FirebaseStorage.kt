/*
 * Stand-in for Firebase Storage (not served): only the members that the app calls. It keeps no
 * files itself: getInstance(url) takes a folder URL of the project's stand-in server (the setting
 * mmt.storage), and a reference's object lives at that URL plus its path.
 */
package com.google.firebase.storage

import okhttp3.OkHttpClient

class FirebaseStorage private constructor(private val url: String) {
    /** The root reference: its children live at the storage URL plus their path. */
    fun getReference(): StorageReference = StorageReference(url.trimEnd('/'), "")

    companion object {
        internal val client = OkHttpClient()

        fun getInstance(url: String): FirebaseStorage = FirebaseStorage(url)
    }
}
