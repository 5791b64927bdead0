/*
 * Lets the user pick a gallery image and type a title, then submits both as a new entry and
 * returns a refresh result to the caller. initActivity reads the title and code, sets fonts and
 * buttons, and builds an ImagePicker whose result goes to updateImagePreview; onActivityResult
 * passes results on to that picker. updateImagePreview decodes the file with Glide, keeps the
 * bitmap in mTempImage and shows it. writeContents checks the title and the image, then chains
 * three calls that share one id: getObjectId, the image upload and writeObroRen. mIsLoading and
 * the loading dialog are held across the whole chain and released at each exit.
 */
package com.dalnolin.mmt._frame.board

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.api.ApiCallback
import app.api.ApiClient
import app.api.ImageUploader
import app.base.AnimatedActivity
import app.constants.AppConstants
import app.constants.ExtraKeys
import app.constants.RequestCodes
import com.dalnolin.mmt.R.id as ViewIds
import app.loading.LoadingDialog
import app.dialog.ToastManager
import app.util.font
import app.util.setClickAnimationListener
import app.util2.AnimationHelper
import app.util2.BundleUtils
import app.util2.ImagePicker
import app.util2.KeyboardUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalnolin.mmt.R
import com.dalnolin.mmt.network.model.ObjectIDData
import com.dalnolin.mmt.network.model.RequestWriteArtistPicture

class BoardObroRenWriteActivity : AnimatedActivity(R.layout.activity_artist_banner_write) {
    var mTitle: String = ""

    /**
     * Assigned in initActivity; onGalleryClicked and onActivityResult both use it, so neither may
     * run earlier.
     */
    lateinit var mPhoto: ImagePicker
    var mTempImagePath: String? = null
    /**
     * Set together when a picked image decodes and cleared together on failure; writeContents
     * checks only mTempImage before submitting.
     */
    var mTempImage: Bitmap? = null

    /**
     * Read from the extras in initActivity and written back in onSaveInstanceState under
     * ExtraKeys.CODE.
     */
    var mCode: String = ""

    companion object {
        fun open(context: AnimatedActivity, title: String, code: String? = null) {
            val bundle = Bundle()
            bundle.putString(ExtraKeys.TITLE, title)
            bundle.putString(ExtraKeys.CODE, code)

            val intent = Intent(context, BoardObroRenWriteActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, RequestCodes.REQUEST)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initActivity(bundle: Bundle?) {
        setPermissionCloseMesssage(getString(R.string.cancel))

        findViewById<ImageView>(ViewIds.btn_close).setOnClickListener { v -> onCloseClicked(v) }
        findViewById<ImageView>(ViewIds.btn_help).let {
            it.visibility = View.VISIBLE
            it.setClickAnimationListener { v -> onHelpClicked(v) }
        }

        mCode = BundleUtils.getString(this, bundle, ExtraKeys.CODE) ?: ""
        mTitle = BundleUtils.getString(this, bundle, ExtraKeys.TITLE) ?: ""
        findViewById<TextView>(ViewIds.tv_title).text = mTitle

        findViewById<TextView>(ViewIds.tv_desc).font("NotoSansKR-Regular-Hestia.otf")

        // On failure both temp fields and the preview are cleared, so saving is blocked until
        // another image loads.
        mPhoto = ImagePicker(this, false, object : ImagePicker.ResultListener {
            override fun OnResult(bSuccess: Boolean, sPath: String?) {
                if (bSuccess) {
                    updateImagePreview(sPath)

                } else {
                    ToastManager.show(mContext, getString(R.string.error_load_failed))
                    mTempImagePath = null
                    mTempImage = null
                    findViewById<ImageView>(ViewIds.iv_image).setImageBitmap(null)
                }
            }
        }, AppConstants.SIZE_MAX_ARTIST_BANNER_WIDTH, true)


        findViewById<Button>(ViewIds.btn_save).font("NotoSansKR-Medium-Hestia.otf")
        findViewById<ImageView>(ViewIds.btn_close).setClickAnimationListener { v -> onBackClicked(v) }
        findViewById<FrameLayout>(ViewIds.btn_gallery).setClickAnimationListener { v -> onGalleryClicked(v) }
        findViewById<Button>(ViewIds.btn_save).setClickAnimationListener { v -> onSaveClicked(v) }



        findViewById<EditText>(ViewIds.ed_title).requestFocus()
    }

    private fun onHelpClicked(view: View) {
        BoardDetailNoticeActivity.help(mContext, "61bdbef6377d77c126d33a62")
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun onGalleryClicked(view: View) {
        mPhoto.openGallery()
    }

    private fun onSaveClicked(view: View) {
        writeContents()
    }

    override fun OnPermissionGrantResult(bGranted: Boolean) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each activity result is also passed to mPhoto, which is how the gallery flow started by
        // openGallery comes back.
        mPhoto.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Does not call super; it hides the keyboard for ed_title and finishes directly.
     */
    override fun onBackPressed() {
        KeyboardUtils.hideSoftKeyboard(mContext, findViewById(ViewIds.ed_title))
        finish()
    }

    override fun onDestroy() {
        // Hides the keyboard before teardown so it does not stay open after the screen closes.
        KeyboardUtils.hideSoftKeyboard(mContext, findViewById(ViewIds.ed_title))
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ExtraKeys.TITLE, mTitle)
        outState.putString(ExtraKeys.CODE, mCode)
    }


    fun updateImagePreview(sPath: String?) {
        mTempImagePath = sPath

        // Caching is off in memory and on disk, so a new pick at the same path is decoded again.
        // submit() loads off the UI thread, which is why both callbacks go through runOnUiThread
        // to touch the view.
        Glide.with(mContext).asBitmap().load(mTempImagePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).listener(object : RequestListener<Bitmap> {
            override fun onResourceReady(
                bitmap: Bitmap,
                model: Any?,
                target: Target<Bitmap>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                mTempImage = bitmap



                runOnUiThread { this@BoardObroRenWriteActivity.showImagePreview(bitmap) }

                // Returning true marks the resource as handled, so Glide does not pass it on to
                // the submitted target.
                return true
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                ToastManager.show(mContext, getString(R.string.error_load_failed))
                mTempImagePath = null
                mTempImage = null

                runOnUiThread { this@BoardObroRenWriteActivity.clearImagePreview() }

                // Returning false lets Glide go on with its normal failure handling after the
                // state above is cleared.
                return false
            }
        }).submit()
    }

    private fun clearImagePreview() {
        findViewById<ImageView>(ViewIds.iv_image).setImageBitmap(null)
    }

    private fun showImagePreview(bitmap: Bitmap?) {
        findViewById<ImageView>(ViewIds.iv_image).setImageBitmap(bitmap)
    }


    fun writeContents() {
        // The text is trimmed before the length check, e.g. with a minimum of 2, "  a " becomes
        // "a", which has length 1 and makes the field shake.
        val title = findViewById<EditText>(ViewIds.ed_title).text.toString().trim()
        if(title.length < AppConstants.SIZE_MIN_TITLE) {
            AnimationHelper.makeShake(findViewById<EditText>(ViewIds.ed_title))
            return
        }



        KeyboardUtils.hideKeyboard(mContext)


        // The image is checked after the title, so with both missing only the title field shakes.
        if(mTempImage == null) {
            AnimationHelper.makeShake(findViewById<FrameLayout>(ViewIds.btn_gallery))
            return
        }
        // This guard comes after validation, so taps during a save in progress are ignored.
        if(mIsLoading) { return }
        mIsLoading = true
        LoadingDialog.show(mContext, 0L)

        // The first lambda clears the loading state if getting an id fails. The id from the second
        // lambda names both the upload and the entry written below.
        ApiClient.getObjectId(mContext, { mIsLoading = false; LoadingDialog.hide() }) { id ->
            val imageType = ImageUploader.ImageType.ARTIST_BANNER
            val uploader = ImageUploader()

            // The bitmap uploaded is the one decoded in updateImagePreview, not a re-read of
            // mTempImagePath.
            uploader.uploadImage(mContext, imageType, mTempImage, id) { bSucceed ->
                // Without its uploaded image the banner is not written.
                if (!bSucceed) {
                    mIsLoading = false
                    LoadingDialog.hide()
                    ToastManager.show(mContext, getString(R.string.error_image_not_found))
                    return@uploadImage
                }
                // 사진 및 스트레이지 url 등록을 성공한 후 마지막단계로 글쓰기 결과값을 전달한다.
                val param = RequestWriteArtistPicture(id, title)
                ApiClient.with()?.writeObroRen(param)?.enqueue(object : ApiCallback<ObjectIDData>(mContext, true) {
                    override fun onResponse(bSuccess: Boolean, data: ObjectIDData?, errmsg: String?) {
                        if(bSuccess) {



                            mIsLoading = false
                            LoadingDialog.hide()
                            // The caller started this screen with startActivityForResult, so it
                            // gets REFRESH and can reload its list.
                            mContext.setResult(RequestCodes.Result.REFRESH)
                            finish()

                        } else {
                            // On a failed write only the loading state is released; the screen
                            // stays open with its input, so the user can save again.
                            mIsLoading = false
                            LoadingDialog.hide()
                        }
                    }
                })
            }
        }
    }
}
