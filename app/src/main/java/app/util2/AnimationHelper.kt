package app.util2

import android.view.View
import android.view.animation.CycleInterpolator

object AnimationHelper {
    /** Shakes the view sideways, to point at a field that is not right. */
    fun makeShake(view: View) {
        view.animate().cancel()
        view.translationX = 0f
        view.animate().translationX(view.resources.displayMetrics.density * 8)
            .setInterpolator(CycleInterpolator(3f)).setDuration(400).start()
    }

    /** Scales the view to scale and back over duration ms, then runs onEnd. */
    fun makeClicAnimation(view: View, duration: Int, scale: Float, onEnd: () -> Unit) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(duration / 2L).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(duration / 2L).withEndAction(onEnd).start()
        }.start()
    }
}
