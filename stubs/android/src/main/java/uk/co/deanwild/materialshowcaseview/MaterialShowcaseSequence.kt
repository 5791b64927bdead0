/*
 * Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (a step-by-step tutorial over an
 * activity; not served by any registry). start() shows the steps one at a time, each after the
 * config's delay; dismissing one shows the next, and after the last the sequence ends. A sequence
 * with an id shows only once per id: the id is remembered in SharedPreferences when it starts, and
 * hasFired() tells. Steps added once the sequence has started are ignored.
 */
package uk.co.deanwild.materialshowcaseview

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class MaterialShowcaseSequence @JvmOverloads constructor(private val activity: Activity, private val sequenceId: String? = null) {

    private val items = mutableListOf<MaterialShowcaseView>()
    private var config = ShowcaseConfig()
    private var onItemShown: OnSequenceItemShownListener? = null
    private var onItemDismissed: OnSequenceItemDismissedListener? = null
    private var started = false

    private val prefs get() = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun setConfig(config: ShowcaseConfig) {
        this.config = config
    }

    fun addSequenceItem(item: MaterialShowcaseView): MaterialShowcaseSequence = apply {
        if (!started) items += item
    }

    fun setOnItemShownListener(listener: OnSequenceItemShownListener?) {
        onItemShown = listener
    }

    fun setOnItemDismissedListener(listener: OnSequenceItemDismissedListener?) {
        onItemDismissed = listener
    }

    fun hasFired(): Boolean = sequenceId != null && prefs.getBoolean(sequenceId, false)

    fun start() {
        if (started || hasFired() || items.isEmpty()) return
        started = true
        if (sequenceId != null) prefs.edit().putBoolean(sequenceId, true).apply()
        show(0)
    }

    private fun show(position: Int) {
        val item = items.getOrNull(position) ?: return
        item.onDismissed = {
            onItemDismissed?.onDismiss(item, position)
            show(position + 1)
        }
        Handler(Looper.getMainLooper()).postDelayed({
            if (!activity.isFinishing) {
                item.show(activity)
                onItemShown?.onShow(item, position)
            }
        }, config.delay)
    }

    fun interface OnSequenceItemShownListener {
        fun onShow(itemView: MaterialShowcaseView, position: Int)
    }

    fun interface OnSequenceItemDismissedListener {
        fun onDismiss(itemView: MaterialShowcaseView, position: Int)
    }

    private companion object {
        const val PREFS = "material_showcaseview_prefs"
    }
}
