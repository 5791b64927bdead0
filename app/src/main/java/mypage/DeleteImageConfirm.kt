/*
 * Runs the answer from the delete confirmation dialog: false does nothing, while true shows a
 * loading dialog and queues the profile image update, whose reply DeleteImageCallback handles with
 * the same user and page.
 */
package mypage

import app.api.ApiClient
import app.base.AnimatedActivity
import app.loading.LoadingDialog
import com.dalnolin.mmt.network.model.CustomerData
import com.dalnolin.mmt.network.model.ObjectIDData

class DeleteImageConfirm(private val context: AnimatedActivity, private val user: CustomerData, private val fragment: MyPageFragment) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) {
            LoadingDialog.show(context.mContext, 0)
            // Setting the all-zero id removes the profile image
            ApiClient.with()?.updateProfileImage(ObjectIDData("000000000000000000000000"))?.enqueue(DeleteImageCallback(this.user, this.fragment, this.context.mContext))
        }
    }
}
