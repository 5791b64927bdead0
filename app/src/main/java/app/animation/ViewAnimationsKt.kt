/*
 * Extension helpers for view animation. bounce squeezes a view on both axes and springs it back
 * with an overshoot, then can run a callback after a delay. scrollFocus asks the parent to give
 * this view focus.
 */
package app.animation

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.animation.OvershootInterpolator

fun invokeCallback(callback: (() -> Unit)?) {
    callback?.invoke()
}

fun View.bounce(duration : Int = 250, delayDivider : Int = 1, scale : Float = 0.95f,
           callback : (() -> Unit)? = null) {
    try {
        ObjectAnimator.ofPropertyValuesHolder(
                this,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, scale, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, scale, 1f)
        ).run {
            interpolator = OvershootInterpolator()
            // The animation never runs shorter than 100 ms, but the callback delay below uses the
            // raw duration: with duration 50, the animation lasts 100 ms and the callback fires at
            // 50 ms.
            setDuration(Math.max( 100, duration).toLong())
            start()
            if(callback != null) {
                // The callback delay is duration divided by delayDivider, with the divider clamped
                // to at least 1. With the defaults (250, 1) it fires at 250 ms; with a divider of
                // 2 it fires at 125 ms, mid-bounce.
                this@bounce.postDelayed({
                    invokeCallback(callback)
                }, (duration / Math.max(1, delayDivider)).toLong())
            }
        }
    }
    catch (ignored : Exception) {}
}

fun View.scrollFocus() {
    val parent = getParent()
    parent.requestChildFocus(this, this)
}
