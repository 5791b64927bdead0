/*
 * Shows a certificate card that pairs an artist with the signed-in user's nickname, level and
 * picture, then fills two rows of vote and clap counts fetched from the server. The artist's code,
 * name and picture come in through extras. initActivity styles the header, builds the vote and
 * clap rows through addLayout and calls getData. The response goes to setData, which writes counts
 * into the rows held in viewVote and viewClap. Save and share draw layout_frame into a bitmap on
 * an IO coroutine and store it through ImageFileUtil; back on the UI thread they show a toast or
 * send the stored URI with an ACTION_SEND intent.
 */
package com.dalnolin.mmt._frame.certification

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.selector.MelviTixActivity
import com.dalnolin.mmt.network.model.RequestSingleData
import com.dalnolin.mmt.network.model.UserCertificationData
import com.dalnolin.mmt.network.model.UserCertificationItemData

import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.constants.ExtraKeys
import app.constants.RequestCodes
import app.dialog.ToastManager
import app.loading.LoadingDialog
import app.permission.PermissionHelper
import app.session.UserSession
import app.util.focusWord
import app.util.font
import app.util.intoArtist
import app.util.intoProfile
import app.util.setClickAnimationListener
import app.util.toComma
import app.util.toLevel
import app.util.toLevelColor
import app.util2.BundleUtils
import app.util2.ImageFileUtil
import app.util2.setViewGroupFont
import com.dalnolin.mmt.R.id as ViewIds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CertificationActivity : AnimatedActivity(R.layout.activity_certification) {

    companion object {
        /**
         * Puts code, name and pic into a Bundle under the same ExtraKeys that initActivity and
         * onSaveInstanceState use, then starts this screen for a result with RequestCodes.REQUEST
         * and FLAG_ACTIVITY_CLEAR_TOP.
         */
        fun open(context: AnimatedActivity, code: String, name: String, pic: String) {
            val args = Bundle()
            args.putString(ExtraKeys.CODE, code)
            args.putString(ExtraKeys.PIC, pic)
            args.putString(ExtraKeys.NAME, name)
            val intent = Intent(context, CertificationActivity::class.java).apply {
                putExtras(args)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivityForResult(intent, RequestCodes.REQUEST)
        }
    }

    /**
     * Filled from extras or saved state, falling back to an empty string; mCode is the request key
     * in getData, while mName and mPic fill the artist side of the card.
     */
    var mCode = ""
    var mName = ""
    var mPic = ""

    /**
     * Rows returned by addLayout for later binding; bindItem skips a null row through its safe
     * calls.
     */
    var viewVote: View? = null
    var viewClap: View? = null

    override fun initActivity(savedInstanceState: Bundle?) {
        // The loading overlay stays up until getData's response fades it out.
        findViewById<View>(ViewIds.layout_loading)?.visibility = View.VISIBLE
        mCode = BundleUtils.getString(this, savedInstanceState, ExtraKeys.CODE) ?: ""
        mName = BundleUtils.getString(this, savedInstanceState, ExtraKeys.NAME) ?: ""
        mPic = BundleUtils.getString(this, savedInstanceState, ExtraKeys.PIC) ?: ""

        findViewById<ImageView>(ViewIds.btn_close).setClickAnimationListener {
            finish()
        }

        findViewById<ImageView>(ViewIds.btn_save).setClickAnimationListener {
            saveFile(false)
        }

        findViewById<ImageView>(ViewIds.btn_share).setClickAnimationListener {
            saveFile(true)
        }

        findViewById<ImageView>(ViewIds.btn_change).setClickAnimationListener {
            MelviTixActivity.open(mContext, MelviTixActivity.MelviTixType.CERT)
        }

        findViewById<TextView>(ViewIds.tv_top_title).font("DoHyeon-Regular.ttf")
        findViewById<TextView>(ViewIds.tv_name1).font("DoHyeon-Regular.ttf")
        findViewById<TextView>(ViewIds.tv_name2).font("DoHyeon-Regular.ttf")
        findViewById<TextView>(ViewIds.tv_lv).font("NotoSansKR-Regular-Hestia.otf")

        findViewById<TextView>(ViewIds.tv_top_title)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f)
        findViewById<TextView>(ViewIds.tv_name1)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
        findViewById<TextView>(ViewIds.tv_name2)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
        findViewById<TextView>(ViewIds.tv_lv)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)

        val cd = UserSession.get()
        findViewById<TextView>(ViewIds.tv_name1).text = mName
        findViewById<TextView>(ViewIds.tv_name1).focusWord()
        findViewById<TextView>(ViewIds.tv_name2).text = cd.nick
        findViewById<TextView>(ViewIds.tv_lv).text = cd.lv.toLevel()
        findViewById<TextView>(ViewIds.tv_lv).toLevelColor(cd.lv)
        findViewById<ImageView>(ViewIds.iv_image1).intoArtist(mPic, true, true)
        findViewById<ImageView>(ViewIds.iv_image2).intoProfile(UserSession.get().pic, true, true)

        // addLayout appends to the list, so this call order puts the vote row above the clap row.
        viewVote = addLayout(R.string.title_cert_vote)
        viewClap = addLayout(R.string.title_cert_clap)

        getData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putString(ExtraKeys.CODE, mCode)
            putString(ExtraKeys.NAME, mName)
            putString(ExtraKeys.PIC, mPic)
        }
    }

    /**
     * Resumes the save or share that was waiting for permissions, using mIsShare; if any
     * permission is refused, nothing happens.
     */
    override fun OnPermissionGrantResult(allGranted: Boolean) {
        if (allGranted) {
            saveFile(mIsShare)
        }
    }

    /**
     * Set at the start of every saveFile call so the permission callback can repeat the same
     * action.
     */
    var mIsShare = false
    fun saveFile(isShare: Boolean) {
        mIsShare = isShare
        // From Android Q on, the save starts at once; on older versions it starts here only when
        // grantPermissions returns true, and otherwise only through OnPermissionGrantResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startSaveTask(this, isShare)
        } else {
            // 접근 권한과 저장 권한, 읽기가 전부 true 여야함.
            setPermissionCloseMesssage(getString(R.string.cancel))
            if (PermissionHelper.grantPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
                startSaveTask(this, isShare)
        }
    }

    /**
     * Shows the loading dialog, then draws the frame on an IO coroutine so capturing and writing
     * the image stay off the UI thread; the result goes back through runOnUiThread.
     */
    private fun startSaveTask(activity: CertificationActivity, isShare: Boolean) {
        LoadingDialog.show(activity.mContext)
        CoroutineScope(Dispatchers.IO).launch {
            activity.findViewById<LinearLayout>(ViewIds.layout_frame).let { frame ->
                val bitmap = activity.getBitmapFromView(frame)
                bitmap?.let {
                    // Returns the stored image's URI as a string, or null on failure, which
                    // onBitmapSaved turns into the error toast.
                    val imageUriString = ImageFileUtil.saveBitmapFile(activity.mContext, it)
                    activity.runOnUiThread { onBitmapSaved(isShare, activity, imageUriString) }
                }
            }
        }
    }

    /**
     * Hides the loading dialog, then picks one of three outcomes: an error toast when the URI is
     * null, sharing when isShare is true, or a saved-to-gallery toast otherwise.
     */
    private fun onBitmapSaved(isShare: Boolean, activity: CertificationActivity, imageUriString: String?) {
        LoadingDialog.hide()
        if (imageUriString == null)
            ToastManager.show(activity.mContext, activity.mContext.getString(R.string.error_save_failed))
        else if (isShare) {
            val uri = Uri.parse(imageUriString)
            activity.shareImage(uri)
        } else
            ToastManager.show(activity.mContext, activity.mContext.getString(R.string.msg_saved_gallery))
    }

    /**
     * Sizes the bitmap to the view's current laid-out width and height, so the view must already
     * be measured; Bitmap.createBitmap throws for a zero width or height. ARGB_8888 uses 4 bytes
     * per pixel, so a 1080 by 1920 frame takes about 8.3 MB.
     */
    fun getBitmapFromView(view: View): Bitmap? {
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        view.draw(canvas)
        return returnedBitmap
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI, and the MIME
     * type is declared as image/jpeg.
     */
    fun shareImage(uri: Uri) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.type = "image/jpeg"
        startActivity(shareIntent)
    }

    /**
     * Inflates one item_cert row without a parent, sets its subtitle from resId, sets fonts on the
     * TextView children of layout1 to layout3, appends the row to the list and returns it for
     * later binding.
     */
    fun addLayout(resId: Int): View {
        val inflater = LayoutInflater.from(this)
        val parent = inflater?.inflate(R.layout.item_cert, null) as ViewGroup

        // 폰트 맞추고
        parent.findViewById<TextView>(R.id.tv_sub_title)?.let {
            it.font("NotoSansKR-Light-Hestia.otf")
            it.text = getString(resId)
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        }

        // Only direct children are visited, and TextViews nested in child groups are skipped; the
        // count check keeps getChildAt(0) from running on an empty layout.
        parent.findViewById<LinearLayout>(ViewIds.layout1).apply {
            val count = childCount
            if (count > 0) {
                var index = 0
                do {
                    getChildAt(index).also { view ->
                        if (view is TextView)
                            view.font("NotoSansKR-Light-Hestia.otf")
                    }
                    index++
                } while (index < count)
            }
        }

        // The middle column takes the Medium weight, while layout1 and layout3 take Light.
        parent.findViewById<LinearLayout>(ViewIds.layout2)?.apply {
            val count = childCount
            if (count > 0) {
                var index = 0
                do {
                    getChildAt(index).also { view ->
                        if (view is TextView)
                            view.font("NotoSansKR-Medium-Hestia.otf")
                    }
                    index++
                } while (index < count)
            }
        }

        parent.findViewById<LinearLayout>(ViewIds.layout3)?.apply {
            val count = childCount
            if (count > 0) {
                var index = 0
                do {
                    getChildAt(index).also { view ->
                        if (view is TextView)
                            view.font("NotoSansKR-Light-Hestia.otf")
                    }
                    index++
                } while (index < count)
            }
        }

        // Runs after the per-child font loops and applies size 14 to the TextViews in all three
        // columns.
        setViewGroupFont(parent.findViewById<LinearLayout>(ViewIds.layout1), null, 14, TextView::class.java)
        setViewGroupFont(parent.findViewById<LinearLayout>(ViewIds.layout2), null, 14, TextView::class.java)
        setViewGroupFont(parent.findViewById<LinearLayout>(ViewIds.layout3), null, 14, TextView::class.java)

        // 리스트에 붙임
        findViewById<LinearLayout>(ViewIds.list).addView(parent)
        return parent
    }

    fun getData() {
        // Skips the call while the screen is finishing or while a request is in flight; mIsLoading
        // is cleared only in onResponse.
        if (isFinishing) return
        if (mIsLoading) return
        mIsLoading = true

        val call = ApiClient.with()?.getUserCertification(RequestSingleData(mCode))
        call?.enqueue(object : ApiCallback<UserCertificationData>(mContext, true) {
            override fun onResponse(success: Boolean, data: UserCertificationData?, statusCode: String?) {
                LoadingDialog.hide()
                // Binds data only on success with a body, but the overlay below is faded out in
                // either case so the screen never stays behind it.
                if (success && data != null)
                    setData(data)

                findViewById<View>(ViewIds.layout_loading)?.apply {
                    if (visibility == View.VISIBLE)
                        // Fades the overlay to transparent over 150 ms, then sets it to GONE so it
                        // no longer takes up layout space.
                        animate().setDuration(150).alpha(0f).withEndAction {
                            this@CertificationActivity.findViewById<View>(ViewIds.layout_loading)?.visibility = View.GONE
                        }
                }

                mIsLoading = false
            }
        })
    }

    @SuppressLint("SetTextI18n")
    fun setData(obj: UserCertificationData) {
        // Shows the server-supplied date as the title and underlines the highlighted word in
        // white.
        findViewById<TextView>(ViewIds.tv_top_title).text = obj.date
        findViewById<TextView>(ViewIds.tv_top_title).focusWord(underlineColor = R.color.underline_white)

        bindItem(viewClap, obj.clap)
        bindItem(viewVote, obj.vote)
    }

    private fun bindItem(v: View?, item: UserCertificationItemData) {
        // Writes the today, monthly and total counts, each formatted with toComma, into the row's
        // three value cells.
        v?.findViewById<TextView>(ViewIds.tv1_value)?.text = item.today.toComma()
        v?.findViewById<TextView>(ViewIds.tv2_value)?.text = item.monthly.toComma()
        v?.findViewById<TextView>(ViewIds.tv3_value)?.text = item.total.toComma()
    }
}
