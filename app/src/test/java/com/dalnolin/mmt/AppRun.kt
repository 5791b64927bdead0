package com.dalnolin.mmt

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.dalnolin.mmt._frame.entry.IntroActivity
import com.dalnolin.mmt.application.Keys
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Runs the app from its launcher screen against the stand-in server (README: "Run the app"),
 * following the screens that it opens by itself, then prints the screen reached with its texts
 * and writes its picture to app/target/app-run.png (drawn where Robolectric's native graphics run:
 * -Drobolectric.graphicsMode=NATIVE, on x86-64). -Drun.user=<nick> signs in as that seeded
 * user; without it the app starts as on a new install (the sign-in screen).
 * It is not one of the tests: surefire runs it only when named (-Dtest=AppRun).
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        val server = StandIn.reset()
        System.getProperty("run.user")?.let { Keys.aKey = server.store.accountByNick(it)!!.akey!! }
        var screen: Activity = launch(IntroActivity::class.java)
        while (runCatching { waitFor(3000) { shadowOf(screen).peekNextStartedActivityForResult() != null } }.isSuccess) {
            screen = next(screen)
        }
        val root = screen.window.decorView
        println("Screen reached: " + screen.javaClass.simpleName)
        texts(root).filter { it.isNotBlank() }.forEach { println("  " + it) }
        val picture = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File("target/app-run.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: app/target/app-run.png")
    }
}
