/*
 * Shows a list of strings as a single-choice selector and writes the chosen row index into the
 * activity's SignupViewModel as the age. onCreateViewHolder inflates item_option_selector rows.
 * onBindViewHolder paints the row at mSelectedIndex with a tinted background and white text and
 * every other row in black. It also wires a click that moves the selection, stores the index in
 * the view model and redraws the list.
 */
package app.artist.adapter

import app.util.textColor
import app.util.setClickAnimationListener

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.dalnolin.mmt.R

import kotlinx.android.synthetic.main.item_option_selector.view.*

import app.base.AnimatedActivity

import app.home.BaseListAdapter

import app.user.SignupViewModel

class AgeSelectorAdapter(val mContext : AnimatedActivity) : BaseListAdapter<String>() {

    private val inflater : LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Taken from the activity's ViewModelProvider, so this is the instance scoped to that
     * activity, and the stored age outlives this adapter.
     */
    val mSignupVM : SignupViewModel = ViewModelProvider(mContext).get(SignupViewModel :: class.java)

    /**
     * -1 matches no position, so before the first click every row draws unselected.
     */
    var mSelectedIndex = -1
    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int): AgeSelectorHolder {
        return AgeSelectorHolder(mContext, inflater.inflate(R.layout.item_option_selector, parent, false))
    }

    override fun onBindViewHolder(viewHolder : RecyclerView.ViewHolder, position : Int) {
        super.onBindViewHolder(viewHolder, position)
        var item = getItem(position)
        viewHolder.itemView.apply {
            if (mSelectedIndex == position) {
                iv_back.setColorFilter(Color.parseColor("#212141"), PorterDuff.Mode.SRC_IN)
                tv_text.textColor(R.color.white)
            } else {
                // Both branches set the filter and the text colour, so a recycled view that last
                // showed the selected row is returned to the plain look.
                iv_back.setColorFilter(null)
                tv_text.textColor(R.color.black)
            }
            tv_text.text = item

            setClickAnimationListener {
                // Every row is redrawn because the old selection must lose its tint too; moving
                // from row 2 to row 4 changes both rows.
                mSelectedIndex = position
                mSignupVM.age = position
                notifyDataSetChanged()
            }
        }
    }

}
