/* Stand-in for Firebase Storage (see FirebaseStorage): an upload's content type. */
package com.google.firebase.storage

class StorageMetadata private constructor(internal val contentType: String?) {
    class Builder {
        private var contentType: String? = null

        fun setContentType(contentType: String?): Builder = apply { this.contentType = contentType }

        fun build(): StorageMetadata = StorageMetadata(contentType)
    }
}
