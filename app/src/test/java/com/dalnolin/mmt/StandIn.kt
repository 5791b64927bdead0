package com.dalnolin.mmt

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer
import stubs.server.Store
import java.time.Duration
import java.util.Properties

/**
 * Runs the stand-in server in-process on a free port and points the app's settings (the mmt.*
 * system properties from settings.properties) at it. reset() gives each test the seed data.
 */
object StandIn {
    val server: StandInServer by lazy {
        // As on a device, libraries take their Android paths: Retrofit answers on the main thread.
        System.setProperty("java.vm.name", "Dalvik")
        val settings = Properties()
        System.getProperties().stringPropertyNames().filter { it.startsWith("mmt.") }
            .forEach { settings[it] = System.getProperty(it) }
        StandInServer(settings).also { server ->
            val port = server.start()
            for (name in settings.stringPropertyNames()) {
                System.setProperty(name, settings.getProperty(name).replace("127.0.0.1:8091", "127.0.0.1:$port"))
            }
        }
    }

    /** Seed data for a new test, and no screens left from the last one. */
    fun reset(): StandInServer {
        closeScreens()
        return server.apply { store = Store.load() }
    }
}

/** Runs the main looper, its clock going with real time, until condition holds. */
fun waitFor(timeoutMs: Long = 30000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        Thread.sleep(20)
    }
}
