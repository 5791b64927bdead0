package app.util

import android.content.Context
import android.os.Handler
import android.os.Looper

/** Runs action on the main thread (at once when already there). */
fun Context.runOnUiThread(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) action() else Handler(Looper.getMainLooper()).post(action)
}
