/*
 * Stand-in for MaterialShowcaseView's MaterialShowcaseView (see MaterialShowcaseSequence): one
 * step of a tutorial, made by its Builder. It covers the activity's window with the mask colour,
 * leaving a hole (a rectangle or a circle, with the shape padding) over its target, and shows the
 * title, the content text and an OK button below the target (above it when the target is in the
 * lower half). The OK button, or with setDismissOnTouch(true) a tap anywhere, removes it.
 */
package uk.co.deanwild.materialshowcaseview

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class MaterialShowcaseView private constructor(activity: Activity) : FrameLayout(activity) {

    private var target: View? = null
    private var dismissOnTouch = false
    private var rectangle = false
    private var shapePadding = 0
    private var maskColour = 0xdd000000.toInt()
    private var fadeDuration = 300L
    private val title = TextView(activity).apply { setTextColor(Color.WHITE); textSize = 20f; setTypeface(typeface, Typeface.BOLD) }
    private val content = TextView(activity).apply { setTextColor(Color.WHITE); textSize = 16f }
    private val dismissButton = TextView(activity).apply {
        setTextColor(Color.WHITE)
        textSize = 16f
        setText(android.R.string.ok)
        setPadding(0, 24, 0, 24)
    }
    private val texts = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(48, 24, 48, 24)
        addView(title)
        addView(content)
        addView(dismissButton)
    }
    private val hole = Rect()
    private val holePath = Path()
    private val follow = ViewTreeObserver.OnPreDrawListener { place(); true }

    /** Set by the sequence: called once the view has been removed. */
    internal var onDismissed: (() -> Unit)? = null

    init {
        setWillNotDraw(false)
        addView(texts, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setOnClickListener { if (dismissOnTouch) dismiss() }
        dismissButton.setOnClickListener { dismiss() }
    }

    internal fun show(activity: Activity) {
        alpha = 0f
        (activity.window.decorView as ViewGroup).addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        animate().alpha(1f).setDuration(fadeDuration)
    }

    fun dismiss() {
        val parent = parent as? ViewGroup ?: return
        animate().cancel()
        parent.removeView(this)
        onDismissed?.invoke()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(follow)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(follow)
        super.onDetachedFromWindow()
    }

    /** Puts the hole over the target and the texts next to it; before each frame, as the target may move. */
    private fun place() {
        val target = target
        val before = Rect(hole)
        if (target == null || !target.isAttachedToWindow) {
            hole.setEmpty()
        } else {
            val mine = IntArray(2).also { getLocationInWindow(it) }
            val its = IntArray(2).also { target.getLocationInWindow(it) }
            hole.set(its[0] - mine[0], its[1] - mine[1], its[0] - mine[0] + target.width, its[1] - mine[1] + target.height)
            hole.inset(-shapePadding, -shapePadding)
        }
        texts.translationY = when {
            hole.isEmpty -> (height - texts.height) / 2f
            hole.centerY() < height / 2 -> hole.bottom.toFloat()
            else -> (hole.top - texts.height).toFloat()
        }
        if (hole == before) return
        holePath.reset()
        if (hole.isEmpty) return invalidate()
        if (rectangle) holePath.addRect(RectF(hole), Path.Direction.CW)
        else holePath.addCircle(hole.exactCenterX(), hole.exactCenterY(), maxOf(hole.width(), hole.height()) / 2f, Path.Direction.CW)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        @Suppress("DEPRECATION")
        canvas.clipPath(holePath, Region.Op.DIFFERENCE)
        canvas.drawColor(maskColour)
        canvas.restore()
    }

    open class Builder(activity: Activity) {
        private val view = MaterialShowcaseView(activity)

        fun setTarget(target: View?): Builder = apply { view.target = target }

        fun setDismissOnTouch(dismissOnTouch: Boolean): Builder = apply { view.dismissOnTouch = dismissOnTouch }

        fun withRectangleShape(rectangle: Boolean): Builder = apply { view.rectangle = rectangle }

        fun setShapePadding(padding: Int): Builder = apply { view.shapePadding = padding }

        fun setMaskColour(colour: Int): Builder = apply { view.maskColour = colour }

        fun setTitleText(resId: Int): Builder = apply { view.title.setText(resId) }

        fun setContentText(resId: Int): Builder = apply { view.content.setText(resId) }

        fun setFadeDuration(millis: Int): Builder = apply { view.fadeDuration = millis.toLong() }

        fun build(): MaterialShowcaseView = view
    }

    /** The Builder under the name that app code reaches through an import alias of this class. */
    class ShowcaseItemBuilder(activity: Activity) : Builder(activity)
}
