package mypage

import app.api.ApiClient
import app.dialog.ToastManager
import com.dalnolin.mmt.R
import com.dalnolin.mmt.network.model.ObjectIDData

/**
 * Links the uploaded image's id to the user's profile on the server.
 */
class UpdateImageAction(private val id: String, private val fragment: MyPageFragment) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        // A failed upload is not linked: the profile is redrawn as it was.
        if (!result) {
            ToastManager.show(fragment.mContext, fragment.getString(R.string.error_save_failed))
            return fragment.updateProfile()
        }
        ApiClient.with()?.updateProfileImage(ObjectIDData(this.id))?.enqueue(UpdateImageCallback(this.id, this.fragment, this.fragment.mContext))
    }
}
