/*
 * Handles acceptance of two agreements during signup: two rows toggle separate flags, an all-row
 * sets or clears both, and two links open the terms and privacy pages in WebActivity. Every toggle
 * repaints its check images through checkBox, and the all-check is always drawn as mAgree1 &&
 * mAgree2, so the three images follow the two flags. onNextClick posts SignupEvent(1) only when
 * both flags are true; otherwise it shakes each unaccepted row, shows a toast and scrolls the
 * form. initLayout attaches every listener, and each handler looks up its views through
 * requireView.
 */
package app.signup

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.fragment.BaseListFragment
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.web.WebActivity
import app.dialog.ToastManager
import app.event.SignupEvent
import org.greenrobot.eventbus.EventBus
import app.util.focusWord
import app.util.font
import app.util.fontGroup
import app.util.setClickAnimationListener
import app.util.setTextSizeScreenRatio
import app.util2.AnimationHelper

class SignupTermsFragment : BaseListFragment() {

    /**
     * Acceptance state lives only in these two fields and starts false; nothing in this class
     * writes it to a ViewModel.
     */
    var mAgree1 = false
    var mAgree2 = false

    init {
        layout = R.layout.fragment_signup_1
    }

    fun openTermsOfService(view: View) {
        WebActivity.open(mContext, WebActivity.WebType.TERMS_OF_SERVICE, getString(R.string.setting_policy_1))
    }

    fun openPrivacyPolicy(view: View) {
        WebActivity.open(mContext, WebActivity.WebType.PRIVACY_POLICY, getString(R.string.setting_policy_2))
    }

    /**
     * Both flags are cleared only when both are already set; otherwise both are set. For example,
     * with mAgree1 true and mAgree2 false, a tap makes both true rather than flipping each one.
     */
    fun toggleAllAgree(view: View) {
        if (mAgree1 && mAgree2) {
            mAgree1 = false
            mAgree2 = false
        } else {
            mAgree1 = true
            mAgree2 = true
        }

        checkBox(requireView().findViewById(R.id.iv_agree1), mAgree1)
        checkBox(requireView().findViewById(R.id.iv_agree2), mAgree2)
        checkBox(requireView().findViewById(R.id.iv_agree_all), mAgree1 && mAgree2)
    }

    fun toggleAgree1(view: View) {
        mAgree1 = !mAgree1
        checkBox(requireView().findViewById(R.id.iv_agree1), mAgree1)
        checkBox(requireView().findViewById(R.id.iv_agree_all), mAgree1 && mAgree2)
    }

    fun toggleAgree2(view: View) {
        mAgree2 = !mAgree2
        checkBox(requireView().findViewById(R.id.iv_agree2), mAgree2)
        checkBox(requireView().findViewById(R.id.iv_agree_all), mAgree1 && mAgree2)
    }

    fun onPrevClick(view: View) {
        EventBus.getDefault().post(SignupEvent(3))
    }

    fun onNextClick(view: View) {
        if (mAgree1 && mAgree2) {
            EventBus.getDefault().post(SignupEvent(1))
        } else {
            // 알림
            if (!mAgree1) {
                AnimationHelper.makeShake(requireView().findViewById(R.id.layout_agree_1))
            }

            if (!mAgree2) {
                AnimationHelper.makeShake(requireView().findViewById(R.id.layout_agree_2))
            }

            ToastManager.show(mContext, "약관에 모두 동의해주세요.")

            // Scrolls to a fixed y offset of 1000 pixels; ScrollView clamps this to its scrollable
            // range, so a short form simply scrolls to its end.
            requireView().findViewById<ScrollView>(R.id.layout_scroll).scrollTo(0, 1000)
        }
    }

    /**
     * A checked image gets an SRC_IN tint, which paints the given color over the drawable's own
     * colors inside its shape. An unchecked image drops the filter and shows the original
     * drawable.
     */
    fun checkBox(view: ImageView, check: Boolean) {
        if (check) {
            view.setColorFilter(Color.parseColor("#212141"), PorterDuff.Mode.SRC_IN)
        } else {
            view.colorFilter = null
        }
    }

    override fun initLayout() {

        requireView().findViewById<TextView>(R.id.tv_title).apply {
            focusWord(getString(R.string.agree), R.color.underline_default)
            fontGroup(this@SignupTermsFragment.rootView, "NotoSansKR-Medium-Hestia.otf")
            font(this, "DoHyeon-Regular.ttf")
            setTextSizeScreenRatio(this, 14f)
        }

        requireView().findViewById<TextView>(R.id.tv_desc).apply {
            setTextSizeScreenRatio(this, 27f)
        }

        requireView().findViewById<TextView>(R.id.tv_agree1).apply {
            setClickAnimationListener { view ->
                openTermsOfService(view)
            }
        }

        requireView().findViewById<TextView>(R.id.tv_agree2).apply {
            setClickAnimationListener { view ->
                openPrivacyPolicy(view)
            }
        }

        // The agreement rows use a plain click listener, while the links and navigation buttons
        // use setClickAnimationListener.
        requireView().findViewById<LinearLayout>(R.id.layout_agree_all).apply {
            setOnClickListener { v -> toggleAllAgree(v) }
        }

        requireView().findViewById<LinearLayout>(R.id.layout_agree_1).apply {
            setOnClickListener { v -> toggleAgree1(v) }
        }

        requireView().findViewById<LinearLayout>(R.id.layout_agree_2).apply {
            setOnClickListener { v -> toggleAgree2(v) }
        }

        requireView().findViewById<ImageView>(R.id.btn_prev).apply {
            setClickAnimationListener { view ->
                onPrevClick(view)
            }
        }

        requireView().findViewById<TextView>(R.id.btn_next).apply {
            setClickAnimationListener { view ->
                onNextClick(view)
            }
        }
    }
}
