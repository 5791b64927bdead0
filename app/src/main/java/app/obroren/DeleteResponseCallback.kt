package app.obroren

import com.dalnolin.mmt.R
import com.dalnolin.mmt.network.model.DataValue
import app.api.ApiCallback
import app.base.AnimatedActivity
import app.loading.LoadingDialog
import app.dialog2.MessageBox
import app.event.BoardContentDeletedEvent
import org.greenrobot.eventbus.EventBus

class DeleteResponseCallback(private val adapter: ObroRenAdapter, ctx: AnimatedActivity) : ApiCallback<DataValue>(ctx, true) {

  /**
   * The loading dialog closes on every response; the confirmation box appears only on success.
   */
  override fun onResponse(success: Boolean, o: DataValue?, message: String?) {
    LoadingDialog.hide()

    if (success) {
      MessageBox.openSingle(adapter.mContext, adapter.mContext.getString(R.string.msg_delete_complete), object : MessageBox.YesListener {
        override fun OnYes() {
          // The deleted event is posted and the screen closed only after OK, and only when there
          // is a body.
          if (o != null) {
            EventBus.getDefault().post(BoardContentDeletedEvent(o))
            adapter.mContext.finish()
          }
        }
      })
    }
  }
}
