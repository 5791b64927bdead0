package com.dalnolin.mmt.application

import android.app.Application
import com.google.firebase.FirebaseApp

/** What must be ready before any screen: the foreground tracking and Firebase (push). */
object AppInitializer {
    fun init(application: Application) {
        ForegroundTracker.get(application)
        FirebaseApp.initializeApp(application)
    }
}
