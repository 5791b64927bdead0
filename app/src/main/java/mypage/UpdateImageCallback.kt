/*
 * Handles the reply to linking an uploaded image id to the profile: the loading dialog hides on
 * each response, and on success the session user takes that id as picture and the page redraws.
 */
package mypage

import app.api.ApiCallback
import app.base.AnimatedActivity
import app.session.UserSession
import app.loading.LoadingDialog
import okhttp3.ResponseBody as ApiResponse

class UpdateImageCallback(private val id: String, private val fragment: MyPageFragment, context: AnimatedActivity) :
    ApiCallback<ApiResponse>(context, true) {
    override fun onResponse(isSuccess: Boolean, data: ApiResponse?, message: String?) {
        LoadingDialog.hide()

        if (isSuccess) {
            val user = UserSession.get()
            user.pic = this.id

            UserSession.set(user)

            this.fragment.updateProfile()
        }
    }
}
