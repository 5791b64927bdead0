/*
 * Checks that tapping a post's picture in the board detail list opens an image-viewer dialog at
 * zoom 1, and that the viewer's download button saves the picture. The server from StandIn.reset()
 * gets a 120×90 PNG for the post before sign-in, so the detail screen can load it. Success of the
 * save is read from the toast text.
 */
package app.dialog2

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import com.dalnolin.mmt._frame.board.BoardDetailActivity
import com.dalnolin.mmt._frame.board.row
import com.dalnolin.mmt._frame.board.signIn
import com.dalnolin.mmt.common.custom.CustomImageViewer
import com.dalnolin.mmt.next
import com.dalnolin.mmt.tap
import com.dalnolin.mmt.toastText
import com.dalnolin.mmt.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class ImageViewerDialogTest {
    private val server = StandIn.reset()

    @Test
    fun aPostsPictureOpensFullSizeInTheViewerAndIsSaved() {
        // Setting pic on the post gives its detail row an image view to tap, and the PNG is stored
        // under a key built from the post's id.
        val post = server.store.posts.first { it.title == "Vote together" }.apply { pic = true }
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.store.files["contents/board/org/${post._id}"] = png.toByteArray()
        val main = signIn()
        BoardDetailActivity.open(main, ArtistBoardType.FREE, post._id, post.title)
        val detail = next(main) as BoardDetailActivity

        waitFor { detail.mAdapter.itemCount > 0 }
        tap(row(detail.findViewById<RecyclerView>(R.id.list), 0).findViewById<ImageView>(R.id.iv_image))
        val viewer = ShadowDialog.getLatestDialog().findViewById<CustomImageViewer>(R.id.iv_image)
        // The picture loads asynchronously, so zoom is read only once a drawable is set; 1f means
        // the viewer opens at its base scale.
        waitFor { viewer.drawable != null }
        assertEquals(1f, viewer.zoom)

        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_down))

        waitFor { toastText() == detail.getString(R.string.msg_saved_gallery) }
    }
}
