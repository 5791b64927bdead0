/*
 * A board post editor: it collects a title, body text, an optional photo and an optional video id,
 * and submits them as one post. open starts the screen for a result, and initActivity restores the
 * type, title and code from the extras or the saved state. Photo picks come back through
 * ImagePicker and are loaded into mTempImage by updateImagePreview, while video picks arrive in
 * onActivityResult as mVID. writeContents fetches an object id, uploads the photo under that id,
 * then sends the post. The mIsLoading flag and the loading dialog cover that whole chain, and a
 * successful send finishes with the REFRESH result.
 */
package com.dalnolin.mmt._frame.board

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.api.ApiCallback
import app.api.ApiClient
import app.api.ImageUploader
import app.base.AnimatedActivity
import app.constants.AppConstants
import app.constants.ExtraKeys
import app.constants.RequestCodes
import app.loading.LoadingDialog
import app.dialog.ToastManager
import app.dialog2.MessageBox
import com.dalnolin.mmt.R.id as ViewIds
import app.permission.PermissionHelper
import app.util.FontUtils
import app.util.showKeyboard
import app.util.intoPlay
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
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import com.dalnolin.mmt.network.model.ObjectIDData
import com.dalnolin.mmt.network.model.RequestWriteContents

class BoardWriteActivity : AnimatedActivity(R.layout.activity_board_write) {

    companion object {
        /**
         * Packs the board type, screen title and optional code into extras and starts the editor
         * for a result under RequestCodes.REQUEST; a null code is stored as null and read back as
         * an empty string in initActivity.
         */
        fun open(context: AnimatedActivity, type: ArtistBoardType, title: String, code: String? = null) {
            val bundle = Bundle()
            bundle.putSerializable(ExtraKeys.TYPE, type)
            bundle.putString(ExtraKeys.TITLE, title)
            bundle.putString(ExtraKeys.CODE, code)
            val request = RequestCodes.REQUEST
            val intent = Intent(context, BoardWriteActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, request)
        }
    }

    /**
     * Shown in tv_title and written back in onSaveInstanceState under the same key that open uses.
     */
    var mTitle: String = ""
    var mCode: String = ""
    /**
     * Assigned in initActivity only when the bundle holds a TYPE value, and sent as the post type.
     */
    lateinit var mType: ArtistBoardType
    lateinit var mPhoto: ImagePicker

    /**
     * Decoded photo awaiting upload; null means the post has no photo, and writeContents reads it
     * both for the upload and for the pic flag.
     */
    var mTempImage: Bitmap? = null
    /**
     * Path of the picked file, set before decoding starts and cleared whenever the preview is
     * removed.
     */
    var mTempImagePath: String? = null
    /**
     * Video id returned from the video screen; the empty string means no video is attached.
     */
    var mVID: String = ""

    /**
     * Shows the live character count against the configured maximum, so 12 characters with a limit
     * of 300 would display "12 / 300".
     */
    fun updateTextCount(activity: BoardWriteActivity) {
        val length = activity.findViewById<EditText>(ViewIds.ed_contents).length()
        activity.findViewById<TextView>(ViewIds.tv_length).text = "$length / ${activity.resources.getInteger(R.integer.size_max_write)}"
    }

    fun onCloseClick(activity: BoardWriteActivity, view: View) = activity.finish()
    fun onBackClick(activity: BoardWriteActivity, view: View) = activity.onBackPressed()
    /**
     * Save only starts validation; nothing is sent when a field is too short.
     */
    fun onSaveClick(activity: BoardWriteActivity, view: View) = activity.writeContents()

    fun onVoiceClick(view: View) {

    }

    fun onCameraClick(activity: BoardWriteActivity, view: View) {
        if (PermissionHelper.grantPermissions(
                activity.mContext,
                Manifest.permission.CAMERA
            )
        ) {
            activity.mPhoto.openCarmera()
        }
    }

    /**
     * A refused permission does nothing here.
     */
    override fun OnPermissionGrantResult(success: Boolean) = if (success) mPhoto.openCarmera() else Unit

    fun onGalleryClick(activity: BoardWriteActivity, view: View) = activity.mPhoto.openGallery()
    /**
     * The chosen video id comes back through onActivityResult with the DATA result code.
     */
    fun onVideoClick(activity: BoardWriteActivity, view: View) = BoardPlayWriteActivity.open(activity.mContext, BoardPlayWriteActivity.ViewType.SELECTOR)
    fun onContentsClick(activity: BoardWriteActivity, view: View) {
        activity.findViewById<EditText>(ViewIds.ed_contents).requestFocus()
        activity.findViewById<EditText>(ViewIds.ed_contents).showKeyboard()
    }

    /**
     * The whole image area is the tap target, and a tap with no loaded bitmap is ignored.
     */
    fun onImageDeleteClick(activity: BoardWriteActivity, view: View) {
        if (activity.mTempImage == null) return

        MessageBox.open(activity.mContext,
            getString(R.string.msg_delete_image),
            getString(R.string.yes),
            getString(R.string.no),
            object : MessageBox.YesNoListener {
                // Clears the preview, the bitmap and the path together, so a later save sends no
                // photo.
                override fun OnYes() {
                    activity.findViewById<ImageView>(ViewIds.iv_image).setImageBitmap(null)
                    activity.mTempImage = null
                    activity.mTempImagePath = null
                    activity.findViewById<ConstraintLayout>(ViewIds.layout_image).visibility = View.GONE
                }

                override fun OnNo() {

                }
            })
    }

    fun onVideoDeleteClick(activity: BoardWriteActivity, view: View) {
        // Same pattern as the image: the prompt only appears while a video id is set, and Yes
        // empties mVID so the post is sent without a video.
        if (activity.mVID.isEmpty()) return

        MessageBox.open(activity.mContext,
            getString(R.string.msg_delete_video),
            getString(R.string.yes),
            getString(R.string.no),
            object : MessageBox.YesNoListener {
                override fun OnYes() {
                    activity.findViewById<ImageView>(ViewIds.iv_play).setImageBitmap(null)
                    activity.mVID = ""
                    activity.findViewById<ConstraintLayout>(ViewIds.layout_play).visibility = View.GONE
                }

                override fun OnNo() {

                }
            })
    }

    @SuppressLint("SetTextI18n")
    override fun initActivity(savedInstanceState: Bundle?) {
        setPermissionCloseMesssage(getString(R.string.cancel))

        this.findViewById<ImageView>(ViewIds.btn_close).setOnClickListener { onCloseClick(this, it) }

        // Reads from savedInstanceState when present, otherwise from the launch extras, because
        // open and onSaveInstanceState use the same keys.
        BundleUtils.getSerializable(this, savedInstanceState, ExtraKeys.TYPE)?.let { this.mType = it as ArtistBoardType }
        this.mCode = BundleUtils.getString(this, savedInstanceState, ExtraKeys.CODE) ?: ""
        this.mTitle = BundleUtils.getString(this, savedInstanceState, ExtraKeys.TITLE) ?: ""
        this.findViewById<TextView>(ViewIds.tv_title).text = mTitle

        // 이미지 최대 높이를 입력창 너비에 맞춤
        this.findViewById<EditText>(ViewIds.ed_contents).let { view ->
            if (view.isLaidOut && !view.isLayoutRequested) {
                // The view is already measured, so its width can cap the image height at once.
                this.findViewById<ImageView>(ViewIds.iv_image).maxHeight = view.width
                this.findViewById<ImageView>(ViewIds.iv_image).requestLayout()
            } else {
                // Before the first layout the width is still zero, so the cap waits for the first
                // layout pass.
                view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Removed first so the cap is applied only once and not again on later
                        // layout changes.
                        v.removeOnLayoutChangeListener(this)
                        this@BoardWriteActivity.findViewById<ImageView>(ViewIds.iv_image).maxHeight = v.width
                        this@BoardWriteActivity.findViewById<ImageView>(ViewIds.iv_image).requestLayout()
                    }
                })
            }
        }

        this.findViewById<ConstraintLayout>(ViewIds.layout_image).setOnClickListener { onImageDeleteClick(this, it) }
        this.findViewById<ConstraintLayout>(ViewIds.layout_play).setOnClickListener { onVideoDeleteClick(this, it) }
        // Success loads the picked path into the preview; failure shows an error and clears the
        // same state that the delete prompt clears.
        this.mPhoto = ImagePicker(this, true, object: ImagePicker.ResultListener {
            override fun OnResult(success: Boolean, path: String?) {
                if (success) {
                    updateImagePreview(path)
                } else {
                    ToastManager.show(mContext, getString(R.string.error_load_failed))
                    mTempImagePath = null
                    mTempImage = null
                    this@BoardWriteActivity.findViewById<ImageView>(ViewIds.iv_image).setImageBitmap(null)
                    this@BoardWriteActivity.findViewById<ConstraintLayout>(ViewIds.layout_image).visibility =
                        View.GONE
                }
            }
        })

        // Each run block receives the view id as its receiver, which is then used to find the view
        // and apply its font file.
        ViewIds.btn_save.run { FontUtils.font(this@BoardWriteActivity.findViewById<Button>(this@run), "NotoSansKR-Medium-Hestia.otf") }
        ViewIds.ed_contents.run { FontUtils.font(this@BoardWriteActivity.findViewById<EditText>(this@run), "NotoSansKR-Light-Hestia.otf") }
        ViewIds.tv_length.run { FontUtils.font(this@BoardWriteActivity.findViewById<TextView>(this@run), "NotoSansKR-Regular-Hestia.otf") }

        this.findViewById<ImageView>(ViewIds.btn_close).setClickAnimationListener { onBackClick(this, it) }
        this.findViewById<ImageView>(ViewIds.btn_camera).setClickAnimationListener { onCameraClick(this, it) }
        this.findViewById<ImageView>(ViewIds.btn_gallery).setClickAnimationListener { onGalleryClick(this, it) }
        this.findViewById<ImageView>(ViewIds.btn_video).setClickAnimationListener { onVideoClick(this, it) }
        this.findViewById<ImageView>(ViewIds.btn_voice).setClickAnimationListener { onVoiceClick(it) }

        this.findViewById<EditText>(ViewIds.ed_contents).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Recounts on every edit so the counter always matches the current text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                this@BoardWriteActivity.updateTextCount(this@BoardWriteActivity)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        this.findViewById<Button>(ViewIds.btn_save).setClickAnimationListener { onSaveClick(this, it) }
        this.findViewById<LinearLayout>(ViewIds.layout_ed).setOnClickListener { onContentsClick(this, it) }

        // Sets the counter once for the initial text, since the watcher only fires on later
        // changes.
        updateTextCount(this@BoardWriteActivity)
        this.findViewById<EditText>(ViewIds.ed_title).requestFocus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any DATA result is treated as a video pick, whatever the request code, and the return
        // keeps it from reaching the image picker.
        if (resultCode == RequestCodes.ResultCodes.DATA) {
            data?.getStringExtra(ExtraKeys.DATA)?.apply {
                mVID = this
                this@BoardWriteActivity.findViewById<ConstraintLayout>(ViewIds.layout_play).visibility =
                    View.VISIBLE
                // Shows a preview of the chosen video in iv_play.
                this@BoardWriteActivity.findViewById<ImageView>(ViewIds.iv_play).intoPlay(this, true)
            }
            return
        }
        // All other results, such as camera or gallery returns, go to ImagePicker, which reports
        // through the listener set in initActivity.
        mPhoto.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Hides the keyboard before closing; finish is called directly instead of the default back
        // handling.
        KeyboardUtils.hideSoftKeyboard(mContext, findViewById<EditText>(ViewIds.ed_contents))
        finish()
    }

    override fun onDestroy() {
        KeyboardUtils.hideSoftKeyboard(mContext, findViewById<EditText>(ViewIds.ed_contents))
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the same keys that open puts in the extras, so initActivity can restore the
        // screen after recreation.
        outState.putSerializable(ExtraKeys.TYPE, mType)
        outState.putString(ExtraKeys.TITLE, mTitle)
        outState.putString(ExtraKeys.CODE, mCode)
    }

    // 이미지 선택 후 확인 수행
    fun updateImagePreview(filePath: String?) {
        // Glide loads the file as a bitmap with no disk or memory caching, so picking the same
        // path again decodes the file anew; submit delivers to the listener off the main thread,
        // which is why both callbacks post their view changes with runOnUiThread.
        this.mTempImagePath = filePath
        Glide.with(mContext).asBitmap().load(filePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide carry on with its normal failure handling after
                    // this cleanup.
                    ToastManager.show(mContext, getString(R.string.error_load_failed))
                    mTempImagePath = null
                    mTempImage = null
                    this@BoardWriteActivity.runOnUiThread { clearImagePreview(this@BoardWriteActivity) }
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning true marks the resource as handled by this listener, so the bitmap
                    // reaches the screen only through showImagePreview.
                    mTempImage = resource
                    this@BoardWriteActivity.runOnUiThread {
                        showImagePreview(this@BoardWriteActivity, resource)
                    }
                    return true
                }
            }).submit()


    }


    // 이미지 미리보기 화면 초기화
    private fun clearImagePreview(activity: BoardWriteActivity) {
        // 이미지 초기화
        activity.findViewById<ImageView>(ViewIds.iv_image).setImageBitmap(null)

        // 이미지 영역 숨김
        activity.findViewById<ConstraintLayout>(ViewIds.layout_image).visibility = View.GONE
    }

    // 이미지 미리보기 화면 보기
    private fun showImagePreview(activity: BoardWriteActivity, bitmap: Bitmap?) {
        // 이미지 표시
        activity.findViewById<ImageView>(ViewIds.iv_image).setImageBitmap(bitmap)

        // 이미지 영역 표시
        activity.findViewById<ConstraintLayout>(ViewIds.layout_image).visibility = View.VISIBLE
    }

    fun writeContents() {

        // The return inside run leaves writeContents itself, because run is inline; the title is
        // checked first, so a short title shakes only that field and the contents are not checked.
        val title = ViewIds.ed_title.run {
            val str = this@BoardWriteActivity.findViewById<EditText>(this@run).text.toString().trim()
            if (str.length < AppConstants.SIZE_MIN_TITLE) {
                AnimationHelper.makeShake(this@BoardWriteActivity.findViewById<EditText>(this))
                return
            }
            else str
        }
        val contents = ViewIds.ed_contents.run {
            val str = this@BoardWriteActivity.findViewById<EditText>(this@run).text.toString().trim()
            // Lengths are measured after trimming, so text made only of spaces counts as empty.
            if (str.length < AppConstants.SIZE_MIN_CONTENTS) {
                AnimationHelper.makeShake(this@BoardWriteActivity.findViewById<EditText>(this))
                return
            }
            else str
        }

        KeyboardUtils.hideKeyboard(mContext)

        // Guards against a second tap while a submit chain is still running; the flag is cleared
        // only on failure of the id request or when the post request answers.
        if (mIsLoading) return
        mIsLoading = true

        LoadingDialog.show(mContext, 0L)
        // The first lambda runs when the id request fails and releases the flag and dialog; the
        // second receives the new id, which is used for both the photo upload and the post's _id.
        ApiClient.getObjectId(mContext, { mIsLoading = false; LoadingDialog.hide() }) {id ->
            ImageUploader().uploadImage(mContext, ImageUploader.ImageType.BOARD, mTempImage, id) {
                // The post claims a photo only when a bitmap existed and the upload callback
                // reported true, so with no photo pic is false whatever the upload returns.
                val img = this@BoardWriteActivity.mTempImage != null && it

                ApiClient.with()?.writeContents(
                    RequestWriteContents(
                        _id = id,
                        pic = img,
                        title = title,
                        contents = contents,
                        code = mCode,
                        vid = mVID,
                        type = mType
                    )
                )?.enqueue(object : ApiCallback<ObjectIDData>(mContext, true) {
                    override fun onResponse(
                        success: Boolean,
                        res: ObjectIDData?,
                        message: String?
                    ) {
                        // Both branches release the flag and dialog; only success sets REFRESH as
                        // the result and closes the editor.
                        if(success) {
                            this@BoardWriteActivity.mIsLoading = false
                            LoadingDialog.hide()
                            mContext.setResult(RequestCodes.ResultCodes.REFRESH)
                            finish()
                        } else {
                            this@BoardWriteActivity.mIsLoading = false
                            LoadingDialog.hide()
                        }

                    }
                })
            }
        }
    }

}
