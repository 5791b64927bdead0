/*
 * Launches MainActivity as the host and tests the shared dialogs, the toast, and the base screen's
 * text scale and transition. Most tests open a dialog, wait until the latest dialog is showing,
 * then tap its buttons and check what the listener received.
 */
package app.dialog2

import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import app.base.AnimatedActivity
import app.dialog.ToastManager
import app.loading.LoadingDialog
import app.util2.PrefUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt._frame._main.MainActivity
import com.dalnolin.mmt.launch
import com.dalnolin.mmt.tap
import com.dalnolin.mmt.toastText
import com.dalnolin.mmt.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The shared dialogs and the base screen, on the main screen as their host. */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private lateinit var activity: AnimatedActivity

    @Before
    fun setUp() {
        StandIn.reset()
        activity = launch(MainActivity::class.java)
        // The main screen's tabs load their lounges, with the loading indicator, just after it shows.
        val shownAt = System.currentTimeMillis()
        // Busy-waits until more than a second has passed, so the tabs' own loading has started
        // before a test opens its dialog.
        waitFor { System.currentTimeMillis() - shownAt > 1000 }
    }

    /**
     * This returns the most recently created dialog, which is why each test waits until it is
     * showing before using it.
     */
    private fun shown() = ShadowDialog.getLatestDialog()

    @Test
    fun messageBoxWithTwoButtonsReportsNoAndWithOneReportsYes() {
        var answer = ""
        MessageBox.open(activity, "Leave?", "Leave", "Stay", object : MessageBox.YesNoListener {
            override fun OnYes() { answer = "yes" }
            override fun OnNo() { answer = "no" }
        })
        waitFor { shown()?.isShowing == true }
        assertEquals("Leave?", shown().findViewById<TextView>(R.id.tv_msg).text.toString())
        tap(shown().findViewById(R.id.btn_cancel))
        assertEquals("no", answer)

        MessageBox.openSingle(activity, "Done", "OK", object : MessageBox.YesListener {
            override fun OnYes() { answer = "yes" }
        })
        waitFor { shown()?.isShowing == true }
        // With a single button, the cancel button is hidden, and OK reports OnYes and dismisses
        // the dialog.
        assertEquals(View.GONE, shown().findViewById<View>(R.id.btn_cancel).visibility)
        tap(shown().findViewById(R.id.btn_ok))
        assertEquals("yes", answer)
        assertFalse(shown().isShowing)
    }

    @Test
    fun imageConfirmDialogHighlightsItsKeyword() {
        var confirmed: Boolean? = null
        // The keyword "3 hearts" must be the text under the only underline span in the message.
        ImageConfirmDialog.openFocusWord(activity, null, null, "Spend 3 hearts?", "3 hearts", "Yes", "No") { confirmed = it }
        waitFor { shown()?.isShowing == true }

        val text = shown().findViewById<TextView>(R.id.tv_msg).text as Spanned
        val span = text.getSpans(0, text.length, UnderlineSpan::class.java).single()
        assertEquals("3 hearts", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())
        tap(shown().findViewById(R.id.btn_ok))
        assertEquals(true, confirmed)
    }

    @Test
    fun loadingDialogShowsAndGoesWithItsScreen() {
        LoadingDialog.show(activity, 0L)
        waitFor { shown()?.isShowing == true }
        LoadingDialog.hide()
        assertFalse(shown().isShowing)

        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        LoadingDialog.show(screen.get(), 0L)
        waitFor { shown()?.isShowing == true }
        // Destroying the screen that owns the dialog also dismisses it, without any call to hide.
        screen.pause().stop().destroy()
        assertFalse(shown().isShowing)
    }

    @Test
    fun toastShowsItsText() {
        ToastManager.show(activity, "Saved")
        assertEquals("Saved", toastText())
    }

    @Test
    fun screensUseTheSavedTextSizeAndTheirTransition() {
        // The scale is read when a screen starts, so each launch follows the write just before it:
        // 2 gives fontScale 1.4 and 0 gives 1.0.
        PrefUtil.write("SETTING_SCALE", 2)
        val large = launch(MainActivity::class.java)
        PrefUtil.write("SETTING_SCALE", 0)
        val normal = launch(MainActivity::class.java)

        assertEquals(1.4f, large.resources.configuration.fontScale)
        assertEquals(1.0f, normal.resources.configuration.fontScale)
        assertEquals(R.anim.fade_up, shadowOf(normal).pendingTransitionEnterAnimationResourceId)
    }
}
