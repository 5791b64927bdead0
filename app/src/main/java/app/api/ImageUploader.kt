/*
 * Uploads image bytes to Firebase Storage and deletes objects from it, choosing a folder from the
 * image type and the thumbnail flag. uploadImage compresses a bitmap to JPEG. For every type but
 * ARTIST_BANNER, it uploads a square thumbnail first. When that succeeds, ThumbUploadCallback
 * starts the full-size upload and OrgUploadCallback passes its result on. Banners take a single
 * upload through BannerUploadCallback. Storage listeners report back by calling the ApiCallback's
 * three-argument onResponse directly, so the caller ends with a single Boolean.
 */
package app.api

import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import app.constants.AppConstants
import app.util2.StringUtil
import com.dalnolin.mmt.application.Keys
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.UploadTask
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream

class ImageUploader {
    enum class ImageType {
        BOARD,
        PROFILE,
        ARTIST,
        ARTIST_BANNER;
    }

    /**
     * The body is always null, and the exception's localized message becomes the message.
     */
    private fun onUploadFailure(callback: ApiCallback<*>, exception: Exception) {
        callback.onResponse(false, null, exception.localizedMessage)
    }

    private fun onUploadSuccess(
        callback: ApiCallback<*>,
        taskSnapshot: UploadTask.TaskSnapshot
    ) {
        callback.onResponse(true, null, null)
    }

    private fun onUploadCanceled(callback: ApiCallback<*>) {
        callback.onResponse(true, null, null)
    }

    private fun uploadBytes(
        key: String,
        path: String,
        ctype: String,
        bytes: ByteArray,
        callback: ApiCallback<*>
    ) {
        // Each upload and delete looks up the storage instance by Keys.getStorage() again, as the
        // class holds no state.
        val storage: FirebaseStorage = FirebaseStorage.getInstance(Keys.getStorage())
        val storageRef = storage.getReference()
        val metadata =
            StorageMetadata.Builder()
                .setContentType(ctype)
                .build()

        // For example, key "abc" with path "profile/thumb" gives "profile/thumb/abc". The
        // thumbnail and the original share the key and differ only by folder.
        val file_key = "${path}/${key}"

        val fileRef = storageRef.child(file_key)
        val task = fileRef.putBytes(bytes, metadata)
        task.addOnFailureListener(OnFailureListener { exception ->
            onUploadFailure(callback, exception)
        }).addOnSuccessListener(OnSuccessListener {taskSnapshot ->
            onUploadSuccess(callback, taskSnapshot)
        }).addOnCanceledListener(OnCanceledListener {
            onUploadCanceled(callback)
        })
    }

    /**
     * No listener is attached, so the delete's outcome is never reported.
     */
    fun delete(id: String, bucket: String) {
        val storage: FirebaseStorage = FirebaseStorage.getInstance(Keys.getStorage())
        val storageRef = storage.getReference()
        storageRef.child("${bucket}/${id}").delete()
    }

    /**
     * For example, room "r1" and rid "x9" delete "image/r1/x9".
     */
    fun delete_image(room_id: String, rid: String) {
        // skip empty and all-zero ids
        if (StringUtil.isNotEmpty(rid) && rid != "000000000000000000000000") {
            delete(rid, "image/${room_id}")
        }
    }

    /**
     * ARTIST_BANNER has a single folder and ignores isThumb. Every type is uploaded with content
     * type "image/jpg".
     */
    fun put_image(type: ImageType, isThumb: Boolean, rid: String, byteArray: ByteArray, callresponse: ApiCallback<*>) {
        when (type) {
            ImageType.BOARD -> {
                uploadBytes(rid, if (isThumb) "contents/board/thumb" else  "contents/board/org", "image/jpg", byteArray, callresponse)
            }
            ImageType.PROFILE -> {
                uploadBytes(rid, if (isThumb) "profile/thumb" else  "profile/org", "image/jpg", byteArray, callresponse)
            }
            ImageType.ARTIST -> {
                uploadBytes(rid, if (isThumb) "contents/artist/thumb" else  "contents/artist/org", "image/jpg", byteArray, callresponse)
            }
            ImageType.ARTIST_BANNER -> {
                uploadBytes(rid, "contents/artist_banner", "image/jpg", byteArray, callresponse)
            }
            else -> {}
        }
    }

    /**
     * Called once the thumbnail upload ends. On success it uploads the full-size bytes under the
     * same id and type. On failure it reports false and the original is not uploaded.
     */
    class ThumbUploadCallback(
        private val context: Context,
        private val type: ImageType,
        private val id: String,
        private val org: ByteArrayOutputStream,
        private val callback: ((Boolean) -> (Unit))?
    ) : ApiCallback<ResponseBody>(context, true) {
        override fun onResponse(success: Boolean, body: ResponseBody?,  msg: String?) {
            if(success){
                // The original was compressed into org before the thumbnail upload began, and it
                // is only read here.
                ImageUploader().put_image(type, false, id, org.toByteArray(), OrgUploadCallback(context, callback))
            } else {
                callback?.invoke(false)
            }
        }

        class OrgUploadCallback(
            private val context: Context,
            private val callback: ((Boolean) -> (Unit))?
        ) : ApiCallback<ResponseBody>(context, true) {
            /**
             * The original upload's result is the final outcome passed to the caller.
             */
            override fun onResponse(success: Boolean, body: ResponseBody?,  msg: String?) {
                callback?.invoke(success)
            }
        }
    }

    class BannerUploadCallback(
        private val context: Context,
        private val callback: ((Boolean) -> (Unit))?
    ) : ApiCallback<ResponseBody>(context, true) {
        override fun onResponse(success: Boolean, body: ResponseBody?,  msg: String?) {
            callback?.invoke(success)
        }
    }

    /**
     * A null id or a null bitmap makes the callback get false at once, with no upload. The
     * callback may be null.
     */
    fun uploadImage(context: Context, type: ImageType, bitmap: Bitmap?, id: String?, callback: ((Boolean) -> (Unit))? = null) {
        if(id != null) {
            val name = id
            val bos_thumb = ByteArrayOutputStream()
            val bos_org = ByteArrayOutputStream()
            // Compressed at quality 100 before the type check, so both branches upload these
            // bytes.
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bos_org)
            var isUpload = false
            bitmap?.let {
                // the thumbnail goes up first, the original follows once it succeeded
                if (type != ImageType.ARTIST_BANNER) {
                    // The thumbnail is centred and cropped to a square whose sides are both
                    // SIZE_MAX_BOARD_THUMBNAIL_WIDTH.
                    ThumbnailUtils.extractThumbnail(
                        bitmap,
                        AppConstants.SIZE_MAX_BOARD_THUMBNAIL_WIDTH,
                        AppConstants.SIZE_MAX_BOARD_THUMBNAIL_WIDTH
                    )?.compress(Bitmap.CompressFormat.JPEG, 100, bos_thumb)
                    ImageUploader().put_image(
                        type,
                        true,
                        name,
                        bos_thumb.toByteArray(),
                        ThumbUploadCallback(context, type, name, bos_org, callback)
                    )
                } else {
                    ImageUploader().put_image(
                        type, false, name, bos_org.toByteArray(), BannerUploadCallback(
                            context, callback
                        )
                    )
                }
                // Set only when the bitmap is non-null. The upload chain then owns the callback,
                // and the next line must not call it.
                isUpload = true
            }
            if(!isUpload) callback?.invoke(false)
        } else callback?.invoke(false)
    }

}
