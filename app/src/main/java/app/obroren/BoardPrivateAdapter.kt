/*
 * Binds each message row of a private board list, showing the writer's profile, level, date and
 * text, and wiring the reply, copy, delete, pin and expand actions. Which delete and pin controls
 * a row shows depends on three checks: whether the message is the viewer's own, whether the
 * viewer's seq equals leader, and whether the message is pinned. Delete and pin first ask in a
 * yes/no MessageBox, then send an ApiClient request. Its callback hides LoadingDialog, shows a
 * completion box, and posts an EventBus event once that box is confirmed. listCache keeps the
 * result of measuring pinned messages, so each message id is measured only once until the adapter
 * detaches.
 */
package app.obroren

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.board.BoardPrivateActivity
import com.dalnolin.mmt._frame.user.UserActivity
import com.dalnolin.mmt.network.model.BoardPrivateData
import com.dalnolin.mmt.network.model.DataValue
import com.dalnolin.mmt.network.model.ObjectIDData
import com.dalnolin.mmt.network.model.RequestBoardPrivate

import app.api.ApiCallback
import app.api.ApiClient
import app.animation.bounce
import app.dialog.ToastManager
import app.dialog2.MessageBox
import app.event.DeleteCompleteEvent
import app.event.PinCompleteEvent
import app.home.BaseListAdapter
import app.session.UserSession
import app.util.FontUtils
import app.util.intoProfile
import app.util.setClickAnimationListener
import app.util.toDate
import app.util.toHashTag
import app.util.toLevel
import app.util2.AnimationHelper
import app.loading.LoadingDialog

import org.greenrobot.eventbus.EventBus

/**
 * ed_text is the input field that the reply icon fills. mContext is typed as BoardPrivateActivity
 * because binding calls resetPushButton on it and the API callbacks reuse it for dialogs.
 */
class BoardPrivateAdapter(val mContext: BoardPrivateActivity, val ed_text :EditText): BaseListAdapter<BoardPrivateData>() {

    /**
     * Maps a message _id to whether its collapsed pinned text needs the detail button. A missing
     * key means that message has not been measured yet.
     */
    var listCache :HashMap<String,Boolean>  = HashMap()

    /**
     * Read from UserSession on first access and then kept for the life of this adapter instance.
     */
    val mySeq : Long by lazy {
        UserSession.get().seq
    }

    /**
     * Seq of the board leader, compared with mySeq to grant leader controls and with each writer's
     * seq to show the leader badge. The adapter never assigns it itself.
     */
    var leader : Long = -1

    private val inflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Rows are recycled, so visibility is set on every bind. iv_delete is set several times, and
     * the last write wins. Example: for a pinned message of the viewer's own, seen by the leader,
     * is_my shows it, the leader branch shows it again, and the pin branch finally hides it. As a
     * result, pinned rows never show delete.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        super.onBindViewHolder(holder, i)
        val itemView = holder.itemView
        val data = getItem(i) as BoardPrivateData

        var contents = toHashTag(data.msg)

        itemView.findViewById<TextView>(R.id.tv_contents).text = contents
        itemView.findViewById<TextView>(R.id.tv_sub).text = toDate(data.adate,mContext)


        itemView.findViewById<TextView>(R.id.tv_name_reply).text = data.writer.name

        intoProfile(itemView.findViewById(R.id.iv_profile), data.writer.pic	,true, false)

        setClickAnimationListener(itemView.findViewById(R.id.iv_profile), object : View.OnClickListener{
            override fun onClick(v: View) {
                UserActivity.open(mContext, data.writer.seq)
            }
        })

        itemView.findViewById<TextView>(R.id.tv_lv_reply).text = toLevel(data.writer.lv)
        FontUtils.toLevelColor(itemView.findViewById(R.id.tv_lv_reply), data.writer.lv)

        //댓글 이모지
        itemView.findViewById<ImageView>(R.id.iv_reply).visibility = View.VISIBLE

        // Starts a reply by filling the input with the writer's name as a hashtag and placing the
        // cursor at the end. Example: writer "Kim" gives "#Kim " with the selection at 5.
        setClickAnimationListener(itemView.findViewById(R.id.iv_reply), object : View.OnClickListener{
            override fun onClick(v: View){
                mContext.resetPushButton()
                ed_text.bounce()
                val tag = "#${data.writer.name} "
                ed_text.setText(tag)
                ed_text.setSelection(tag.length)
                ed_text.requestFocus()
            }
        })

        //공지일 경우
        if(data.pin) {
            itemView.findViewById<ImageView>(R.id.iv_delete)?.visibility = View.GONE
        }

        itemView.findViewById<ImageView>(R.id.iv_pin)?.setImageResource(if (data.pin) R.mipmap.img_pin_on else R.mipmap.img_pin_off)
        itemView.findViewById<LinearLayout>(R.id.layout_frame)?.setBackgroundResource(if (data.pin) R.drawable.shape_reply_notice else R.drawable.shape_reply_white)
        // Own messages show no reply icon, because replying to oneself is not offered.
        if(data.is_my){
            itemView.findViewById<ImageView>(R.id.iv_reply).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.iv_delete)?.visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.iv_delete)?.visibility = View.GONE
        }

        //작성자 또는 운영자
        if ( (data.is_my || leader == mySeq) ){
            itemView.findViewById<ImageView>(R.id.iv_delete)?.let {
                setClickAnimationListener(itemView.findViewById(R.id.iv_delete), object : View.OnClickListener{
                    override fun onClick(v: View){
                        deleteContents(data._id)
                    }
                })
            }
        }
        //댓글 작성자가 방장이라면 (운영자라면)
        if (leader == data.writer.seq) {
            itemView.findViewById<TextView>(R.id.tv_leader).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.tv_leader).visibility = View.GONE
        }

        //운영자일경우
        if (leader == mySeq) {
            itemView.findViewById<ImageView>(R.id.iv_delete)?.visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.iv_pin)?.visibility = View.VISIBLE

            setClickAnimationListener(itemView.findViewById(R.id.iv_pin), object : View.OnClickListener{
                override fun onClick(v: View){
                    pinContents(data._id,!data.pin)
                }
            })
        } else {
            itemView.findViewById<ImageView>(R.id.iv_pin)?.visibility = View.GONE
        }

        // Copies the raw msg, not the hashtag-formatted text, to the clipboard, then shakes the
        // text and shows a toast. Returning true consumes the long press.
        itemView.findViewById<TextView>(R.id.tv_contents).setOnLongClickListener{
            val clipboard: ClipboardManager? = mContext.getSystemService(AppCompatActivity.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("text",data.msg)
            clipboard!!.setPrimaryClip(clip)
            AnimationHelper.makeShake(itemView.findViewById(R.id.tv_contents))
            ToastManager?.show(mContext, mContext.getString(R.string.msg_clip_copied))
            true
        }

        // Pinned messages are collapsed to two lines, with a detail button to expand them when the
        // text does not fit.
        if(data.pin){
            itemView.findViewById<ImageView>(R.id.iv_delete)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_contents).maxLines = 2
            // A cached answer sets the button right away, so a rebind does not measure again.
            if(listCache.containsKey(data._id)){
                if(listCache[data._id] == true){
                    itemView.findViewById<Button>(R.id.btn_detail).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<Button>(R.id.btn_detail).visibility = View.GONE
                }
            } else {
                itemView.findViewById<Button>(R.id.btn_detail).visibility = View.GONE
                // lineCount and layout are valid only after the TextView has been laid out, so the
                // check runs in a posted runnable. By then the holder may have been rebound to
                // another message, so the check runs only if the holder still holds the same _id.
                itemView.findViewById<TextView>(R.id.tv_contents).post{
                    val pos = holder.adapterPosition
                    if (pos != RecyclerView.NO_POSITION && getItem(pos)._id == data._id) {
                        updateDetailButton(itemView,this,data)
                    }
                }
            }

            setClickAnimationListener(itemView.findViewById(R.id.btn_detail), object : View.OnClickListener{
                override fun onClick(v: View){
                    expandContents(itemView,v)
                }
            })
        } else {
            // Non-pinned rows undo any two-line limit left over from a recycled pinned row.
            itemView.findViewById<TextView>(R.id.tv_contents).maxLines = Int.MAX_VALUE
            itemView.findViewById<Button>(R.id.btn_detail).visibility = View.GONE
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_board_private, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        init {
            // Runs once per created holder rather than on every bind, so fonts are not reapplied
            // while scrolling.
            FontUtils.font(itemView.findViewById(R.id.tv_contents), "NotoSansKR-Light-Hestia.otf")
            FontUtils.font(itemView.findViewById(R.id.tv_name_reply), "NotoSansKR-Medium-Hestia.otf")
            FontUtils.font(itemView.findViewById(R.id.tv_sub), "NotoSansKR-Light-Hestia.otf")
        }
    }

    /**
     * Shows the button when the text has more than two lines or its last line is ellipsized. The
     * result is stored in listCache under the message id for later binds.
     */
    private fun updateDetailButton(view:View,adapter: BoardPrivateAdapter,item:BoardPrivateData){
        //더보기 버튼처리
        if(view.findViewById<TextView>(R.id.tv_contents).lineCount > 2 || view.findViewById<TextView>(R.id.tv_contents).layout.getEllipsisCount(view.findViewById<TextView>(R.id.tv_contents).lineCount - 1) > 0) {
            adapter.listCache[item._id] = true
            view.findViewById<Button>(R.id.btn_detail).visibility = View.VISIBLE
        } else {
            adapter.listCache[item._id] = false
            view.findViewById<Button>(R.id.btn_detail).visibility = View.GONE

        }
    }

    /**
     * Expansion changes only the current view and is not written to listCache, so the next bind of
     * this row collapses it to two lines again.
     */
    private fun expandContents(view:View,v:View){
        view.findViewById<TextView>(R.id.tv_contents).maxLines = Int.MAX_VALUE
        view.findViewById<Button>(R.id.btn_detail).visibility = View.GONE
    }


    /**
     * Deletes only after the user confirms. The request carries only the message id, wrapped in
     * ObjectIDData.
     */
    fun deleteContents(tid: String){
        MessageBox.open(mContext, mContext.getString(R.string.msg_delete),mContext.getString(R.string.yes),mContext.getString(R.string.no),object :
            MessageBox.YesNoListener{
            override fun OnYes() {
                LoadingDialog.show(mContext)
                val c = ApiClient.with()?.deleteBoardPrivate(ObjectIDData(tid)) ?: return
                c.enqueue(DeleteCallback(this@BoardPrivateAdapter,mContext))
            }
            override fun OnNo() {
            }
        })
    }

    /**
     * Hides the loading dialog on any response. A completion box follows only on success, and this
     * class does nothing else on failure.
     */
    private  class DeleteCallback(private val adapter: BoardPrivateAdapter, activity: BoardPrivateActivity): ApiCallback<DataValue?>(activity,true) {
        override fun onResponse(success: Boolean, value: DataValue?, message: String?) {
            LoadingDialog.hide()
            if(success){
                MessageBox.openSingle(adapter.mContext, adapter.mContext.getString(R.string.msg_delete_complete), DeleteCompleteListener(value))
            }
        }
        /**
         * DeleteCompleteEvent is posted only after the user dismisses the completion box, and only
         * if the server returned a value.
         */
        class DeleteCompleteListener(private val responseData: DataValue?): MessageBox.YesListener {
            override fun OnYes() {
                if(responseData != null){
                    EventBus.getDefault().post(DeleteCompleteEvent(responseData))
                }
            }
        }
    }

    /**
     * pin is the state being requested, not the current one. It also chooses between the pin and
     * unpin confirmation texts.
     */
    fun pinContents(tid: String,pin:Boolean){
        MessageBox.open(mContext, mContext.getString(if(pin)R.string.msg_pin else R.string.msg_pin_off),mContext.getString(R.string.yes),mContext.getString(R.string.no),object :
            MessageBox.YesNoListener{
            override fun OnYes() {
                LoadingDialog.show(mContext)
                val c = ApiClient.with()?.pinBoardPrivate(RequestBoardPrivate(tid,pin)) ?: return
                c.enqueue(PinCallback(this@BoardPrivateAdapter,mContext))
            }
            override fun OnNo() {
            }
        })
    }

    /**
     * Same flow as DeleteCallback, but PinCompleteEvent carries no data from the response.
     */
    private  class PinCallback(private val adapter: BoardPrivateAdapter, activity: BoardPrivateActivity): ApiCallback<DataValue?>(activity,true) {
        override fun onResponse(success: Boolean, value: DataValue?, message: String?) {
            LoadingDialog.hide()
            if(success){
                MessageBox.openSingle(adapter.mContext, adapter.mContext.getString(R.string.msg_pin_compete), PinCompleteListener())
            }
        }
        class PinCompleteListener: MessageBox.YesListener {
            override fun OnYes() {
                EventBus.getDefault().post(PinCompleteEvent())
            }
        }
    }

    /**
     * Clearing the cache means measurements are redone if the adapter is attached again, possibly
     * with different widths or text.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        listCache.clear()
    }
}
