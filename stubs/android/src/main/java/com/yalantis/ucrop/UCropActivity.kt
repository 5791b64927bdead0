/*
 * Stand-in for uCrop's crop screen (see UCrop): it shows nothing and asks nothing. It decodes the
 * source (through the ContentResolver), crops it centred to the aspect ratio, scales it down to fit
 * the max result size, writes it to the destination and finishes with RESULT_OK and the output Uri,
 * or with UCrop.RESULT_ERROR and the error.
 */
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlin.math.min
import kotlin.math.roundToInt

class UCropActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, crop()))
        } catch (e: Exception) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }

    @Suppress("DEPRECATION")
    private fun crop(): Uri {
        val source: Uri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI) ?: throw IOException("no source")
        val destination: Uri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI) ?: throw IOException("no output")
        val image = contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("can't decode $source")

        var width = image.width
        var height = image.height
        val ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0f)
        val ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 0f)
        if (ratioX > 0 && ratioY > 0) {
            // The widest (or tallest) centred part of the image that has the ratio.
            if (width * ratioY > height * ratioX) width = (height * ratioX / ratioY).roundToInt().coerceIn(1, width)
            else height = (width * ratioY / ratioX).roundToInt().coerceIn(1, height)
        }
        val maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0)
        val maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0)
        val scale = if (maxWidth <= 0 || maxHeight <= 0) 1f
            else min(1f, min(maxWidth.toFloat() / width, maxHeight.toFloat() / height))
        val cropped = Bitmap.createBitmap(image, (image.width - width) / 2, (image.height - height) / 2,
            width, height, Matrix().apply { setScale(scale, scale) }, true)

        val format = Bitmap.CompressFormat.valueOf(intent.getStringExtra(UCrop.EXTRA_FORMAT) ?: "JPEG")
        open(destination).use { if (!cropped.compress(format, 90, it)) throw IOException("can't write $destination") }
        return destination
    }

    /** A file: Uri is written directly (the resolver can't open one for writing under Robolectric). */
    private fun open(uri: Uri): OutputStream =
        if (uri.scheme == "file") FileOutputStream(File(uri.path!!))
        else contentResolver.openOutputStream(uri) ?: throw IOException("can't open $uri")
}
