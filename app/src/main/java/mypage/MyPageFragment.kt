/*
 * Shows the profile page for the user kept in UserSession: level, nickname, three balances, an
 * experience ring and a profile picture. initLayout wires the menu buttons, the image picker and
 * pull-to-refresh, then draws the cached user without moving the ring. onResume and
 * pull-to-refresh fetch the profile, setData copies it into the session, and updateProfile redraws
 * from there. A picked image is shown as loading, decoded by Glide, given an object id and
 * uploaded, then linked through UploadImageAction, UpdateImageAction and UpdateImageCallback.
 * Tapping an existing picture opens a confirmation that hands its answer to DeleteImageConfirm.
 */
package mypage

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.api.ApiCallback
import app.api.ApiClient
import app.constants.AppConstants
import app.session.UserSession
import app.dialog.ToastManager
import app.dialog2.ImageConfirmDialog
import app.fragment.BaseListFragment
import app.loading.LoadingDialog
import com.dalnolin.mmt.R.id as ViewIds
import app.util.AsyncTimer
import app.util.focusWord
import app.util.font
import app.util.fontGroup
import app.util.intoProfile
import app.util.setClickAnimationListener
import app.util.toComma
import app.util.toLevel
import app.util.toLevelColor
import app.util2.ImagePicker
import app.util2.StringUtil
import app.util2.setLinearGradientText
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import com.dalnolin.mmt._frame.board.BoardListActivity
import com.dalnolin.mmt._frame.certification.CertificationActivity
import com.dalnolin.mmt._frame.history.HistoryPointActivity
import com.dalnolin.mmt._frame.inquiry.InquiryActivity
import com.dalnolin.mmt._frame.record.RecordActivity
import com.dalnolin.mmt._frame.settings.SettingsActivity
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.common.widget.CircularProgressBar
import com.dalnolin.mmt.network.model.CustomerData
import com.dalnolin.mmt.network.model.ProfileData
import com.dalnolin.mmt.network.model.RequestSingleData

class MyPageFragment : BaseListFragment() {
    // Fields
    var mExpKeep: Long = 0
    // Set while the gallery is open so the next onResume skips the profile refresh
    var mIsLockUpdate = false
    var mTempImageID: String? = null
    /**
     * Assigned in initLayout; onPhotoClick and onActivityResult read it, so either one running
     * before initLayout throws UninitializedPropertyAccessException.
     */
    lateinit var mPhoto: ImagePicker

    // Initialization
    init {
        setLayout(R.layout.fragment_my)
    }

    private fun onRecordClick(view: View) {
        RecordActivity.open(mContext)
    }

    private fun onHistoryClick(view: View) {
        HistoryPointActivity.open(mContext)
    }

    private fun onHelpClick(view: View) {
        // The help board is opened with the current text of the help menu button passed along, so
        // changing that label changes what is sent.
        BoardListActivity.open(mContext, ArtistBoardType.HELP, requireView().findViewById<Button>(ViewIds.btn_my_menu3).text.toString())
    }

    private fun onInquiryClick(view: View) {
        InquiryActivity.open(mContext)
    }

    private fun onSettingsClick(view: View) {
        SettingsActivity.open(mContext)
    }

    private fun onCertificationClick(user: CustomerData, view: View) {
        // user is the object read once in initLayout, so certification sees the session as it was
        // when the layout was set up. Without a code only a toast appears; otherwise the
        // certification screen opens, with a null artist_pic sent as an empty string.
        if (StringUtil.isEmpty(user.code)) {
            ToastManager.show(mContext, getString(R.string.error_no_artist))
        } else {
            CertificationActivity.open(mContext, user.code, user.artist, user.artist_pic ?: "")
        }
    }

    private fun onPhotoClick(view: View) {
        // Must be set before openGallery; the next onResume clears it whether or not an image was
        // picked.
        mIsLockUpdate = true
        mPhoto.openGallery()
    }

    private fun onRefresh() {
        // The spinner is cleared when the profile response arrives, whatever its outcome.
        requireView().findViewById<CustomSwipeRefreshLayout?>(ViewIds.swipe)?.isRefreshing = true
        getMyProfile()
    }

    private fun onDeleteClick(user: CustomerData, view: View) {
        removeProfileImage(user)
    }

    // API Callbacks
    fun getMyProfile() {
        // A finishing activity gets no loading dialog and no request.
        if (mContext.isFinishing) return

        LoadingDialog.show(mContext)

        // The request is queued, so onResponse runs later; the loading dialog shown above stays up
        // until then.
        ApiClient.with()?.getProfile(RequestSingleData())
            ?.enqueue(object : ApiCallback<ProfileData>(mContext, true) {
                override fun onResponse(isSuccess: Boolean, data: ProfileData?, message: String?) {
                    LoadingDialog.hide()
                    // A page whose screen was closed while it loaded has no view left to fill.
                    if (view == null) return
                    requireView().findViewById<CustomSwipeRefreshLayout?>(ViewIds.swipe)?.isRefreshing = false
                    // Data is applied only when there is both success and a body; otherwise the
                    // screen keeps showing the cached session user.
                    if (isSuccess && data != null) {
                        setData(data)
                    }
                }
            })
    }

    /**
     * Order matters: mPhoto is created before any tap can reach it, and updateProfile(false) runs
     * last, after fonts and listeners, drawing every field except the experience ring.
     */
    override fun initLayout() {
        // Circular progress bar setup
        requireView().findViewById<CircularProgressBar>(ViewIds.progress_circular).apply {
            setProgressWidth(15)
        }

        // Setup fonts
        setFonts()

        // Current user
        val user = UserSession.get()

        // Setup buttons
        requireView().findViewById<Button>(ViewIds.btn_my_menu1).setClickAnimationListener { onRecordClick(it) }
        requireView().findViewById<Button>(ViewIds.btn_my_menu2).setClickAnimationListener { onHistoryClick(it) }
        requireView().findViewById<Button>(ViewIds.btn_my_menu3).setClickAnimationListener { onHelpClick(it) }
        requireView().findViewById<Button>(ViewIds.btn_my_menu4).setClickAnimationListener { onInquiryClick(it) }
        requireView().findViewById<Button>(ViewIds.btn_my_menu5).setClickAnimationListener { onSettingsClick(it) }
        requireView().findViewById<Button>(ViewIds.btn_my_menu6).setClickAnimationListener { onCertificationClick(user, it) }
        requireView().findViewById<ImageView>(ViewIds.btn_photo).setClickAnimationListener { onPhotoClick(it) }

        // Initialize image picker
        mPhoto = ImagePicker(mContext, false, object : ImagePicker.ResultListener {
            // A success with a null path does nothing; only a failure shows the load error toast.
            override fun OnResult(isSuccess: Boolean, path: String?) {
                if (isSuccess) {
                    path?.let { uploadProfileImage(it) }
                } else {
                    ToastManager.show(mContext, getString(R.string.error_load_failed))
                }
            }
        })

        // Setup swipe refresh
        requireView().findViewById<CustomSwipeRefreshLayout?>(ViewIds.swipe)?.setOnRefreshListener { onRefresh() }

        // Initial profile update
        updateProfile(false)
    }

    /**
     * Every activity result is forwarded to the picker unfiltered; mPhoto must already be set by
     * initLayout.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mPhoto.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // One skipped refresh per gallery trip: the flag is reset here, and every other resume
        // schedules getMyProfile through AsyncTimer instead of calling it directly.
        if (mIsLockUpdate) {
            mIsLockUpdate = false
        } else {
            AsyncTimer(100) {
                getMyProfile()
            }
        }
    }

    /**
     * The dialog shows the drawable currently in the profile image view, found through the
     * activity rather than the fragment's view; DeleteImageConfirm gets the answer, and only a
     * true answer sends a request.
     */
    fun removeProfileImage(user: CustomerData) {
        val dialogUtil = mContext
        ImageConfirmDialog.openFocusWord(
            dialogUtil,
            dialogUtil.findViewById<ImageView>(ViewIds.iv_profile_image).drawable,
            null,
            dialogUtil.getString(R.string.msg_delete_profile_image),
            dialogUtil.getString(R.string.delete),
            R.color.underline_red,
            dialogUtil.getString(R.string.delete_agree),
            dialogUtil.getString(R.string.no),
            DeleteImageConfirm(dialogUtil, user, this)
        )
    }

    // Data Management
    fun setData(obj: ProfileData) {
        // Only balances, level, picture and experience are copied from the response onto the
        // session user; nickname and every other field keep their cached values.
        val user = UserSession.get().apply {
            point1 = obj.point1
            point2 = obj.point2
            cash = obj.cash
            lv = obj.lv
            pic = obj.pic
            exp = obj.exp
            next = obj.next
        }

        // Saved before updateProfile because that method reads UserSession, not obj.
        UserSession.set(user)
        updateProfile()
        requireView().findViewById<CustomSwipeRefreshLayout?>(ViewIds.swipe)?.isRefreshing = false
    }

    fun setFonts() {
        rootView.fontGroup("NotoSansKR-Medium-Hestia.otf")
        requireView().findViewById<LinearLayout>(ViewIds.layout_buttons).fontGroup("NotoSansKR-Regular-Hestia.otf")

        requireView().findViewById<TextView>(ViewIds.tv_point1).font("Sora-Medium.ttf")
        requireView().findViewById<TextView>(ViewIds.tv_point2).font("Sora-Medium.ttf")
        requireView().findViewById<TextView>(ViewIds.tv_cash).font("Sora-Medium.ttf")

        requireView().findViewById<TextView>(ViewIds.tv_point1_name).font("NotoSansKR-Medium-Hestia.otf")
        requireView().findViewById<TextView>(ViewIds.tv_point2_name).font("NotoSansKR-Medium-Hestia.otf")
        requireView().findViewById<TextView>(ViewIds.tv_cash_name).font("NotoSansKR-Medium-Hestia.otf")

        // Each of the three balance labels gets its own two-colour gradient with stops at 0 and 1,
        // so the colours span the full text.
        requireView().findViewById<TextView>(ViewIds.tv_point1_name).setLinearGradientText(intArrayOf(Color.parseColor("#00efd1"), Color.parseColor("#0086b6")), floatArrayOf(0f, 1f))
        requireView().findViewById<TextView>(ViewIds.tv_point2_name).setLinearGradientText(intArrayOf(Color.parseColor("#fb39c4"), Color.parseColor("#8400ff")), floatArrayOf(0f, 1f))
        requireView().findViewById<TextView>(ViewIds.tv_cash_name).setLinearGradientText(intArrayOf(Color.parseColor("#fffc00"), Color.parseColor("#ff8500")), floatArrayOf(0f, 1f))

        requireView().findViewById<TextView>(ViewIds.tv_name).font("NotoSansKR-Medium-Hestia.otf")
        requireView().findViewById<TextView>(ViewIds.tv_level).font("NotoSansKR-Medium-Hestia.otf")
    }

    /**
     * Redraws from UserSession only, never from a response, so callers save to the session first;
     * isLoad false draws everything except the experience ring.
     */
    fun updateProfile(isLoad: Boolean = true) {
        val user = UserSession.get()

        if (mTempImageID != user.pic) {
            mTempImageID = user.pic
        }

        requireView().findViewById<TextView>(ViewIds.tv_level)?.apply {
            text = user.lv.toLevel()
        }

        requireView().findViewById<TextView>(ViewIds.tv_level)?.toLevelColor(user.lv)

        requireView().findViewById<TextView>(ViewIds.tv_name)?.apply {
            text = user.nick
        }

        requireView().findViewById<TextView>(ViewIds.tv_point1)?.apply {
            text = user.point1.toComma()
        }

        requireView().findViewById<TextView>(ViewIds.tv_point2)?.apply {
            text = user.point2.toComma()
        }

        requireView().findViewById<TextView>(ViewIds.tv_cash)?.apply {
            text = user.cash.toComma()
        }

        requireView().findViewById<TextView>(ViewIds.tv_name)?.focusWord(sizeSP = 30)

        // Large values get a smaller text size so they fit
        if (user.point1 > 9999 || user.point2 > 9999 || user.cash > 9999) {
            // Any one balance above 9999 shrinks all three together: point1 at 10000 with the
            // others at 5 still gives 24 dip and sizeSP 28 on every balance.
            requireView().findViewById<TextView>(ViewIds.tv_point1)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
            requireView().findViewById<TextView>(ViewIds.tv_point2)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
            requireView().findViewById<TextView>(ViewIds.tv_cash)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
            requireView().findViewById<TextView>(ViewIds.tv_point1)?.focusWord(colorID = R.color.underline_mint, sizeSP = 28)
            requireView().findViewById<TextView>(ViewIds.tv_point2)?.focusWord(colorID = R.color.underline_red, sizeSP = 28)
            requireView().findViewById<TextView>(ViewIds.tv_cash)?.focusWord(colorID = R.color.underline_yellow, sizeSP = 28)
        } else {
            // With every balance at 9999 or less, no text size is set here and focusWord gets
            // sizeSP 36.
            requireView().findViewById<TextView>(ViewIds.tv_point1)?.focusWord(colorID = R.color.underline_mint, sizeSP = 36)
            requireView().findViewById<TextView>(ViewIds.tv_point2)?.focusWord(colorID = R.color.underline_red, sizeSP = 36)
            requireView().findViewById<TextView>(ViewIds.tv_cash)?.focusWord(colorID = R.color.underline_yellow, sizeSP = 36)
        }

        // An all-zero id means the user has no profile image
        if (StringUtil.isNotEmpty(user.pic) && user.pic != "000000000000000000000000") {
            requireView().findViewById<ImageView>(ViewIds.iv_profile_image)?.intoProfile(user.pic)
            // The delete listener captures this user object, which travels through the confirm
            // dialog to DeleteImageCallback.
            requireView().findViewById<ImageView>(ViewIds.iv_profile_image)?.setClickAnimationListener { onDeleteClick(user, it) }
        } else {
            // With no picture, the image's click listener is removed so no delete dialog can open,
            // and the placeholder circle is shown.
            requireView().findViewById<ImageView>(ViewIds.iv_profile_image)?.setOnClickListener(null)
            requireView().findViewById<ImageView>(ViewIds.iv_profile_image)?.setImageResource(AppConstants.PLACEHOLDER.PROFILE_CIRCLE)
        }

        // mExpKeep is updated before drawing, so a repeat call with the same exp leaves the ring
        // alone.
        if (isLoad && mExpKeep != user.exp) {
            mExpKeep = user.exp
            // Percent rounded to two decimals: exp 37 over next 120 is 30.8333…, times 100 rounds
            // to 3083, and divided by 100.0 gives 30.83, which toLong cuts to 30. The division is
            // in double, so a next of 0 gives Infinity instead of throwing.
            val progress = Math.round((user.exp.toDouble() / user.next * 100.0) * 100) / 100.0
            requireView().findViewById<CircularProgressBar>(ViewIds.progress_circular).setProgress(progress.toLong(), false, true)
        }
    }

    /**
     * The loading image appears at once; the bitmap and the upload chain come later from Glide's
     * listener.
     */
    fun uploadProfileImage(path: String) {
        val context = mContext
        requireView().findViewById<ImageView>(ViewIds.iv_profile_image)?.setImageResource(R.mipmap.img_loading_circle)

        // Both caches are skipped, so each pick is decoded afresh from path, sized against
        // SIZE_MAX_PROFILE_IMAGE_WIDTH; submit() loads with no view target, so the listener alone
        // carries the result.
        Glide.with(context)
            .asBitmap()
            .load(path)
            .override(AppConstants.SIZE_MAX_PROFILE_IMAGE_WIDTH)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    ToastManager.show(context, getString(R.string.error_load_failed))
                    // Returning false lets Glide continue its normal failure handling after the
                    // toast.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A null bitmap stops here with the loading image still showing. Otherwise, on
                    // the UI thread, an object id is requested first, and UploadImageAction
                    // uploads the bitmap under it.
                    resource?.let { bitmap ->
                        context.runOnUiThread {
                            requireView().findViewById<ImageView>(ViewIds.iv_profile_image)?.setImageResource(R.mipmap.img_loading_circle)

                            ApiClient.getObjectId(context, UploadImageAction(this@MyPageFragment, bitmap))
                        }
                    }
                    // Returning true marks the result as handled, so Glide does not hand it to the
                    // target.
                    return true
                }
            })
            .submit()
    }
}
