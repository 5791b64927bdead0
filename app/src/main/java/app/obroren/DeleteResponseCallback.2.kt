package app.obroren

import app.api.ApiCallback
import app.base.AnimatedActivity
import app.loading.LoadingDialog
import app.dialog2.MessageBox
import com.dalnolin.mmt.R
import com.dalnolin.mmt.network.model.DataValue

internal class DeleteResponseCallback(
    val adapter: ArtistPictureAdapter2,
    context: AnimatedActivity
) : ApiCallback<DataValue>(context, true) {
    /**
     * The loading dialog is hidden whatever the result. Only a successful delete shows the
     * completion message. A failed one does nothing here.
     */
    override fun onResponse(result: Boolean, responseData: DataValue?, responseMessage: String?) {
        LoadingDialog.hide()

        if (result) {
            MessageBox.openSingle(
                adapter.mContext,
                adapter.mContext.getString(R.string.msg_delete_complete),
                DeleteCompleteListener(responseData, adapter)
            )
        }
    }
}
