/*
 * Stand-in for uCrop (an image-crop library; the served version doesn't resolve): only the members
 * that the app calls. start() opens UCropActivity, which crops at once, with no user interaction:
 * centred to the aspect ratio (if one is given), scaled down to the max result size.
 * The app's manifest must declare com.yalantis.ucrop.UCropActivity.
 */
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

class UCrop private constructor(private val source: Uri, private val destination: Uri) {
    private var aspectX = 0f
    private var aspectY = 0f
    private var maxWidth = 0
    private var maxHeight = 0
    private var options = Options()

    fun withAspectRatio(x: Float, y: Float): UCrop = apply { aspectX = x; aspectY = y }

    fun withMaxResultSize(width: Int, height: Int): UCrop = apply { maxWidth = width; maxHeight = height }

    fun withOptions(options: Options): UCrop = apply { this.options = options }

    /** Starts UCropActivity for result with [REQUEST_CROP]. */
    fun start(activity: Activity) {
        val intent = Intent(activity, UCropActivity::class.java)
            .putExtra(EXTRA_INPUT_URI, source)
            .putExtra(EXTRA_OUTPUT_URI, destination)
            .putExtra(EXTRA_ASPECT_X, aspectX)
            .putExtra(EXTRA_ASPECT_Y, aspectY)
            .putExtra(EXTRA_MAX_WIDTH, maxWidth)
            .putExtra(EXTRA_MAX_HEIGHT, maxHeight)
            .putExtra(EXTRA_FORMAT, options.format.name)
        activity.startActivityForResult(intent, REQUEST_CROP)
    }

    class Options {
        internal var format = Bitmap.CompressFormat.JPEG

        fun setCompressionFormat(format: Bitmap.CompressFormat) {
            this.format = format
        }

        /** No controls are shown here. */
        fun setHideBottomControls(hide: Boolean) {}

        /** Nobody drags the frame here: without an aspect ratio the whole image is kept. */
        fun setFreeStyleCropEnabled(enabled: Boolean) {}
    }

    companion object {
        const val REQUEST_CROP = 69
        const val RESULT_ERROR = 96

        internal const val EXTRA_INPUT_URI = "com.yalantis.ucrop.source"
        internal const val EXTRA_OUTPUT_URI = "com.yalantis.ucrop.output"
        internal const val EXTRA_ERROR = "com.yalantis.ucrop.error"
        internal const val EXTRA_ASPECT_X = "com.yalantis.ucrop.aspectX"
        internal const val EXTRA_ASPECT_Y = "com.yalantis.ucrop.aspectY"
        internal const val EXTRA_MAX_WIDTH = "com.yalantis.ucrop.maxWidth"
        internal const val EXTRA_MAX_HEIGHT = "com.yalantis.ucrop.maxHeight"
        internal const val EXTRA_FORMAT = "com.yalantis.ucrop.format"

        fun of(source: Uri, destination: Uri): UCrop = UCrop(source, destination)

        /** The cropped image's Uri from a RESULT_OK result. */
        @Suppress("DEPRECATION")
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)

        /** The failure from a RESULT_ERROR result. */
        @Suppress("DEPRECATION")
        fun getError(result: Intent): Throwable? = result.getSerializableExtra(EXTRA_ERROR) as Throwable?
    }
}
