/*
 * Stand-in for Firebase Storage (see FirebaseStorage): an object at <storage URL>/<path>, which
 * putBytes POSTs and delete DELETEs, with OkHttp off the main thread.
 */
package com.google.firebase.storage

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

class StorageReference internal constructor(private val root: String, private val path: String) {
    private val url get() = "$root/$path"

    fun child(pathString: String): StorageReference =
        StorageReference(root, listOf(path, pathString.trim('/')).filter { it.isNotEmpty() }.joinToString("/"))

    /** Uploads [bytes] with the metadata's content type; the task reports HTTP 2xx as success. */
    fun putBytes(bytes: ByteArray, metadata: StorageMetadata): UploadTask {
        val task = UploadTask()
        send(Request.Builder().url(url).post(bytes.toRequestBody(metadata.contentType?.toMediaTypeOrNull())).build(), task)
        return task
    }

    /** Deletes the object; nothing reports the outcome. */
    fun delete() {
        send(Request.Builder().url(url).delete().build(), null)
    }

    private fun send(request: Request, task: UploadTask?) {
        FirebaseStorage.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                task?.finish(e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    task?.finish(if (it.isSuccessful) null else IOException("HTTP ${it.code} from $url"))
                }
            }
        })
    }
}
