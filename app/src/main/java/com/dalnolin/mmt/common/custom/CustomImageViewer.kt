/*
 * Scales the view itself with a two-finger pinch. Each scale step multiplies zoom, and the setter
 * clamps the result and applies it to scaleX and scaleY.
 */
package com.dalnolin.mmt.common.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/** An image view that the user zooms with two fingers; zoom is the current scale (1 to 4). */
class CustomImageViewer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    var zoom: Float = 1f
        set(value) {
            // For example, zoom 3 pinched by 1.5 gives 4.5, which is stored as 4.
            field = value.coerceIn(1f, 4f)
            scaleX = field
            scaleY = field
        }

    private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoom *= detector.scaleFactor
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        // Returning true keeps the rest of each gesture coming to this view.
        return true
    }
}
