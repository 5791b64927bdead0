/*
 * Counts started activities through the application's lifecycle callbacks and reports the app as
 * in the foreground while the count is above zero. get keeps one tracker for the Application it
 * was last given and registers it there.
 */
package com.dalnolin.mmt.application

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Tells whether a screen of the app is in the foreground (the push service asks). */
class ForegroundTracker private constructor() : Application.ActivityLifecycleCallbacks {
    private var started = 0

    val isForeground: Boolean
        get() = started > 0

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityStopped(activity: Activity) {
        // The floor at zero stops a stop without a counted start, such as one for an activity
        // started before registration, from making the count negative.
        if (started > 0) started--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private var instance: ForegroundTracker? = null
        private var owner: Application? = null

        fun get(application: Application): ForegroundTracker {
            // A different Application replaces the stored tracker, and the old tracker stays
            // registered with its own application.
            instance?.let { if (owner === application) return it }
            return ForegroundTracker().also {
                instance = it
                owner = application
                application.registerActivityLifecycleCallbacks(it)
            }
        }
    }
}
