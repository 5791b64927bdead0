/*
 * Reacts to the like API response with a two-part flip of the like icon. On success, the icon
 * turns edge-on (90° over 110 ms). swapLikeIcon then sets the new image and turns it back (0° over
 * 100 ms), and when that ends finishLikeUpdate stores the new state in the item, posts a
 * BoardContentLikeEvent and rebinds the row. On failure or null data, only the loading dialog is
 * hidden.
 */
package app.obroren

import android.widget.ImageView
import androidx.core.view.ViewCompat
import app.api.ApiCallback
import app.base.AnimatedActivity
import app.loading.LoadingDialog
import app.event.BoardContentLikeEvent
import com.dalnolin.mmt.R
import com.dalnolin.mmt.network.model.BoardArtistPictureData
import com.dalnolin.mmt.network.model.DataValue
import org.greenrobot.eventbus.EventBus

internal class LikeResponseCallback(
    private val iv: ImageView,
    private val isLiked: Boolean,
    private val item: BoardArtistPictureData,
    private val adapter: ArtistPictureAdapter2,
    private val index: Int,
    context: AnimatedActivity
): ApiCallback<DataValue>(context, true) {
    companion object {
        fun swapLikeIcon(
            iv: ImageView,
            isLiked: Boolean,
            item: BoardArtistPictureData,
            data: DataValue,
            adapter: ArtistPictureAdapter2,
            index: Int
        ) {
            // isLiked is the state before the request, so the icon shows the opposite. For
            // example, a post that was liked gets img_like.
            iv.setImageResource(if (isLiked) R.mipmap.img_like else R.mipmap.img_like_on)

            ViewCompat.animate(iv)
                .rotationY(0f)
                .setDuration(100)
                .withEndAction {
                    finishLikeUpdate(item, isLiked, data, adapter, index)
                }
                .start()
        }

        fun finishLikeUpdate(
            item: BoardArtistPictureData,
            isLiked: Boolean,
            data: DataValue,
            adapter: ArtistPictureAdapter2,
            index: Int
        ) {
            // is_like is set by inverting the captured state, the count comes from data.value, and
            // data.flag is set so the posted event carries the new like state.
            item.is_like = !isLiked
            item.like = data.value
            data.flag = item.is_like

            EventBus.getDefault().post(BoardContentLikeEvent(data))

            // Rebinding at index makes onBindViewHolder redraw the icon and the like count from
            // the updated item.
            adapter.notifyItemChanged(index)
        }
    }

    override fun onResponse(result: Boolean, responseData: DataValue?, responseMessage: String?) {
        // The loading dialog opened in like() is hidden on every response, whether it succeeded or
        // failed.
        LoadingDialog.hide()

        if (result && responseData != null) {
            // Turn the icon edge-on, swap it, then turn it back
            ViewCompat.animate(iv)
                .rotationY(90f)
                .setDuration(110)
                .withEndAction {
                    swapLikeIcon(iv, isLiked, item, responseData, adapter, index)
                }
                .start()
        }
    }
}
