/*
 * Shows the last signup screen: it styles the title and description with custom fonts and text
 * sizes scaled to the screen, and wires the prev and next buttons. Those buttons post
 * NavigationEvent(0) and NavigationEvent(2) to the default EventBus, and whatever subscribes to
 * that bus acts on them. The companion handlers ignore their view argument and keep no state.
 */
package app.signup

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.event.NavigationEvent
import app.fragment.BaseListFragment
import com.dalnolin.mmt.R.id as ViewIds
import app.util.FontUtils
import app.util.setClickAnimationListener
import com.dalnolin.mmt.R
import org.greenrobot.eventbus.EventBus

class SignupCompleteFragment : BaseListFragment() {
    /**
     * The layout is set in the initializer, so each instance has it before any lifecycle callback
     * runs.
     */
    init {
        setLayout(R.layout.fragment_signup_4)
    }

    companion object {
        fun onPrevButtonClick(view: View) {
            EventBus.getDefault().post(NavigationEvent(0))
        }

        fun onNextButtonClick(view: View) {
            EventBus.getDefault().post(NavigationEvent(2))
        }
    }

    override fun initLayout() {
        FontUtils.fontGroup(rootView, "NotoSansKR-Medium-Hestia.otf")

        val tvTitle = requireView().findViewById<TextView>(ViewIds.tv_title)
        FontUtils.font(tvTitle, "DoHyeon-Regular.ttf")
        FontUtils.focusWord(tvTitle, getString(R.string.msg_signup_complete), R.color.underline_default)
        FontUtils.setTextSizeScreenRatio(tvTitle, 14F)
        FontUtils.setTextSizeScreenRatio(requireView().findViewById<TextView>(ViewIds.tv_desc), 27F)

        // The click handlers live in the companion object, so the listeners hold no reference to
        // this fragment.
        requireView().findViewById<ImageView>(ViewIds.btn_prev).setClickAnimationListener { onPrevButtonClick(it) }
        requireView().findViewById<TextView>(ViewIds.btn_next).setClickAnimationListener { onNextButtonClick(it) }
    }
}
