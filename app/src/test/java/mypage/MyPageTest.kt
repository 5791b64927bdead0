/*
 * Opens Starlight's my page tab and checks, against the StandIn store: the profile fields, an
 * answer arriving after the screens closed, uploading and deleting a photo, the certificate of
 * what the user gave an artist, and the records and inquiry menus. Screens opened for a result get
 * their results handed back by hand through receiveResult. Slow server answers are produced by
 * swapping a route in server.routes, and the route is always put back afterwards.
 */
package mypage

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt.closeScreens
import com.dalnolin.mmt._frame.board.row
import com.dalnolin.mmt._frame.board.signIn
import com.dalnolin.mmt._frame.certification.CertificationActivity
import com.dalnolin.mmt._frame.clap.ClapHisotryActivity
import com.dalnolin.mmt._frame.inquiry.InquiryActivity
import com.dalnolin.mmt._frame.record.RecordActivity
import com.dalnolin.mmt._frame.selector.MelviTixActivity
import com.dalnolin.mmt.next
import com.dalnolin.mmt.tap
import com.dalnolin.mmt.texts
import com.dalnolin.mmt.waitFor
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Record
import java.io.File
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class MyPageTest {
    private val server = StandIn.reset()
    private val starlight = server.store.accountByNick("Starlight")!!

    /** Starlight's my page tab, reached from the app's start. */
    private fun myPage(): MyPageFragment {
        val main = signIn()
        main.showTab(R.string.tab_my)
        return main.mTabs.first { it.first == R.string.tab_my }.second as MyPageFragment
    }

    /**
     * Reads the text of a TextView by id in the fragment's view.
     */
    private fun MyPageFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun myPageShowsTheServersProfile() {
        // 4321 must show grouped as "4,321", and the level as "Lv." followed by the account's lv.
        starlight.apply { point1 = 4321; point2 = 7; cash = 12 }

        val my = myPage()

        waitFor { my.text(R.id.tv_point1) == "4,321" }
        assertEquals("7", my.text(R.id.tv_point2))
        assertEquals("12", my.text(R.id.tv_cash))
        assertEquals("Starlight", my.text(R.id.tv_name))
        assertEquals("Lv.3", my.text(R.id.tv_level))
    }

    @Test
    fun aProfileAnswerThatComesAfterTheScreenClosedIsLeftAlone() {
        val asked = CountDownLatch(1)
        val closed = CountDownLatch(1)
        val profile = server.routes.getValue("customer/getProfile")
        // The wrapped route signals when the profile request arrives, then blocks until the
        // screens are closed before calling the original route. The answer therefore lands after
        // closing.
        server.routes["customer/getProfile"] = { call -> asked.countDown(); closed.await(); profile(call) }
        try {
            myPage()
            waitFor { asked.count == 0L }
            closeScreens()
            closed.countDown()
            // There is no assertion here: the test passes if handling the late answer within about
            // a second throws nothing.
            val end = System.currentTimeMillis() + 1000
            waitFor { System.currentTimeMillis() > end }
        } finally {
            // Releasing the latch again and restoring the route ensures a failure in the try block
            // leaves neither a blocked call nor the wrapper in place.
            closed.countDown()
            server.routes["customer/getProfile"] = profile
        }
    }

    @Test
    fun aNewPhotoIsUploadedAndShownAndDeletingItShowsThePlaceholder() {
        val my = myPage()
        val main = my.mContext
        val photo = my.requireView().findViewById<ImageView>(R.id.iv_profile_image)
        // point1 showing 500 marks that the profile has loaded before the photo button is tapped.
        waitFor { my.text(R.id.tv_point1) == "500" }

        tap(my.requireView().findViewById(R.id.btn_photo))
        val pick = shadowOf(main).nextStartedActivityForResult
        val picture = File(main.cacheDir, "picked.png").apply {
            outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The pick result hands back an 80x60 PNG written to the cache dir. The crop screen is
        // then built from the intent the app started, and its result is forwarded to main.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val crop = shadowOf(main).nextStartedActivityForResult
        val cropped = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get())
        shadowOf(main).receiveResult(crop.intent, cropped.resultCode, cropped.resultIntent)

        // After the upload, pic is set, the file exists under profile/org/ with that id, and the
        // photo gets a click listener. Deleting through it clears pic, removes the listener and
        // shows img_profile_circle.
        waitFor { starlight.pic != null && photo.hasOnClickListeners() }
        assertTrue(server.store.files.containsKey("profile/org/${starlight.pic}"))
        assertEquals(starlight.pic, my.mTempImageID)

        tap(photo)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok))

        waitFor { starlight.pic == null && !photo.hasOnClickListeners() }
        assertEquals(R.mipmap.img_profile_circle, shadowOf(photo.drawable).createdFromResId)
    }

    @Test
    fun theCertificateShowsWhatTheUserGaveTheArtist() {
        // Older records give AT001 700 and AT002 40 votes. Today adds 30 votes and 5 claps to
        // AT001, so Haneul shows 30 today, 30 this month and 700 + 30 = 730 in total.
        server.store.records.apply {
            clear()
            add(Record(Record.VOTE, starlight.seq, "AT001", 700, "2020-01-05"))
            add(Record(Record.VOTE, starlight.seq, "AT002", 40, "2020-01-05"))
        }
        server.store.record(Record.VOTE, starlight.seq, "AT001", 30)
        server.store.record(Record.CLAP, starlight.seq, "AT001", 5)
        val my = myPage()
        waitFor { my.text(R.id.tv_point1) == "500" }

        tap(my.requireView().findViewById(R.id.btn_my_menu6))
        val cert = next(my.mContext) as CertificationActivity

        val blocks = cert.findViewById<LinearLayout>(R.id.list)
        waitFor { texts(blocks.getChildAt(0)).contains("730") }
        assertEquals(listOf("Votes", "Today", "30", "This month", "30", "In total", "730"), texts(blocks.getChildAt(0)))
        assertEquals(listOf("Claps", "Today", "5", "This month", "5", "In total", "5"), texts(blocks.getChildAt(1)))
        assertEquals("Haneul", cert.findViewById<TextView>(R.id.tv_name1).text.toString())

        // Another artist, picked through the artist selector.
        cert.tap(R.id.btn_change)
        val selector = next(cert) as MelviTixActivity
        waitFor { selector.mAdapter.dataList.any { it.name == "Bora" } }
        // Taps the selector row at Bora's index in the adapter. A new certificate opens for Bora,
        // showing the 40 votes.
        tap(row(selector.findViewById(R.id.list), selector.mAdapter.dataList.indexOfFirst { it.name == "Bora" }))
        val bora = next(selector) as CertificationActivity
        val boraBlocks = bora.findViewById<LinearLayout>(R.id.list)
        waitFor { texts(boraBlocks.getChildAt(0)).contains("40") }
        assertEquals("Bora", bora.findViewById<TextView>(R.id.tv_name1).text.toString())
    }

    @Test
    fun theRecordsMenuOpensTheClapHistory() {
        val my = myPage()
        tap(my.requireView().findViewById(R.id.btn_my_menu1))
        val records = next(my.mContext) as RecordActivity

        records.tap(R.id.btn_3)

        assertTrue(next(records) is ClapHisotryActivity)
    }

    @Test
    fun anInquirySentAppearsInTheChat() {
        val my = myPage()
        tap(my.requireView().findViewById(R.id.btn_my_menu4))
        val inquiry = next(my.mContext) as InquiryActivity
        // The chat starts with two items. The sent text becomes item 0 and the last stored
        // inquiry, and it has reply false.
        waitFor { inquiry.mAdapter.dataCount == 2 }

        inquiry.findViewById<android.widget.EditText>(R.id.ed_text).setText("Where is my badge?")
        inquiry.tap(R.id.btn_send)

        waitFor { inquiry.mAdapter.dataCount == 3 }
        assertEquals("Where is my badge?", inquiry.mAdapter.getItem(0).msg)
        assertEquals("Where is my badge?", server.store.inquiries.last().msg)
        val list = inquiry.findViewById<RecyclerView>(R.id.list)
        waitFor { texts(list).contains("Where is my badge?") }
        assertNull(server.store.inquiries.last().takeIf { it.reply })
    }
}
