/*
 * Lets an activity get a cropped image from the camera or the gallery and passes the cropped
 * file's path to a ResultListener. openCarmera or openGallery starts the picker activity, and the
 * host activity must forward its onActivityResult calls here. onActivityResult sends the picked
 * image to cropImage, which launches UCrop, and the crop result returns through onActivityResult
 * to end at mListener. tempFile is the state shared across these steps: the camera writes into it,
 * the crop writes its output into it, and a crop error deletes it. banner, freeSize and maxSize
 * choose the crop shape and size.
 */
package app.util2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import app.constants.AppConstants
import app.common.ImageStorageHelper
import app.constants.RequestCodes
import app.dialog.ToastManager
import com.dalnolin.mmt.R
import com.yalantis.ucrop.UCrop
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class ImagePicker(var mContext: AppCompatActivity,
                  var freeSize: Boolean = false,
                  val mListener: ResultListener,
                  var maxSize: Int = AppConstants.SIZE_MAX_PROFILE_IMAGE_WIDTH,
                  var banner: Boolean = false
) {

    /**
     * Stays null until a file is created. After that cropImage reuses it, so a camera photo is
     * cropped back into the same file it was taken into.
     */
    var tempFile: File? = null

    @Throws(IOException::class)
    fun createImageFile(): File {
        // createTempFile adds random digits after the prefix, so two files made in the same
        // second, both starting img_140509_ at 14:05:09, still get distinct names.
        val timeStamp = SimpleDateFormat("HHmmss").format(Date())
        val imageFileName = "img_" + timeStamp + "_"
        val file = File.createTempFile(imageFileName, ".jpg", ImageStorageHelper.getImagesPath(mContext))
        DebugLog("createImageFile : " + file.getAbsolutePath())
        return file;
    }

    /**
     * uri must be non-null, since every branch force-unwraps it. If no temp file can be created, a
     * toast is shown and no crop starts.
     */
    fun cropImage(uri: Uri?) {
        if (tempFile == null) {
            try {
                tempFile = createImageFile()
            } catch (e: IOException) {
                ToastManager.show(mContext, mContext.getString(R.string.error_load_failed) + " : 01", Gravity.CENTER, Toast.LENGTH_SHORT)
                e.printStackTrace()
                return
            }
        }
        val destinationUri = Uri.fromFile(tempFile)
        val size = maxSize
        val options = UCrop.Options()
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        options.setHideBottomControls(true)
        // banner takes priority over freeSize, and a banner crop is fixed at 4:1. Otherwise
        // freeSize chooses free-form cropping, and without it the crop is a 1:1 square. Every
        // variant caps the output at maxSize by maxSize pixels.
        if (banner) {
            UCrop.of(uri!!, destinationUri)
                    .withOptions(options)
                    .withAspectRatio(4f, 1f)
                    .withMaxResultSize(size, size)
                    .start(mContext)
        } else {
            options.setFreeStyleCropEnabled(freeSize)
            if (freeSize) {
                UCrop.of(uri!!, destinationUri)
                        .withOptions(options)
                        .withMaxResultSize(size, size)
                        .start(mContext)
            } else {
                UCrop.of(uri!!, destinationUri)
                        .withOptions(options)
                        .withAspectRatio(1f, 1f)
                        .withMaxResultSize(size, size)
                        .start(mContext)
            }
        }
    }

    /**
     * Only RESULT_OK moves a flow forward, so a cancelled pick or crop ends silently without
     * calling the listener.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A failed crop comes back under REQUEST_CROP with the result code RESULT_ERROR.
        when (if (resultCode == UCrop.RESULT_ERROR) resultCode else requestCode) {
            RequestCodes.REQUEST_ALBUMS -> { // 앨범 사진을 반환 받음
                if (resultCode == Activity.RESULT_OK) {
                    cropImage(if (data != null) data.data else null)
                }
            }
            RequestCodes.REQUEST_CARMERA -> { // 카메라 사진을 반환 받음
                if (resultCode == Activity.RESULT_OK) {
                    // The camera was told to write into tempFile, so that file is the crop source.
                    cropImage(Uri.fromFile(tempFile))
                }
            }
            UCrop.REQUEST_CROP -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val resultUri = UCrop.getOutput(data)
                    if (resultUri != null) {
                        // toFile needs a file-scheme URI, which holds here because the crop
                        // destination was built with Uri.fromFile.
                        val imagePath = resultUri.toFile()
                        mListener.OnResult(true, imagePath.toString())
                    }
                }
            }
            UCrop.RESULT_ERROR -> {
                if (data != null) {
                    val cropError = UCrop.getError(data)
                    ToastManager.show(mContext, cropError?.localizedMessage, Gravity.CENTER, Toast.LENGTH_SHORT)
                    // tempFile is cleared only when the delete succeeds, so a file that cannot be
                    // deleted stays as the next crop target.
                    if (tempFile != null && tempFile!!.exists()) {
                        if (tempFile!!.delete()) {
                            tempFile = null
                        }
                    }
                }
                // Reports failure even when data is null, so the listener hears about every crop
                // error.
                mListener.OnResult(false, null)
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun openCarmera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            tempFile = createImageFile()
        } catch (e: IOException) {
            ToastManager.show(mContext, mContext.getString(R.string.error_image_load_default), Gravity.CENTER, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
            return
        }

        if (tempFile != null) {
            // From Android N, passing a file URI to another app throws FileUriExposedException, so
            // the camera gets a FileProvider content URI instead. Older versions take the plain
            // file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val photoURI = FileProvider.getUriForFile(mContext, "com.dalnolin.mmt.provider", tempFile!!)

                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

                mContext.startActivityForResult(intent, RequestCodes.REQUEST_CARMERA)
            } else {
                val photoUri = Uri.fromFile(tempFile)
                DebugLog("takePhoto photoUri : $photoUri")
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                mContext.startActivityForResult(intent, RequestCodes.REQUEST_CARMERA)
            }
        }
    }

    fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK)
        // Asks for an item of the image directory type, and the chosen image arrives as the result
        // Intent's data URI.
        intent.type = "vnd.android.cursor.dir/image"
        mContext.startActivityForResult(intent, RequestCodes.REQUEST_ALBUMS)
    }

    /**
     * value is true with the cropped file's path on success, and false with null on a crop error.
     */
    interface ResultListener {
        fun OnResult(value: Boolean, path: String?)
    }
}
