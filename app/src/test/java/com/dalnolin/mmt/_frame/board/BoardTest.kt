/*
 * Drives the board screens in Robolectric, from signing in at the intro through the board tab's
 * sections. It then covers paging and searching the free board, reading, writing, liking,
 * reporting and deleting posts and replies, and picking a photo. The internal top-level helpers
 * are shared with the community tests. They start the app as a given account, bind a list row by
 * position, answer message boxes, and hand a finished child's result back to its parent, as the
 * system would between activities. Each test checks what the screen shows and also what the
 * server's store recorded.
 */
package com.dalnolin.mmt._frame.board

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.board.BoardFragment
import app.util2.PrefUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt._frame._main.MainActivity
import com.dalnolin.mmt._frame._main.board.MainBoardType
import com.dalnolin.mmt._frame.entry.IntroActivity
import com.dalnolin.mmt.application.Keys
import com.dalnolin.mmt.dialogTexts
import com.dalnolin.mmt.launch
import com.dalnolin.mmt.network.model.BoardContentsData
import com.dalnolin.mmt.network.model.BoardReplyData
import com.dalnolin.mmt.next
import com.dalnolin.mmt.tap
import com.dalnolin.mmt.toastText
import com.dalnolin.mmt.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Post
import java.io.File

/** Signs the account of [nick] in from the app's start and gives the main screen it reaches. */
internal fun signIn(nick: String = "Starlight"): MainActivity {
    // The key and the preference are written before IntroActivity launches, so start-up runs as
    // this account. next() then gives the activity the intro opens, cast to MainActivity.
    Keys.aKey = StandIn.server.store.accountByNick(nick)!!.akey!!
    PrefUtil.write("SETTING_SCALE_SET", true)
    return next(launch(IntroActivity::class.java)) as MainActivity
}

/** [child] has finished: [parent] gets the result that it set, as the system would hand it over. */
internal fun returnTo(parent: Activity, child: Activity) {
    waitFor { child.isFinishing }
    // The child's start intent, result code and result data go through the parent's shadow, which
    // delivers them to the parent's onActivityResult.
    shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    waitFor { true }
}

/** The row view at [position] of [list], scrolled into view. */
internal fun row(list: RecyclerView, position: Int): View {
    // A RecyclerView binds holders only for laid-out positions, so the list is scrolled first.
    // findViewHolderForAdapterPosition stays null until that layout has run, which the wait
    // covers.
    list.scrollToPosition(position)
    var view: View? = null
    waitFor { list.findViewHolderForAdapterPosition(position)?.itemView?.also { view = it } != null }
    return view!!
}

/** Waits for the message box that says [message] and taps its OK. */
internal fun confirm(message: String) {
    waitFor { dialogTexts().contains(message) }
    // Always the latest dialog is used, so the message box must be the last one shown when its
    // text appears.
    tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok))
}

/** Picks a picture from the gallery on [screen] (its ImagePicker), which the crop screen crops. */
internal fun pickPhoto(screen: Activity) {
    screen.tap(R.id.btn_gallery)
    // The gallery tap starts an activity for a result, and its intent is taken back so the reply
    // matches that request.
    val pick = shadowOf(screen).nextStartedActivityForResult.intent
    val file = File.createTempFile("photo", ".png", screen.cacheDir)
    // An 80 by 60 bitmap written as PNG into the screen's cache dir gives the picker a real file
    // URI to return.
    file.outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    // next(screen) is the screen that the picker result starts. Once it finishes, its result is
    // handed back to screen.
    returnTo(screen, next(screen))
}

@RunWith(RobolectricTestRunner::class)
class BoardTest {
    private val server = StandIn.reset()

    private fun boardTab(main: MainActivity): BoardFragment {
        main.showTab(R.string.tab_board)
        // mTabs pairs a tab title resource with its fragment. The board fragment is found by its
        // title and is awaited until its adapter holds sections.
        val board = main.mTabs.first { it.first == R.string.tab_board }.second as BoardFragment
        waitFor { board.mAdapter.itemCount > 0 }
        return board
    }

    /** The free board's list, opened from its section of the board tab. */
    private fun freeBoard(main: MainActivity): BoardListActivity {
        val board = boardTab(main)
        // The FREE section's index in the adapter data is used directly as its row position in the
        // list.
        val section = board.mAdapter.dataList.indexOfFirst { it.type == MainBoardType.FREE }
        val list = board.requireView().findViewById<RecyclerView>(R.id.list)
        tap(row(list, section).findViewById(R.id.btn_detail))
        val free = next(main) as BoardListActivity
        waitFor { free.mAdapter.itemCount > 0 }
        return free
    }

    private fun detail(from: Activity, title: String): BoardDetailActivity {
        val list = from.findViewById<RecyclerView>(R.id.list)
        // The adapter is cast to BoardAdapter2 to find the row whose post has the given title.
        val adapter = list.adapter as app.obroren.BoardAdapter2
        tap(row(list, adapter.dataList.indexOfFirst { it.title == title }))
        val detail = next(from) as BoardDetailActivity
        waitFor { detail.mAdapter.itemCount > 0 }
        return detail
    }

    @Test
    fun boardTabListsTheServersSections() {
        val board = boardTab(signIn())

        val sections = board.mAdapter.dataList
        // The section order and the FREE section's three titles come from the seeded store, and
        // later tests rely on those three posts.
        assertEquals(listOf(MainBoardType.BANNER, MainBoardType.NOTICE, MainBoardType.PLAY, MainBoardType.FREE, MainBoardType.INFO),
            sections.map { it.type })
        assertEquals(listOf("Haneul fans here", "Vote together", "Hello everyone"),
            sections.first { it.type == MainBoardType.FREE }.list!!.map { (it as BoardContentsData).title })
    }

    @Test
    fun theArtistTabOfASectionReloadsItWithTheArtistsPostsOnly() {
        val board = boardTab(signIn())
        val section = board.mAdapter.dataList.indexOfFirst { it.type == MainBoardType.FREE }
        val list = board.requireView().findViewById<RecyclerView>(R.id.list)

        val tabs = row(list, section).findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)
        // Selecting tab 1 in the FREE row's TabLayout reloads that section. The wait passes once
        // its list shrinks to a single post.
        tabs.selectTab(tabs.getTabAt(1))

        waitFor { board.mAdapter.dataList.firstOrNull { it.type == MainBoardType.FREE }?.list?.size == 1 }
        assertTrue(board.mAdapter.mParam.f)
    }

    @Test
    fun noticeOfTheLoungeOpensInTheNoticeScreen() {
        val main = signIn()
        val board = boardTab(main)
        val section = board.mAdapter.dataList.indexOfFirst { it.type == MainBoardType.NOTICE }

        // layout_frame1 of the NOTICE row opens the notice screen, whose only item is the seeded
        // notice.
        tap(row(board.requireView().findViewById(R.id.list), section).findViewById(R.id.layout_frame1))

        val notice = next(main) as BoardDetailNoticeActivity
        waitFor { notice.mAdapter.itemCount == 1 }
        assertEquals("Pick your artist and start voting.", (notice.mAdapter.dataList[0] as BoardContentsData).contents)
    }

    @Test
    fun playPostOpensTheFullScreenPlayerWithItsVideo() {
        val main = signIn()
        val board = boardTab(main)
        val section = board.mAdapter.dataList.indexOfFirst { it.type == MainBoardType.PLAY }
        tap(row(board.requireView().findViewById(R.id.list), section).findViewById(R.id.layout_frame1))
        val detail = next(main) as BoardDetailActivity
        waitFor { detail.mAdapter.itemCount == 1 }

        // The fullscreen button on the play post's row starts PlayerActivity. The test waits for
        // its mPlayer before checking the video id it was given.
        tap(row(detail.findViewById(R.id.list), 0).findViewById(R.id.btn_fullscreen))

        val player = next(detail) as com.dalnolin.mmt._frame.board.wrapper.PlayerActivity
        waitFor { player.mPlayer != null }
        assertEquals("aBcDeFgHiJk", player.mVID)
    }

    @Test
    fun reportedPostReachesTheServer() {
        val detail = detail(freeBoard(signIn()), "Hello everyone")

        // The report icon opens a dialog with a message field, and OK sends the report. The
        // reported-message box then confirms it came back.
        tap(row(detail.findViewById(R.id.list), 0).findViewById(R.id.iv_report))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.ed_msg).setText("Spam")
        tap(dialog.findViewById(R.id.btn_ok))

        waitFor { dialogTexts().contains(detail.getString(R.string.msg_reported)) }
        // single() also requires that exactly one report was stored, and its tid must equal the
        // fixed id the test expects.
        val report = server.store.reports.single()
        assertEquals(0, report.type)
        assertEquals("65a1b0c0d0e0f00000000d03", report.tid)
    }

    @Test
    fun boardListPagesWithSkipAndLimit() {
        // Twenty-five posts are added, with minutes rising with n, so Post 25 is the newest.
        // Together with the three seeded free posts, the board holds 28.
        for (n in 1..25) server.store.posts += Post("65b000000000000000000${100 + n}", "FREE", "", "Post $n", "Text $n",
            "2026-12-10T10:${10 + n}:00.000Z", 2)
        val free = freeBoard(signIn())
        // The first page holds 20 items, newest first.
        assertEquals(20, free.mAdapter.itemCount)
        assertEquals("Post 25", free.mAdapter.dataList[0].title)

        // Scrolling far past the end loads the next page, which adds the remaining 8 (20 + 8 = 28)
        // and ends with the oldest seeded post.
        free.findViewById<RecyclerView>(R.id.list).scrollBy(0, 100000)

        waitFor { free.mAdapter.itemCount == 28 }
        assertEquals("Hello everyone", free.mAdapter.dataList.last().title)
    }

    @Test
    fun aSearchNarrowsTheListToTheTitlesWithTheWordAndAnEmptyOneListsAllAgain() {
        val free = freeBoard(signIn())
        val search = free.findViewById<SearchView>(R.id.ed_search)

        // Lowercase "vote" still matches "Vote together", and none of the other two seeded titles
        // contains the word.
        search.setQuery("vote", false)
        waitFor { free.mAdapter.dataList.map { it.title } == listOf("Vote together") }

        // Clearing the query brings back all three seeded posts.
        search.setQuery("", false)
        waitFor { free.mAdapter.itemCount == 3 }
    }

    @Test
    fun postShowsItsRepliesAndAWrittenReplyHeadsThem() {
        val detail = detail(freeBoard(signIn()), "Hello everyone")
        // Item 0 of the detail adapter is the post itself and its replies follow, so the seeded
        // reply sits at index 1.
        assertEquals("Welcome!", (detail.mAdapter.dataList[1] as BoardReplyData).contents)

        detail.findViewById<EditText>(R.id.ed_text).setText("Nice to meet you")
        detail.tap(R.id.btn_send)

        // The new reply goes right after the post and ahead of the older reply, and the store's
        // post then holds 2 replies.
        waitFor { (detail.mAdapter.dataList.getOrNull(1) as? BoardReplyData)?.contents == "Nice to meet you" }
        assertEquals(listOf("Nice to meet you", "Welcome!"), detail.mAdapter.dataList.drop(1).map { (it as BoardReplyData).contents })
        assertEquals(2, server.store.posts.first { it.title == "Hello everyone" }.replies.size)
        val written = row(detail.findViewById(R.id.list), 1).findViewById<TextView>(R.id.tv_sub_reply).text.toString()
        // The reply's time line must read "Just now" or a count of seconds, followed by " |" and
        // the rest.
        assertTrue(written, Regex("(Just now|\\d+s ago) \\|.*").matches(written))
    }

    @Test
    fun deletingOnesReplyLowersTheHeadersReplyCount() {
        val detail = detail(freeBoard(signIn()), "Hello everyone")
        val header = { row(detail.findViewById(R.id.list), 0).findViewById<TextView>(R.id.tv_sub).text.toString() }
        // The header row at position 0 ends with the reply label and the reply count, which must
        // drop from 1 to 0.
        assertTrue(header(), header().endsWith("${detail.getString(R.string.reply)} 1"))

        tap(row(detail.findViewById(R.id.list), 1).findViewById(R.id.iv_delete_reply))
        // Deleting first asks and then reports completion, and both boxes are answered in that
        // order.
        confirm(detail.getString(R.string.msg_delete))
        confirm(detail.getString(R.string.msg_delete_complete))

        waitFor { detail.mAdapter.itemCount == 1 }
        assertTrue(header(), header().endsWith("${detail.getString(R.string.reply)} 0"))
    }

    @Test
    fun likeTogglesTheCount() {
        val detail = detail(freeBoard(signIn()), "Hello everyone")
        val post = detail.mAdapter.dataList[0] as BoardContentsData
        val like = row(detail.findViewById(R.id.list), 0).findViewById<View>(R.id.iv_like)

        tap(like)
        // The first tap must leave the post at 0 likes and unliked, and the second tap brings it
        // back to 1 and liked.
        waitFor { post.like == 0L }
        assertFalse(post.is_like)

        tap(row(detail.findViewById(R.id.list), 0).findViewById(R.id.iv_like))
        waitFor { post.like == 1L }
        assertTrue(post.is_like)
    }

    @Test
    fun deletingOnesOwnPostRemovesItFromTheList() {
        val free = freeBoard(signIn())
        val detail = detail(free, "Vote together")

        tap(row(detail.findViewById(R.id.list), 0).findViewById(R.id.iv_delete))
        confirm(detail.getString(R.string.msg_delete))
        confirm(detail.getString(R.string.msg_delete_complete))

        // Deleting finishes the detail screen. The free list must have dropped the post without
        // the test reloading it.
        waitFor { detail.isFinishing }
        assertFalse(free.mAdapter.dataList.any { it.title == "Vote together" })
        assertFalse(server.store.posts.any { it.title == "Vote together" })
    }

    @Test
    fun postWithAPhotoUploadsTheImageAndIsListedWithItsPicture() {
        val free = freeBoard(signIn())
        free.tap(R.id.btn_write)
        val write = next(free) as BoardWriteActivity

        pickPhoto(write)
        // mTempImage is set once the cropped picture has come back to the write screen.
        waitFor { write.mTempImage != null }
        write.findViewById<EditText>(R.id.ed_title).setText("Concert photo")
        write.findViewById<EditText>(R.id.ed_contents).setText("From the second row")
        write.tap(R.id.btn_save)
        // The write screen's result goes back to the free board, which then shows the new post at
        // the top.
        returnTo(free, write)

        waitFor { free.mAdapter.dataList.firstOrNull()?.title == "Concert photo" }
        val post = free.mAdapter.dataList[0]
        assertTrue(post.pic)
        // The upload stores an original and a thumbnail under paths keyed by the new post's id.
        assertTrue(server.store.files.containsKey("contents/board/org/${post._id}"))
        assertTrue(server.store.files.containsKey("contents/board/thumb/${post._id}"))
    }

    @Test
    fun youTubeLinkPostsAsAPlayPost() {
        val main = signIn()
        BoardListActivity.open(main, com.dalnolin.mmt._frame._main.board.ArtistBoardType.PLAY, main.getString(R.string.title_board_play))
        val play = next(main) as BoardListActivity
        play.tap(R.id.btn_write)
        val write = next(play) as BoardPlayWriteActivity

        write.findViewById<EditText>(R.id.ed_url).setText("https://youtu.be/Xy12Ab34Cd5")
        // The first save only looks the video up and fills ed_url_title, and the second save posts
        // it.
        write.tap(R.id.btn_save)
        waitFor { write.findViewById<EditText>(R.id.ed_url_title).text.toString() == "Live practice" }
        write.tap(R.id.btn_save)
        returnTo(play, write)

        waitFor { play.mAdapter.dataList.firstOrNull()?.title == "Live practice" }
        // The stored post keeps the video id taken from the link and the PLAY type.
        assertEquals("Xy12Ab34Cd5", server.store.posts.first { it.title == "Live practice" }.vid)
        assertEquals("PLAY", server.store.posts.first { it.title == "Live practice" }.type)
    }

    @Test
    fun tooShortTitleOrTextIsRefusedWithItsMessage() {
        val free = freeBoard(signIn())
        free.tap(R.id.btn_write)
        val write = next(free) as BoardWriteActivity
        val posts = server.store.posts.size

        write.findViewById<EditText>(R.id.ed_title).setText("A")
        write.findViewById<EditText>(R.id.ed_contents).setText("Long enough")
        // A one-letter title with long enough contents is refused, and so is a valid title with
        // one-letter contents. Neither attempt finishes the screen or adds a post.
        write.tap(R.id.btn_save)
        write.findViewById<EditText>(R.id.ed_title).setText("A title")
        write.findViewById<EditText>(R.id.ed_contents).setText("B")
        write.tap(R.id.btn_save)
        assertFalse(write.isFinishing)
        assertEquals(posts, server.store.posts.size)

        // A second sign-in gives a fresh main screen, from which the play writer is opened
        // directly.
        val main = signIn()
        BoardPlayWriteActivity.open(main, BoardPlayWriteActivity.ViewType.CONTENTS, "Play")
        val play = next(main) as BoardPlayWriteActivity
        play.findViewById<EditText>(R.id.ed_url).setText("https://youtu.be/Xy12Ab34Cd5")
        play.tap(R.id.btn_save)
        waitFor { play.findViewById<EditText>(R.id.ed_url_title).text.isNotEmpty() }
        // The title fetched from the link is overwritten with one letter, which is refused with
        // the title-length toast.
        play.findViewById<EditText>(R.id.ed_url_title).setText("X")
        play.tap(R.id.btn_save)

        waitFor { toastText() == play.getString(R.string.error_title_length) }
        assertEquals(posts, server.store.posts.size)
    }
}
