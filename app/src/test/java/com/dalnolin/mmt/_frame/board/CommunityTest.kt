/*
 * Exercises the community screens: cheers, the artist's private board, its leader ranking, and the
 * artist picture and banner boards. The private board tests cover search, hash-word push targets,
 * the members list, pinning and deleting. Each test signs in with the board test helpers and opens
 * a screen through its companion open() from the main screen. It then waits for the adapter to
 * load and acts through taps and confirm boxes. Finally it checks both the adapter's data and what
 * the server's store holds.
 */
package com.dalnolin.mmt._frame.board

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt._frame.user.UserPrivateLeaderActivity
import com.dalnolin.mmt.next
import com.dalnolin.mmt.tap
import com.dalnolin.mmt.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.server.Account
import stubs.server.Leader
import stubs.server.Store

@RunWith(RobolectricTestRunner::class)
class CommunityTest {
    private val server = StandIn.reset()

    /** The private board of the signed-in account's artist, opened as the clap lounge opens it. */
    private fun privateBoard(nick: String = "Starlight"): BoardPrivateActivity {
        val main = signIn(nick)
        BoardPrivateActivity.open(main, "Private board")
        val board = next(main) as BoardPrivateActivity
        // The board counts as ready once it has loaded and no load is still running.
        waitFor { board.mIsLoaded && !board.mIsLoading }
        return board
    }

    private fun messages(board: BoardPrivateActivity) = board.mAdapter.dataList.map { it.msg }

    /** Taps [id] on the row of the message that starts with [text] and confirms the box that [asked] opens. */
    private fun act(board: BoardPrivateActivity, text: String, id: Int, asked: Int, done: Int) {
        val list = board.findViewById<RecyclerView>(R.id.list)
        // The first message starting with text is used. The two confirm calls answer the question
        // box and then the completion box, in that order.
        tap(row(list, board.mAdapter.dataList.indexOfFirst { it.msg.startsWith(text) }).findViewById(id))
        confirm(board.getString(asked))
        confirm(board.getString(done))
    }

    @Test
    fun writtenCheerHeadsTheList() {
        val main = signIn()
        BoardCheerActivity.open(main, "Cheers")
        val cheer = next(main) as BoardCheerActivity
        // Two seeded cheers are listed before the new one is written.
        waitFor { cheer.mAdapter.itemCount == 2 }

        cheer.findViewById<EditText>(R.id.ed_text).setText("Fighting!")
        cheer.tap(R.id.btn_send)

        // A written cheer goes to the top of the list, which raises the count to 3.
        waitFor { cheer.mAdapter.dataList.firstOrNull()?.msg == "Fighting!" }
        assertEquals(3, cheer.mAdapter.itemCount)
    }

    @Test
    fun privateBoardSearchNarrowsTheList() {
        val board = privateBoard()
        assertEquals(3, board.mAdapter.itemCount)

        board.findViewById<SearchView>(R.id.ed_search).setQuery("concert", false)

        // The query "concert" leaves only one of the three seeded messages.
        waitFor { board.mAdapter.itemCount == 1 }
        assertEquals(listOf("Who is going to the concert?"), messages(board))
    }

    @Test
    fun hashWordOfAMessageIsItsPushTargetWhenTheAlertIsOn() {
        val board = privateBoard()

        board.findViewById<EditText>(R.id.ed_text).setText("#Moonwalk see you at the gate")
        // The alert button is visible for text that starts with a hash word. Turning it on stores
        // that word as the message's target.
        assertEquals(View.VISIBLE, board.findViewById<View>(R.id.btn_alert).visibility)
        board.tap(R.id.btn_alert)
        board.tap(R.id.btn_send)

        waitFor { messages(board).contains("#Moonwalk see you at the gate") }
        assertEquals("#Moonwalk", server.store.privates.first { it.msg == "#Moonwalk see you at the gate" }.target)
    }

    @Test
    fun infoBoxOpensTheMembersWhoWrote() {
        val board = privateBoard()
        board.tap(R.id.btn_menu)
        // layout_2 of the menu dialog opens the list of members who wrote on the board.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layout_2))

        val members = next(board) as com.dalnolin.mmt._frame.user.UserPrivateListActivity

        waitFor { members.mAdapter.itemCount == 2 }
        assertEquals(listOf("Starlight", "Moonwalk"), members.mAdapter.dataList.map { it.name })
    }

    @Test
    fun pinnedMessageMovesToTheTopAndAnUnpinnedOneBack() {
        val board = privateBoard()
        // The concert question starts last. Pinning moves it first, and unpinning sends it back to
        // the end, which leaves the rules message on top.
        assertEquals("Who is going to the concert?", messages(board).last())

        act(board, "Who is going", R.id.iv_pin, R.string.msg_pin, R.string.msg_pin_compete)
        waitFor { messages(board).first() == "Who is going to the concert?" }
        assertTrue(board.mAdapter.dataList[0].pin)

        // Unpinning asks with msg_pin_off but reports with the same msg_pin_compete string as
        // pinning.
        act(board, "Who is going", R.id.iv_pin, R.string.msg_pin_off, R.string.msg_pin_compete)
        waitFor { messages(board).last() == "Who is going to the concert?" }
        assertEquals("Rules: be kind to each other.", messages(board).first())
    }

    @Test
    fun deletingOnesOwnMessageRemovesIt() {
        val board = privateBoard()

        // Deleting the message that starts with #Moonwalk leaves 2 in the list and none with that
        // start in the store.
        act(board, "#Moonwalk", R.id.iv_delete, R.string.msg_delete, R.string.msg_delete_complete)

        waitFor { board.mAdapter.itemCount == 2 }
        assertFalse(messages(board).any { it.startsWith("#Moonwalk") })
        assertFalse(server.store.privates.any { it.msg.startsWith("#Moonwalk") })
    }

    @Test
    fun leaderRankingGoesOnWithItsRanksOnPageTwoAndApplyingMakesACandidate() {
        // Sunny gets a key so that it can sign in. Fan n gets 31 - n entries, so Fan1 has 30 and
        // Fan25 has 6, and no two sizes are equal.
        server.store.accounts += Account(_id = Store.newId(), akey = "5a5a5a5a5a5a5a5a5a5a5a5a5a5a5a01", seq = 3, nick = "Sunny", code = "AT001")
        for (n in 1..25) {
            server.store.accounts += Account(_id = Store.newId(), seq = 100L + n, nick = "Fan$n", code = "AT001")
            server.store.leaders += Leader(100L + n, "AT001", "2026-11-21T10:00:00.000Z", MutableList(31 - n) { 1000L + it })
        }
        val board = privateBoard("Sunny")
        board.tap(R.id.btn_menu)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layout_1))
        val leaders = next(board) as UserPrivateLeaderActivity
        // The first page stops at 20 rows, and its last row has rank 20.
        waitFor { leaders.mAdapter.itemCount == 20 }
        assertEquals(20, leaders.mAdapter.dataList.last().rank)

        leaders.findViewById<RecyclerView>(R.id.list).scrollBy(0, 100000)

        // Scrolling past the end loads the second page. Its 6 rows carry ranks 21 to 26,
        // continuing the count instead of restarting at 1.
        waitFor { leaders.mAdapter.itemCount == 26 }
        assertEquals(listOf(21, 22, 23, 24, 25, 26), leaders.mAdapter.dataList.drop(20).map { it.rank })

        // Applying asks, then confirms. Afterwards the store must hold a leader entry for Sunny's
        // seq 3 with AT001, and the button must switch to its cancel text.
        leaders.tap(R.id.btn_request)
        confirm(leaders.getString(R.string.msg_leader_request))
        confirm(leaders.getString(R.string.msg_request_leader_compete))
        assertTrue(server.store.leaders.any { it.seq == 3L && it.code == "AT001" })
        assertEquals(leaders.getString(R.string.request_leader_cancel), leaders.findViewById<Button>(R.id.btn_request).text.toString())
    }

    @Test
    fun pictureWrittenWithAnImageAppearsInThePictureListAndItsDetail() {
        val main = signIn()
        BoardArtistPictureListActivity.open(main, "Pictures", "AT001", 10, 10)
        val pictures = next(main) as BoardArtistPictureListActivity
        // The picture list for AT001 opens with one seeded picture.
        waitFor { pictures.mAdapter.itemCount == 1 }
        pictures.tap(R.id.btn_write)
        val write = next(pictures) as BoardArtistPictureWriteActivity

        pickPhoto(write)
        waitFor { write.mTempImage != null }
        write.findViewById<EditText>(R.id.ed_title).setText("Birthday cake")
        write.tap(R.id.btn_save)
        returnTo(pictures, write)

        // The new picture comes first, ahead of the seeded one, and its original is stored under
        // its id.
        waitFor { pictures.mAdapter.itemCount == 2 }
        val picture = pictures.mAdapter.dataList[0]
        assertEquals("Birthday cake", picture.title)
        assertTrue(server.store.files.containsKey("contents/artist/org/${picture._id}"))
        tap(row(pictures.findViewById(R.id.list), 0))
        val detail = next(pictures) as BoardArtistPictureDetailActivity
        waitFor { detail.mAdapter.itemCount == 1 }
        assertEquals("Birthday cake", detail.mAdapter.dataList[0].title)
    }

    @Test
    fun deletingOnesOwnBannerRemovesItFromTheBannerList() {
        // Moonwalk is moved to AT001 before signing in, which is the code the banner list below is
        // opened for.
        server.store.accountByNick("Moonwalk")!!.code = "AT001"
        val main = signIn("Moonwalk")
        BoardObroRenListActivity.open(main, "Banners", "AT001", 10, 10)
        val banners = next(main) as BoardObroRenListActivity
        waitFor { banners.mAdapter.itemCount == 1 }
        tap(row(banners.findViewById(R.id.list), 0))
        val detail = next(banners) as BoardObroRenDetailActivity
        waitFor { detail.mAdapter.itemCount == 1 }

        tap(row(detail.findViewById(R.id.list), 0).findViewById(R.id.iv_delete))
        confirm(detail.getString(R.string.msg_delete))
        confirm(detail.getString(R.string.msg_delete_complete))

        waitFor { detail.isFinishing }
        assertEquals(0, banners.mAdapter.itemCount)
        // No stored picture may still carry the banner flag once the only banner is deleted.
        assertFalse(server.store.pictures.any { it.banner })
    }

    @Test
    fun likeIsCountedOncePerUser() {
        val main = signIn()
        BoardArtistPictureListActivity.open(main, "Pictures", "AT001", 10, 10)
        val pictures = next(main) as BoardArtistPictureListActivity
        tap(row(pictures.findViewById(R.id.list), 0))
        val detail = next(pictures) as BoardArtistPictureDetailActivity
        waitFor { detail.mAdapter.itemCount == 1 }
        val picture = detail.mAdapter.dataList[0]
        // The seeded picture starts liked by the signed-in account.
        assertTrue(picture.is_like)

        tap(row(detail.findViewById(R.id.list), 0).findViewById<View>(R.id.iv_like))
        waitFor { !picture.is_like }
        assertEquals(0L, picture.like)
        tap(row(detail.findViewById(R.id.list), 0).findViewById<View>(R.id.iv_like))
        waitFor { picture.is_like }

        assertEquals(1L, picture.like)
        // After unliking and liking again, the count is back to 1 and the stored likes list holds
        // seq 1 exactly once.
        assertEquals(listOf(1L), server.store.pictures.first { it._id == picture._id }.likes)
    }
}
