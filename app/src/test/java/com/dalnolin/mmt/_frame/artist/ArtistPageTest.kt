/*
 * Tests the artist page for AT001. It seeds vote and clap records and a 640×480 PNG, opens the
 * page and scrolls through every section, collecting the texts and recording which screen each row
 * starts, keyed by section index. Banner sections open the image viewer instead of a screen, and
 * the header's detail button and artist image are tapped last. opened reads the simple class name
 * of the intent the page started, and viewerShowsTheFullPicture waits for the viewer to show the
 * full-size image before dismissing it.
 */
package com.dalnolin.mmt._frame.artist

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.constants.ExtraKeys
import app.ui.section.SectionType
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt.application.Keys
import com.dalnolin.mmt.common.custom.CustomImageViewer
import com.dalnolin.mmt.launch
import com.dalnolin.mmt.tap
import com.dalnolin.mmt.texts
import com.dalnolin.mmt.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Record
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class ArtistPageTest {
    private val server = StandIn.reset()

    /** The screen that [from] started last, by its simple name. */
    private fun opened(from: Activity): String {
        var name: String? = null
        // The component's short class name may start with a dot, so only the part after its last
        // dot is kept as the screen's name.
        waitFor { shadowOf(from).nextStartedActivityForResult?.intent?.component?.shortClassName?.also { name = it } != null }
        return name!!.substringAfterLast('.')
    }

    /** Waits until the image viewer on top shows the full 640×480 picture, then closes it. */
    private fun viewerShowsTheFullPicture() {
        val viewer = ShadowDialog.getLatestDialog().findViewById<CustomImageViewer>(R.id.iv_image)
        // An intrinsic size equal to the PNG's 640×480 shows the full image reached the viewer
        // unscaled.
        waitFor { viewer.drawable?.let { it.intrinsicWidth to it.intrinsicHeight } == 640 to 480 }
        ShadowDialog.getLatestDialog().dismiss()
    }

    @Test
    fun artistPageShowsTheServersNumbersAndEachRowOpensItsScreen() {
        Keys.aKey = server.store.accountByNick("Starlight")!!.akey!!
        server.store.records.clear()
        // The vote records 900 and 4,000 add up to the 4,900 expected among the page's texts; the
        // clap record gives 1,900.
        server.store.record(Record.VOTE, 1, "AT001", 900)
        server.store.record(Record.VOTE, 2, "AT001", 4000)
        server.store.record(Record.CLAP, 1, "AT001", 1900)
        server.store.artist("AT001")!!.b = "65a1b0c0d0e0f0000000a402"
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.store.files["contents/artist/org/65a1b0c0d0e0f00000000a01"] = png.toByteArray()
        // The same PNG bytes serve as the artist's image and as the banner's, so both viewers
        // expect 640×480.
        server.store.files["contents/artist_banner/65a1b0c0d0e0f0000000a402"] = png.toByteArray()
        val page = launch(ArtistActivity::class.java, Intent().putExtra(ExtraKeys.CODE, "AT001"))
        val list = page.findViewById<RecyclerView>(R.id.list)
        waitFor { page.mAdapter.itemCount > 0 }
        assertEquals("Haneul records", texts(page.findViewById(R.id.tv_title)).single())

        val shown = mutableListOf<String>()
        val opens = mutableMapOf<Int, String>()
        for (position in 0 until page.mAdapter.itemCount) {
            // RecyclerView binds only rows near the screen, so each position is scrolled to and
            // its view holder awaited before the texts are read.
            list.scrollToPosition(position)
            waitFor { list.findViewHolderForAdapterPosition(position) != null }
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView
            shown += texts(row)
            val section = page.mAdapter.getItem(position)
            // Header sections are skipped here because their buttons open different things and are
            // tapped separately after the loop.
            if (section.type == SectionType.BANNER) {
                tap(row.findViewById<View>(R.id.iv_banner_image))
                viewerShowsTheFullPicture()
            } else if (section.type != SectionType.HEADER) {
                tap(row)
                // Keying by section index lets two sections open the same screen, such as 1 and 15
                // both opening DailyRankHistoryActivity.
                opens[section.index] = opened(page)
            }
        }

        assertTrue(shown.containsAll(listOf("Haneul", "1998-03-14", "Total votes #1", "4,900", "1,900", "120,000", "Starlight", "Moonwalk")))
        assertEquals(
            mapOf(
                1 to "DailyRankHistoryActivity", 15 to "DailyRankHistoryActivity", 2 to "VoteRankActivity",
                3 to "VoteHisotryActivity", 4 to "ClapRankActivity", 5 to "ClapHisotryActivity", 6 to "DonateRankActivity",
                7 to "EventListActivity", 8 to "FanRankActivity", 9 to "BoardCheerActivity", 14 to "BoardListActivity",
                10 to "VoteRankActivity", 11 to "ClapRankActivity", 12 to "VoteRankActivity", 13 to "ClapRankActivity"
            ), opens
        )

        // The list is scrolled back so the header row at position 0 is bound again before its
        // buttons are tapped.
        list.scrollToPosition(0)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        val header = list.findViewHolderForAdapterPosition(0)!!.itemView
        tap(header.findViewById<View>(R.id.btn_detail))
        assertEquals("WebActivity", opened(page))
        tap(header.findViewById<View>(R.id.iv_artist))
        viewerShowsTheFullPicture()
    }
}
