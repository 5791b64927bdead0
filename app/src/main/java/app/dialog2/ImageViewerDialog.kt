/*
 * Shows a full-screen viewer dialog for an image URL and lets the user save what it displays to
 * the gallery. open installs ImageViewerDialogCallback on the dialog_viewer layout. When that view
 * is created, it starts an uncached Glide load, and ImageViewerLoadListener puts either the
 * fetched image or, on failure, the tapped ImageView's drawable into the viewer. Saving renders
 * the viewer itself to a bitmap through getBitmapFromView, so the file holds what is on screen.
 * Below Android 10 it first needs storage permissions.
 */
package app.dialog2

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import app.base.AnimatedActivity
import app.dialog.DialogManager
import app.dialog.ToastManager
import app.loading.LoadingDialog
import app.permission.PermissionHelper
import app.util.setClickAnimationListener
import app.util2.ImageFileUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomImageViewer
import java.net.HttpURLConnection
import java.net.URL

object ImageViewerDialog {

    /**
     * Get image bitmap from view
     *
     * @param view View
     * @return Bitmap
     */
    fun getBitmapFromView(view: View): Bitmap? {
        // The bitmap takes the view's current size. A view not yet laid out (width or height 0)
        // makes createBitmap throw, and saveImage catches that and shows the failure toast.
        val bitmap: Bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)
        val canvas: Canvas = Canvas(bitmap)

        // Draws the view as it currently appears onto the bitmap, rather than decoding the source
        // image again.
        view.draw(canvas)
        return bitmap
    }

    /**
     * Get image bitmap from URL
     *
     * @param sURL  URL
     * @return Bitmap
     */
    fun getBitmapfromUrl(sURL: String?): Bitmap? {
        // Reads the whole image synchronously on the calling thread, and a null URL returns null
        // at once. Any failure (a malformed URL, a non-HTTP scheme that makes the cast throw, an
        // I/O error) is printed and yields null, and BitmapFactory also returns null for data it
        // cannot decode.
        if (null == sURL) return null

        var bitmap: Bitmap? = null
        try {
            val url = URL(sURL)
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                val inputStream = connection.inputStream
                // use closes the stream, then the finally block disconnects, whether decoding
                // succeeds or throws.
                bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Needs the ImageView to live in an AnimatedActivity; any other context makes the cast throw
     * ClassCastException.
     */
    fun open(iv: ImageView, s1: String?) {
        open(iv.context as AnimatedActivity, iv, s1)
    }

    /**
     * open dialog
     *
     * @param context AnimatedActivity
     * @param iv      ImageView
     * @param url     이미지 URL
     */
    @SuppressLint("CheckResult")
    fun open(context: AnimatedActivity, iv: ImageView, url: String?) {
        // The cancel label is registered as the activity's permission close message before the
        // dialog appears, and onDownloadClick sets it again right before asking for permissions.
        context.setPermissionCloseMesssage(context.getString(R.string.cancel))
        DialogManager.show(context, R.layout.dialog_viewer, ImageViewerDialogCallback(context, url, iv))
    }

    class ImageViewerDialogCallback(private val context: AnimatedActivity, private val url: String?,
                                    private val iv: ImageView) : DialogManager.DialogListener {
        override fun onCreatedView(dlg: Dialog) {
            dlg.setCancelable(true)

            val viewer = dlg.findViewById<CustomImageViewer>(R.id.iv_image)
            val btnClose = dlg.findViewById<ImageView>(R.id.btn_close)
            val btnDown = dlg.findViewById<ImageView>(R.id.btn_down)
            // submit loads into a detached target rather than the viewer, so only the listener
            // puts the result on screen. DiskCacheStrategy.NONE skips Glide's disk cache for this
            // load.
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .addListener(ImageViewerLoadListener(context, viewer, iv)).submit()

            btnClose.setClickAnimationListener { view -> closeOnClick(dlg, view) }
            btnDown.setClickAnimationListener { view -> onDownloadClick(context, viewer, view) }
        }

        override fun onDestroyedView(dlg: Dialog) {
        }

        private fun closeOnClick(dlg: Dialog, view: View?) {
            dlg.cancel()
        }

        /**
         * From Android 10 (Q) the image is saved without asking. On older versions it is saved
         * only when grantPermissions returns true for both storage permissions, and otherwise this
         * tap does nothing.
         */
        private fun onDownloadClick(context: AnimatedActivity, viewer: CustomImageViewer, view: View) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImage(context, viewer)
            } else {
                context.setPermissionCloseMesssage(context.getString(R.string.cancel))
                if (PermissionHelper.grantPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , Manifest.permission.READ_EXTERNAL_STORAGE))
                    saveImage(context, viewer)
            }
        }

        private fun saveImage(context: AnimatedActivity, viewer: CustomImageViewer) {
            LoadingDialog.show(context)
            try {
                val bitmap = getBitmapFromView(viewer) ?: return
                ImageFileUtil.saveBitmapFile(context, bitmap)
                // The success toast is posted with runOnUiThread, and showSavedToast also hides
                // the loading dialog shown above.
                context.runOnUiThread {
                    showSavedToast(context)
                }
            } catch (e: Exception) {
                LoadingDialog.hide()
                ToastManager.show(context, context.getString(R.string.error_save_failed))
            }
        }

        private fun showSavedToast(context: AnimatedActivity) {
            LoadingDialog.hide()
            ToastManager.show(context, context.getString(R.string.msg_saved_gallery))
        }

        class ImageViewerLoadListener(private val context: AnimatedActivity, private val viewer: CustomImageViewer,
                                      private val iv: ImageView) : RequestListener<Drawable> {
            /**
             * Because the load uses submit rather than a view target, these callbacks may arrive
             * off the main thread, so view updates are posted with runOnUiThread. On failure the
             * viewer falls back to the drawable already shown in the tapped ImageView, and
             * returning false leaves Glide's own failure handling in place.
             */
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                context.runOnUiThread { resetImageFromView(viewer, iv) }
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?
                                         , dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                if (null != resource) context.runOnUiThread { resetImageFromDrawable(viewer, resource) }
                // Returning true marks the resource as handled, so Glide does not also deliver it
                // to the target.
                return true
            }

            private fun resetImageFromView(viewer: CustomImageViewer, iv: ImageView) {
                viewer.setImageDrawable(iv.drawable)
                // Zoom goes back to 1 whenever a drawable is set, so each image starts unzoomed.
                viewer.zoom = 1f
            }

            private fun resetImageFromDrawable(viewer: CustomImageViewer, resource: Drawable) {
                viewer.setImageDrawable(resource)
                viewer.zoom = 1f
            }
        }
    }
}
