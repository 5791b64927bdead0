/*
 * Handles the reply to a profile image removal: the loading dialog is hidden on each response, and
 * only on success is the given user's picture cleared, saved to UserSession and the page redrawn.
 */
package mypage

import app.api.ApiCallback
import app.base.AnimatedActivity
import app.session.UserSession
import app.loading.LoadingDialog
import okhttp3.ResponseBody as ApiResponse
import com.dalnolin.mmt.network.model.CustomerData

class DeleteImageCallback(private val user: CustomerData, private val fragment: MyPageFragment, context: AnimatedActivity) :
    ApiCallback<ApiResponse>(context, true) {
    override fun onResponse(isSuccess: Boolean, data: ApiResponse?, message: String?) {
        LoadingDialog.hide()

        if (isSuccess) {
            user.pic = null
            UserSession.set(this.user)

            this.fragment.updateProfile()
        }
    }
}
