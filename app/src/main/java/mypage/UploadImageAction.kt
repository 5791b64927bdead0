/*
 * Given a new object id, uploads the held bitmap as a profile image under it, running
 * UpdateImageAction on completion.
 */
package mypage

import android.graphics.Bitmap
import app.api.ImageUploader

class UploadImageAction(private val fragment: MyPageFragment, private val resource: Bitmap) : (String) -> Unit {
    override fun invoke(id: String) {
        ImageUploader().uploadImage(this.fragment.mContext, ImageUploader.ImageType.PROFILE, this.resource, id, UpdateImageAction(id, this.fragment))
    }
}
