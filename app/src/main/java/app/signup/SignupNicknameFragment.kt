/*
 * Collects a nickname, checks it with the server, then creates the account. The account uses
 * values gathered in the activity-scoped SignupViewModel plus the device ANDROID_ID. A next click
 * trims and length-checks the input, hides the keyboard, shows the loading dialog and calls
 * checkNickname. On success, NicknameCheckCallback stores the nick in the view model and schedules
 * createAccount through AsyncTimer. A successful createAccount stores the returned _id in
 * Keys.aKey and posts NavigationEvent(1), and a failure opens a MessageBox. The loading dialog
 * stays up from the click until the check fails or createAccount answers.
 */
package app.signup

import android.annotation.SuppressLint
import android.provider.Settings
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.api.ApiCallback
import app.api.ApiClient
import app.api.ErrorParser
import app.base.AnimatedActivity
import app.constants.AppConstants
import app.dialog.ToastManager
import app.dialog2.MessageBox
import app.event.NavigationEvent
import app.fragment.BaseListFragment
import com.dalnolin.mmt.R.id as ViewIds
import app.loading.LoadingDialog
import app.user.SignupViewModel
import app.util.AsyncTimer
import app.util.FontUtils
import app.util.setClickAnimationListener
import app.util2.AnimationHelper
import app.util2.KeyboardUtils
import app.util2.StringUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt.application.Keys
import com.dalnolin.mmt.network.model.LoginData
import com.dalnolin.mmt.network.model.ObjectIDData
import com.dalnolin.mmt.network.model.RequestSingleData
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus

class SignupNicknameFragment : BaseListFragment() {
    /**
     * The provider is built from mContext, which is the activity, so every fragment that asks the
     * same activity gets this instance. createAccount reads email, age, gender, atype and uid from
     * it, so those must be set before this step.
     */
    val mSignupVM: SignupViewModel by lazy { ViewModelProvider(mContext).get(SignupViewModel::class.java) }

    init {
        setLayout(R.layout.fragment_signup_3)
    }

    companion object {
        // Rejects any input that contains a character other than a letter or digit
        fun filterNickChars(fragment: SignupNicknameFragment, source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            for (i in start until end) {
                if (!Character.isLetterOrDigit(source[i])) {
                    AnimationHelper.makeShake(fragment.requireView().findViewById<EditText>(ViewIds.ed_nick))
                    ToastManager.show(fragment.mContext, fragment.mContext.getString(R.string.msg_nick_guide))
                    return ""
                }
            }
            return null
        }

        fun onPrevButtonClick(fragment: SignupNicknameFragment, view: View) {
            KeyboardUtils.hideSoftKeyboard(fragment.mContext, fragment.requireView().findViewById<EditText>(ViewIds.ed_nick))
            EventBus.getDefault().post(NavigationEvent(0))
        }

        fun onNextButtonClick(fragment: SignupNicknameFragment, view: View) {
            // The text is trimmed before checking, so " a " becomes "a" with length 1. That shakes
            // the field and sends no request. The upper bound comes from the LengthFilter set in
            // initLayout.
            val nickname = fragment.requireView().findViewById<EditText>(ViewIds.ed_nick).text.trim().toString()

            if (StringUtil.isEmpty(nickname) || nickname.length < 2) {
                AnimationHelper.makeShake(fragment.requireView().findViewById<EditText>(ViewIds.ed_nick))
                return
            }

            KeyboardUtils.hideSoftKeyboard(fragment.mContext, fragment.requireView().findViewById<EditText>(ViewIds.ed_nick))

            LoadingDialog.show(fragment.mContext, 0L)
            // Both calls use ?., so a null client or call skips the request.
            ApiClient.with()?.checkNickname(RequestSingleData(nickname))?.enqueue(fragment.NicknameCheckCallback(nickname, fragment.mContext))
        }

        fun focusNickInput(fragment: SignupNicknameFragment) {
            fragment.requireView().findViewById<EditText>(ViewIds.ed_nick).requestFocus()
            KeyboardUtils.showSoftKeyboard(fragment.mContext, fragment.requireView().findViewById<EditText>(ViewIds.ed_nick))
        }
    }

    /**
     * This is an inner class so it can write mSignupVM and reach the fragment's view.
     */
    private inner class NicknameCheckCallback(private val nick: String, context: AnimatedActivity) : ApiCallback<ResponseBody>(context, true) {
        override fun onResponse(success: Boolean, response: ResponseBody?, message: String?) {
            if (success) {
                // The nick reaches the view model only after the server accepts it, so
                // createAccount never sends an unchecked value.
                mSignupVM.nick = nick
                // The loading dialog shown on the click stays visible while the timer waits, and
                // createAccount's response hides it.
                AsyncTimer(500L) { createAccount() }
            } else {
                LoadingDialog.hide()
                AnimationHelper.makeShake(requireView().findViewById<EditText>(ViewIds.ed_nick))
            }
        }
    }

    /**
     * The lint suppression covers reading ANDROID_ID, which is sent as did.
     */
    @SuppressLint("HardwareIds")
    fun createAccount() {
        val email = mSignupVM.email
        val age = mSignupVM.age
        val gender = mSignupVM.gender
        val atype = mSignupVM.atype
        val uid = mSignupVM.uid
        val nick = mSignupVM.nick
        val deviceId = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
        val data = LoginData(email = email, nick = nick, uid = uid, gender = gender, age = age, atype = atype, did = deviceId)
        ApiClient.with()?.createAccount(data)?.enqueue(object : ApiCallback<ObjectIDData>(mContext, false, false) {
            override fun onResponse(success: Boolean, data: ObjectIDData?, message: String?) {
                LoadingDialog.hide()

                if (success) {
                    // A successful response with null data only hides the dialog, with no
                    // navigation and no message.
                    if (data != null) {
                        Keys.aKey = data._id
                        EventBus.getDefault().post(NavigationEvent(1))
                    }
                } else {
                    // A null message becomes "", so it falls through to ErrorParser. For a message
                    // such as "error_customer_unregister_dateXYZ", replace strips the key and
                    // passes "XYZ" as the format argument of the localized string.
                    if ((message ?: "").startsWith("error_customer_unregister_date")) {
                        MessageBox.openSingle(mContext, mContext.getString(R.string.error_customer_unregister_date, message?.replace("error_customer_unregister_date", "")))
                    } else if ((message ?: "") == "error_duplicate_account_local") {
                        MessageBox.openSingle(mContext, mContext.getString(R.string.error_duplicate_account_local))
                    } else {
                        MessageBox.openSingle(mContext, ErrorParser.get(mContext, message, true))
                    }
                }
            }
        })
    }

    override fun initLayout() {
        // Filters apply in array order, so a rejected chunk is dropped before the length limit
        // sees it.
        requireView().findViewById<EditText>(ViewIds.ed_nick).filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend -> filterNickChars(this, source, start, end, dest, dstart, dend) }, InputFilter.LengthFilter(AppConstants.SIZE_MAX_NICK))

        val tvTitle = requireView().findViewById<TextView>(ViewIds.tv_title)
        FontUtils.focusWord(tvTitle, getString(R.string.nickname2), R.color.underline_default)
        FontUtils.fontGroup(rootView, "NotoSansKR-Medium-Hestia.otf")
        FontUtils.font(tvTitle, "DoHyeon-Regular.ttf")
        FontUtils.setTextSizeScreenRatio(tvTitle, 14F)
        FontUtils.setTextSizeScreenRatio(requireView().findViewById<TextView>(ViewIds.tv_desc), 27F)

        requireView().findViewById<ImageView>(ViewIds.btn_prev).setClickAnimationListener { onPrevButtonClick(this, it) }
        requireView().findViewById<TextView>(ViewIds.btn_next).setClickAnimationListener { onNextButtonClick(this, it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hiding the keyboard here keeps it from staying open after this step's view is torn down.
        KeyboardUtils.hideSoftKeyboard(mContext, requireView().findViewById<EditText>(ViewIds.ed_nick))
    }

    override fun visibleFragment(isVisible: Boolean) {
        super.visibleFragment(isVisible)

        // post queues the focus and keyboard request on the view's message queue, so it runs after
        // the current visibility change finishes.
        if (isVisible) requireView().findViewById<EditText>(ViewIds.ed_nick).post {
            focusNickInput(this)
        }
    }
}
