/*
 * Handles the server reply to a delete request: it hides the loading dialog first, then routes to
 * whichever adapter it was built with. With a picture adapter, the work goes to onPictureResponse.
 * Otherwise, on success, a one-button message confirms the delete. Once that message is accepted
 * with a response body, the callback posts a BoardContentDeletedEvent and closes the banner's
 * screen.
 */
package app.obroren

import com.dalnolin.mmt.R
import com.dalnolin.mmt.network.model.DataValue
import app.api.ApiCallback
import app.base.AnimatedActivity
import app.loading.LoadingDialog
import app.dialog2.MessageBox
import app.event.BoardContentDeletedEvent
import org.greenrobot.eventbus.EventBus

/**
 * Answers the delete of an artist banner (ObroRenAdapter) or of an artist picture
 * (ArtistPictureAdapter2, through the second constructor).
 */
class DeleteResponseCallback(private val adapter: ObroRenAdapter?, ctx: AnimatedActivity) : ApiCallback<DataValue>(ctx, true) {

  /**
   * Set only by the secondary constructor; when non-null it takes priority over adapter in
   * onResponse.
   */
  private var pictureAdapter: ArtistPictureAdapter2? = null

  constructor(adapter: ArtistPictureAdapter2, context: AnimatedActivity) : this(null, context) {
    pictureAdapter = adapter
  }

  override fun onResponse(success: Boolean, o: DataValue?, message: String?) {
    // Hidden before any branch, so the spinner also closes when the request fails.
    LoadingDialog.hide()

    // The return inside let leaves onResponse, so the banner path never runs for a picture delete.
    pictureAdapter?.let {
      onPictureResponse(it, success, o)
      return
    }
    val adapter = adapter ?: return
    if (success) {
      MessageBox.openSingle(adapter.mContext, adapter.mContext.getString(R.string.msg_delete_complete), object : MessageBox.YesListener {
        override fun OnYes() {
          // Without a body no event is posted and the activity stays open.
          if (o != null) {
            EventBus.getDefault().post(BoardContentDeletedEvent(o))
            adapter.mContext.finish()
          }
        }
      })
    }
  }

  /**
   * Only a successful delete shows the completion message. A failed one does nothing here.
   */
  private fun onPictureResponse(adapter: ArtistPictureAdapter2, result: Boolean, responseData: DataValue?) {
    if (result) {
      MessageBox.openSingle(
        adapter.mContext,
        adapter.mContext.getString(R.string.msg_delete_complete),
        DeleteCompleteListener(responseData, adapter)
      )
    }
  }
}
