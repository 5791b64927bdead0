/*
 * Collects gender and age range during signup by filling two RecyclerViews from string arrays,
 * styling the heading and wiring the previous and next buttons. initLayout must run first, since
 * it fetches the SignupViewModel and hands it to the next-button listener. validateAndProceed then
 * reads gender and age from that model. The fragment never changes screens itself; it only posts
 * SignupEvent values to the default EventBus.
 */
package app.signup

import app.artist.adapter.AgeSelectorAdapter
import app.artist.adapter.GenderSelectorAdapter
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.fragment.BaseListFragment
import com.dalnolin.mmt.R
import app.dialog.ToastManager
import app.event.SignupEvent
import org.greenrobot.eventbus.EventBus
import app.user.SignupViewModel
import app.util.focusWord
import app.util.font
import app.util.fontGroup
import app.util.setClickAnimationListener
import app.util.setTextSizeScreenRatio
import app.util2.AnimationHelper

class SignupDetailFragment : BaseListFragment() {

    init {
        layout = R.layout.fragment_signup_2
    }

    fun onPrevClick(view: View) {
        EventBus.getDefault().post(SignupEvent(0))
    }

    /**
     * Gender is checked before age, so with neither chosen only the gender list shakes and a
     * single toast appears. A value below zero counts as not chosen, and SignupEvent(1) is posted
     * only when both values are zero or greater.
     */
    fun validateAndProceed(signupVM: SignupViewModel, view: View) {
        if (signupVM.gender < 0) {
            AnimationHelper.makeShake(requireView().findViewById(R.id.list_gender))

            ToastManager.show(mContext, "성별을 선택해주세요.")
            return
        }

        if (signupVM.age < 0) {
            AnimationHelper.makeShake(requireView().findViewById(R.id.list_age))

            ToastManager.show(mContext, "연령대를 선택해주세요.")
            return
        }

        EventBus.getDefault().post(SignupEvent(1))
    }

    override fun initLayout() {
        // ViewModelProvider keyed on mContext returns the instance held by that owner, so any
        // other screen asking the same owner sees the same gender and age values.
        val signupVM = ViewModelProvider(mContext).get(SignupViewModel::class.java)

        requireView().findViewById<TextView>(R.id.tv_title).apply {
            focusWord(getString(R.string.gender_age_range), R.color.underline_default)
            // The group font is applied to the whole root first and the title font afterwards, so
            // the title keeps its own typeface.
            fontGroup(this@SignupDetailFragment.rootView, "NotoSansKR-Medium-Hestia.otf")
            font(this, "DoHyeon-Regular.ttf")
            setTextSizeScreenRatio(this, 14f)
        }

        requireView().findViewById<TextView>(R.id.tv_desc).apply {
            setTextSizeScreenRatio(this, 27f)
        }

        // The ?. lets the layout leave out tv_section1 or tv_section2 without throwing.
        requireView().findViewById<TextView>(R.id.tv_section1)?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        }

        requireView().findViewById<TextView>(R.id.tv_section2)?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        }

        GenderSelectorAdapter(mContext).apply {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.list_gender)
            recyclerView.adapter = this

            resources.getStringArray(R.array.age_gender).let {
                // The spread copies the resource array into a List for addAll, and
                // notifyDataSetChanged redraws the list once all items are in.
                addAll(listOf(*it))
                notifyDataSetChanged()
            }
        }

        AgeSelectorAdapter(mContext).apply {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.list_age)
            recyclerView.adapter = this

            resources.getStringArray(R.array.age_range).let {
                addAll(listOf(*it))
                notifyDataSetChanged()
            }
        }

        requireView().findViewById<ImageView>(R.id.btn_prev).apply {
            setClickAnimationListener { view ->
                onPrevClick(view)
            }
        }

        requireView().findViewById<TextView>(R.id.btn_next).apply {
            setClickAnimationListener { view ->
                validateAndProceed(signupVM, view)
            }
        }
    }
}
