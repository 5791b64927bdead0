package app.util2

import android.animation.ValueAnimator

/** Counts from 0 up to a number, handing each step to onUpdate (for numbers that roll up). */
object CountAnimator {
    private const val DURATION = 1000L

    fun increasingNumber(target: Float, onUpdate: (Float) -> Unit) {
        ValueAnimator.ofFloat(0f, target).apply {
            duration = DURATION
            addUpdateListener { onUpdate(it.animatedValue as Float) }
        }.start()
    }

    fun increasingNumber(target: Int, onUpdate: (Int) -> Unit) {
        ValueAnimator.ofInt(0, target).apply {
            duration = DURATION
            addUpdateListener { onUpdate(it.animatedValue as Int) }
        }.start()
    }
}
