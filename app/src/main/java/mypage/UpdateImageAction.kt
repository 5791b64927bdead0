package mypage

import app.api.ApiClient
import com.dalnolin.mmt.network.model.ObjectIDData

/**
 * Links the uploaded image's id to the user's profile on the server.
 */
class UpdateImageAction(private val id: String, private val fragment: MyPageFragment) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        ApiClient.with()?.updateProfileImage(ObjectIDData(this.id))?.enqueue(UpdateImageCallback(this.id, this.fragment, this.fragment.mContext))
    }
}
