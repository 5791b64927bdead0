/*
 * Provides a form for posting an artist picture made of a title and one image. The gallery result
 * goes through `ImagePicker` to `updateImagePreview`, which decodes the file with Glide into
 * `mTempImage` and shows it. `writeContents` checks the title length and that a bitmap exists. It
 * then fetches an object id, uploads the bitmap under that id and sends the write request with the
 * same id and title. `mIsLoading` and `LoadingDialog` are shared by these nested callbacks, and
 * every failure branch resets both. A successful write sets `REFRESH` as the result and closes the
 * screen.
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
import app.loading.LoadingDialog
import app.constants.ExtraKeys
import app.constants.RequestCodes
import com.dalnolin.mmt.R.id as ViewIds
import app.constants.AppConstants

/**
 * [photo]
 * 갤러리에서 사진을 선택하면 `updateImagePreview()` 함수가 호출 되고 경로를 `mTempImagePath` 에 저장된다.
 * Glide 를 이용하여 사진을 로드하고 `mTempImage` 에 저장한다.
 * 등록을 할때 `mTempImage` 가 null 이면 이미지 등록이 안된것으로 간주한다.
 */
class BoardArtistPictureWriteActivity : AnimatedActivity(R.layout.activity_artist_picture_write) {

    companion object {
        /**
         * `code` is optional and is stored in the extras even when null. `initActivity` then turns
         * it into an empty string.
         */
        fun open(context: AnimatedActivity, title: String, code: String? = null){
            val options = Bundle()
            options.putString(ExtraKeys.TITLE, title)
            options.putString(ExtraKeys.CODE, code)

            val activity = context
            val requestCode = RequestCodes.REQUEST
            activity.startActivityForResult(Intent(context, BoardArtistPictureWriteActivity::class.java).apply { putExtras(options) }, requestCode)
        }
    }

    /**
     * Created in `initActivity`. `onActivityResult` forwards to it, so it must be initialised
     * before any gallery result arrives.
     */
    lateinit var mPhoto: ImagePicker
    /**
     * Null means no usable image. `writeContents` refuses to post while this is null, whatever
     * `mTempImagePath` holds.
     */
    var mTempImage:Bitmap? = null
    var mTempImagePath: String? = null
    var mTitle:String = ""
    var mCode:String = ""


    @SuppressLint("SetTextI18n")
    override fun initActivity(savedInstanceState: Bundle?) {
        val message = getString(R.string.cancel)
        setPermissionCloseMesssage(message)

        // HEADER //
        findViewById<ImageView>(ViewIds.btn_close).setOnClickListener {
            onCloseClick(it)
        }
        findViewById<ImageView>(ViewIds.btn_help).visibility =View.VISIBLE
        findViewById<ImageView>(ViewIds.btn_help).setClickAnimationListener {
            onHelpClick(it)
        }

        // Reads the saved state or the extras under the keys that `open` and `onSaveInstanceState`
        // write, with an empty string when the key is absent.
        mCode = BundleUtils.getString(this, savedInstanceState, ExtraKeys.CODE)?:""
        mTitle = BundleUtils.getString(this, savedInstanceState, ExtraKeys.TITLE)?:""
        findViewById<TextView>(ViewIds.tv_title).setText(mTitle)

        // On failure, the path, bitmap and preview are all cleared, so an earlier image cannot be
        // posted by mistake.
        mPhoto = ImagePicker(this, false, object : ImagePicker.ResultListener{
            override fun OnResult(result: Boolean, result_path: String?) {
                if( result == true ) {
                    updateImagePreview(result_path)
                } else {
                    ToastManager.show(mContext, getString(R.string.error_load_failed))
                    mTempImagePath = null
                    mTempImage = null
                    findViewById<ImageView>(ViewIds.iv_image).setImageBitmap(null)
                }
            }

        }, AppConstants.SIZE_MAX_ARTIST_IMAGE_WIDTH)

        findViewById<Button>(ViewIds.btn_save).font("NotoSansKR-Medium-Hestia.otf")

        // 버튼
        findViewById<ImageView>(ViewIds.btn_close).setClickAnimationListener { onBackClick(it) }
        findViewById<FrameLayout>(ViewIds.btn_gallery).setClickAnimationListener { onGalleryClick(it) }
        findViewById<Button>(ViewIds.btn_save).setClickAnimationListener { onSaveClick(it) }

        // 제목
        findViewById<EditText>(ViewIds.ed_title).requestFocus()
    }


    // -------------------------------------------------------------------
    // LISTENER
    // -------------------------------------------------------------------
    // 닫기
    private fun onCloseClick(v:View?){
        finish()
    }

    // 도움말
    private fun onHelpClick(v:View?){
        BoardDetailNoticeActivity.help(mContext, "6085b0e45d0185dfee7584fa")
    }

    // 뒤로가기
    private fun onBackClick(v:View?){
        onBackPressed()
    }

    // 갤러리
    private fun onGalleryClick(v:View?){
        // The picked image comes back through `onActivityResult`, which forwards it to `mPhoto`
        // and then to the `ResultListener` above.
        mPhoto.openGallery()
    }


    // 글 저장
    private fun onSaveClick(v:View?){
        writeContents()
    }

    // -------------------------------------------------------------------
    // ACTION
    // -------------------------------------------------------------------
    /**
     * 이미지 미리보기 업데이트
     */
    fun updateImagePreview(imagePath: String?){
        // The path is stored before loading. Disk and memory caching are both off, so the file is
        // decoded fresh each time rather than served from Glide's caches.
        mTempImagePath = imagePath
        Glide.with(mContext)
            .asBitmap()
            .load(mTempImagePath)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .listener(object : RequestListener<Bitmap> {
                // Clears both fields so that save is blocked. The view change runs through
                // `runOnUiThread` so the ImageView is only touched on the main thread.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    ToastManager.show(mContext, getString(R.string.error_load_failed))
                    mTempImagePath = null
                    mTempImage = null
                    this@BoardArtistPictureWriteActivity.runOnUiThread{
                        findViewById<ImageView>(ViewIds.iv_image).setImageBitmap(null)
                    }
                    return false
                }

                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // This bitmap is what gets uploaded. Returning true tells Glide the listener
                    // has handled the resource itself.
                    mTempImage = resource
                    this@BoardArtistPictureWriteActivity.runOnUiThread{
                        findViewById<ImageView>(ViewIds.iv_image).setImageBitmap(resource)
                    }
                    return true
                }
            }).submit()
    }

    /**
     * 글 작성
     */
    fun writeContents() {
        // The title is trimmed first, so "  ab  " counts as length 2 when compared with
        // `SIZE_MIN_TITLE`. A title that is too short shakes the field and stops here.
        val title = findViewById<EditText>(ViewIds.ed_title).text.toString().trim()
        if( title.length < AppConstants.SIZE_MIN_TITLE ) {
            AnimationHelper.makeShake(findViewById<EditText>(ViewIds.ed_title))
            return
        }

        KeyboardUtils.hideKeyboard(mContext)

        // A missing image shakes the gallery button instead. Both checks run before the loading
        // guard, so an invalid tap never sets `mIsLoading`.
        if( mTempImage == null ){
            AnimationHelper.makeShake(findViewById<FrameLayout>(ViewIds.btn_gallery))
            return
        }

        if( mIsLoading == true ) return
        mIsLoading = true
        LoadingDialog.show(mContext, 0)

        // ObjectId 받기
        ApiClient.getObjectId(mContext, { mIsLoading = false; LoadingDialog.hide() }){ id ->

            // 이미지 업로드
            val uploader = ImageUploader()
            // The bitmap is uploaded as the ARTIST image type under the new id.
            uploader.uploadImage(mContext, ImageUploader.ImageType.ARTIST, mTempImage, id){ result2 ->
                // Without its uploaded image the picture is not written.
                if (!result2) {
                    mIsLoading = false
                    LoadingDialog.hide()
                    ToastManager.show(mContext, getString(R.string.error_image_not_found))
                    return@uploadImage
                }

                // 글작성
                val request = RequestWriteArtistPicture(id, title)
                ApiClient.with()?.writeArtistPicture(request)?.enqueue(
                    object : ApiCallback<ObjectIDData>(mContext, true) {
                        override fun onResponse(result: Boolean, data: ObjectIDData?, message: String?) {
                            // On success, the `REFRESH` result lets the caller reload before this
                            // screen finishes. On failure, only the loading state is reset, so the
                            // form stays filled in for a retry.
                            if( result == true ) {
                                mIsLoading = false
                                LoadingDialog.hide()
                                mContext.setResult(RequestCodes.ResultCodes.REFRESH) // 새로고침
                                finish()
                            } else {
                                mIsLoading = false
                                LoadingDialog.hide()
                            }
                        }
                    }
                )
            }
        }
    }


    // -------------------------------------------------------------------
    // OVERRIDE
    // -------------------------------------------------------------------
    override fun OnPermissionGrantResult(isGranted: Boolean) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to the picker, which then calls the `ResultListener` registered in
        // `initActivity`.
        mPhoto.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The keyboard is hidden before finishing. No result is set on this path.
        KeyboardUtils.hideSoftKeyboard(mContext, findViewById<EditText>(ViewIds.ed_title))
        finish()
    }

    override fun onDestroy() {
        KeyboardUtils.hideSoftKeyboard(mContext, findViewById<EditText>(ViewIds.ed_title))
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the title and code survive recreation. The chosen image and the typed title are not
        // written to the saved state here.
        outState.putString(ExtraKeys.TITLE, mTitle)
        outState.putString(ExtraKeys.CODE, mCode)
    }
}
