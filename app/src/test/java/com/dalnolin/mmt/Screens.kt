package com.dalnolin.mmt

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

private val started = ArrayList<ActivityController<*>>()

/** Starts an activity as the system would (created, started, resumed and shown). */
fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent()): T =
    Robolectric.buildActivity(type, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), type))
        .also { started.add(it) }.setup().get()

/** Ends the screens that a test left open (finished, as the app ends them), so they hear no more events. */
fun closeScreens() {
    started.forEach { runCatching { it.get().finish(); it.pause().stop().destroy() } }
    started.clear()
}

/** Waits until [from] starts another activity, then starts that one as the system would. */
fun next(from: Activity): Activity {
    var intent: Intent? = null
    waitFor { shadowOf(from).nextStartedActivityForResult?.intent?.also { intent = it } != null }
    @Suppress("UNCHECKED_CAST")
    return launch(Class.forName(intent!!.component!!.className) as Class<Activity>, intent!!)
}

/** Taps a view and lets its press animation and what follows run. */
fun tap(view: View) {
    view.performClick()
    waitFor(2000) { true }
    waitFor { true }
}

fun Activity.tap(id: Int) = tap(findViewById<View>(id))

/** The texts that a view tree shows. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The texts of the dialog on top, if one is showing. */
fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    ?.window?.decorView?.let { texts(it) } ?: emptyList()

/** The text of the last toast (the app's toasts are views holding their text). */
fun toastText(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.view?.let { texts(it).joinToString(" ") }
