package mypage

import app.api.ApiCallback
import app.base.AnimatedActivity
import app.common.UserSession
import app.loading.LoadingDialog
import app.net.ApiResponse

class UpdateImageCallback(private val id: String, private val fragment: MyPageFragment, context: AnimatedActivity) :
    ApiCallback<ApiResponse>(context, true) {
    override fun onResponse(isSuccess: Boolean, data: ApiResponse?, message: String?) {
        LoadingDialog.hide()

        // On success the new id goes into the session user before redrawing, because updateProfile
        // reads pic from UserSession.
        if (isSuccess) {
            val user = UserSession.get()
            user.pic = this.id

            UserSession.set(user)

            this.fragment.updateProfile()
        }
    }
}
