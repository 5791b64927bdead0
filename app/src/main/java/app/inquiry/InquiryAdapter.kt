/*
 * Shows inquiry messages as a two-layout list. getItemViewType maps each item's reply flag to a
 * view type, onCreateViewHolder inflates the question or answer layout for that type, and the
 * holder sets fonts once when it is created. onBindViewHolder then fills in the message text and
 * the formatted date. getItem and the base binding come from BaseListAdapter.
 */
package app.inquiry

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.AnimatedActivity
import app.home.BaseListAdapter
import com.dalnolin.mmt.R.id as ViewIds
import app.util.font
import app.util.toDate
import com.dalnolin.mmt.R
import com.dalnolin.mmt.network.model.InquiryData

class InquiryAdapter(val mContext: AnimatedActivity): BaseListAdapter<InquiryData>() {

    /**
     * The inflater is built once from the activity and reused for every holder.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)

    // 1 = reply (answer layout), 0 = question
    override fun getItemViewType(position: Int): Int {
        return if(getItem(position).reply) 1 else 0
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base adapter's binding runs first, and the text is set after it.
        super.onBindViewHolder(holder, position)
        val itemView = holder.itemView
        val item = getItem(position)

        itemView.findViewById<TextView>(ViewIds.tv_contents).text = item.msg
        itemView.findViewById<TextView>(ViewIds.tv_sub).text = toDate(item.adate, mContext)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only view type 0 gets the question layout; any other value gets the answer layout.
        return  InquiryViewHolder(inflater.inflate(if(viewType==0) {
            R.layout.item_inquiry_q
        } else R.layout.item_inquiry_a, parent, false))
    }

    class InquiryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Fonts are set once per holder rather than on every bind, because recycled views keep
         * their font.
         */
        init {
            itemView.findViewById<TextView>(ViewIds.tv_contents).font("NotoSansKR-Light-Hestia.otf")
            itemView.findViewById<TextView>(ViewIds.tv_sub).font("NotoSansKR-Light-Hestia.otf")
        }
    }


}
