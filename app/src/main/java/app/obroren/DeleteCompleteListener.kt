/*
 * Acts only when response data is present: it posts a BoardContentDeletedEvent carrying that data
 * and finishes the adapter's host activity. With null data, OnYes does nothing.
 */
package app.obroren

import app.dialog2.MessageBox.YesListener
import app.event.BoardContentDeletedEvent
import com.dalnolin.mmt.network.model.DataValue
import org.greenrobot.eventbus.EventBus

internal class DeleteCompleteListener(
    private val responseData: DataValue?,
    private val adapter: ArtistPictureAdapter2
) : YesListener {
    override fun OnYes() {
        if (responseData != null) {
            EventBus.getDefault().post(BoardContentDeletedEvent(responseData))
            adapter.mContext.finish()
        }
    }
}
