/*
 * Builds the artist cards for a list of MelviTixData rows. A row flagged isButton becomes a
 * "request artist" card instead. Where a tap goes depends on mType: CERT opens the certification
 * screen and closes the host activity. CHANGE shows an info dialog for the row whose code matches
 * the session code, and every other case asks for confirmation and then passes the chosen code to
 * updateListener. The request card leads through a confirm dialog to openRequestArtist, which
 * posts the typed text to the API, and mIsRequestRunning blocks a second submit until the response
 * callback clears it.
 */
package app.melvitix

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.dialog.DialogManager
import app.dialog2.ImageConfirmDialog
import app.dialog2.MessageBox
import app.home.BaseListAdapter
import app.loading.LoadingDialog
import okhttp3.ResponseBody as ApiResponse
import app.session.UserSession
import app.util.focusWord
import app.util.font
import app.util.intoArtist
import app.util.setClickAnimationListener
import app.util2.AnimationHelper
import app.util2.KeyboardUtils

import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.certification.CertificationActivity
import com.dalnolin.mmt._frame.selector.MelviTixActivity
import com.dalnolin.mmt.network.model.MelviTixData
import com.dalnolin.mmt.network.model.RequestSingleData

/**
 * 아티스트 리스트
 */
class MelviTixAdapter(val mContext: AnimatedActivity, val mType: MelviTixActivity.MelviTixType,
                            val updateListener: (String) -> Unit) : BaseListAdapter<MelviTixData>() {

    /** 리퀘스트 요청 중 */
    var mIsRequestRunning = false

    /**
     * Read from the session on first access and then cached for the adapter's lifetime, so a later
     * session change will not move the highlight or check mark.
     */
    val mCode: String by lazy { UserSession.get().code }   // 코드

    private val inflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Keeps no view references, so onBindViewHolder looks up every child with findViewById on each
     * bind; only the name font is applied once, when the holder is created.
     */
    class ArtistViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.tv_name).font("NotoSansKR-Medium-Hestia.otf")
        }
    }

    /**
     * Every row uses the same layout whatever isButton says; artist cards and the request card
     * differ only in how they are bound.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArtistViewHolder {
        val view = inflater.inflate(R.layout.item_artist_selector, parent, false)
        return ArtistViewHolder(mContext, view)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)

        val data = getItem(position)
        val itemView = viewHolder.itemView

        // Views are recycled, so each branch sets iv_check visibility and the click listener
        // itself rather than relying on what the previous row left behind.
        if (!data.isButton) {
            // 아티스트 이름
            itemView.findViewById<TextView>(R.id.tv_name).text = data.name

            // 아티스트 이름 색 변경
            if (data.code == mCode) {
                // Only the row whose code equals mCode gets the blue focus color.
                itemView.findViewById<TextView>(R.id.tv_name).focusWord(null, R.color.focus_blue,0,0)
            }

            // 아티스트 사진
            itemView.findViewById<ImageView>(R.id.iv_image).intoArtist(data.pic, true)

            // 선택 완료 체크(타입별 분리)
            when (mType) {
                // Example: with mCode "A12", the row with code "A12" shows the check and opens the
                // info dialog. A row with "B07" hides the check and goes to onSelectArtistClicked,
                // which in this mode asks for confirmation.
                MelviTixActivity.MelviTixType.CHANGE -> {
                    if (data.code == mCode) {
                        itemView.findViewById<ImageView>(R.id.iv_check).visibility = View.VISIBLE
                        itemView.setClickAnimationListener {
                            showSelectedArtistDialog(itemView, data, it)
                        }
                    } else {
                        itemView.findViewById<ImageView>(R.id.iv_check).visibility = View.GONE
                        itemView.setClickAnimationListener {
                            onSelectArtistClicked(data, itemView, it)
                        }
                    }
                }
                else -> {
                    // Outside CHANGE no row shows the check, not even the current artist's.
                    itemView.findViewById<ImageView>(R.id.iv_check).visibility = View.GONE
                    itemView.setClickAnimationListener {
                        onSelectArtistClicked(data, itemView, it)
                    }
                }
            }

        } else {
            // 아티스트 요청 버튼
            itemView.findViewById<ImageView>(R.id.iv_image).setImageResource(R.mipmap.img_circle_plus)
            itemView.findViewById<ImageView>(R.id.iv_check).visibility = View.GONE

            // 아티스트 리퀘스트 이름
            mContext.getString(R.string.request_artist).apply {
                // The same string is both the label and the focused word, so the underline color
                // covers the whole label.
                itemView.findViewById<TextView>(R.id.tv_name).text = this
                itemView.findViewById<TextView>(R.id.tv_name).focusWord(this, R.color.underline_default)
            }

            // The request card ignores the row's own data and only opens the request flow.
            itemView.setClickAnimationListener {
                onRequestArtistClicked(it)
            }
        }
    }

    /**
     * [액션] 선택된 아티스트 버튼
     */
    private fun showSelectedArtistDialog(itemView: View, data: MelviTixData, it: View) {
        // Single-button dialog whose callback is empty, so it only informs and changes nothing.
        ImageConfirmDialog.openFocusWord(
            mContext,
            itemView.findViewById<ImageView>(R.id.iv_image).drawable,
            null,
            mContext.getString(R.string.msg_selected_artist, data.name),
            data.name,
            mContext.getString(R.string.ok)) {
        }
    }

    /**
     * [액션] 아티스트 선택 버튼
     */
    private fun onSelectArtistClicked(data: MelviTixData, itemView: View, it: View) {
        when (mType) {
            // CERT skips confirmation and hands code, name and picture straight to the
            // certification screen; finishing the host afterwards means going back from there does
            // not return to this list.
            MelviTixActivity.MelviTixType.CERT -> {
                CertificationActivity.open(mContext.mContext, data.code, data.name, data.pic)
                mContext.finish()
            }
            else -> {
                ImageConfirmDialog.openFocusWord(
                    mContext,
                    itemView.findViewById<ImageView>(R.id.iv_image).drawable,
                    null,
                    mContext.getString(R.string.msg_select_artist, data.name),
                    data.name,
                    mContext.getString(R.string.select_artist),
                    mContext.getString(R.string.no)) {
                    // The lambda's Boolean is the dialog result. Only a positive answer reports
                    // the code, and the adapter itself changes neither its list nor mCode.
                    if (it) {
                        updateListener.invoke(data.code)
                    }
                }
            }
        }
    }

    /**
     * [액션] 아티스트 리퀘스트 버튼
     */
    private fun onRequestArtistClicked(it: View) {
        // Uses a fixed illustration because this card has no artist image of its own.
        ImageConfirmDialog.openFocusWord(
            mContext,
            mContext.getDrawable(R.mipmap.img_singer_women),
            null,
            mContext.getString(R.string.msg_request_artist),
            mContext.getString(R.string.msg_request_artist_focus),
            mContext.getString(R.string.request_artist_confirm),
            mContext.getString(R.string.no)) {

            // Only confirming opens the text input dialog.
            if (it) {
                openRequestArtist()
            }
        }
    }

    /**
     * [액션] 아티스트 리퀘스트
     */
    fun openRequestArtist() {
        // Public, so it can open the input dialog without going through the confirmation step.
        DialogManager.show(mContext, R.layout.dialog_request_artist,
            object : DialogManager.DialogListener {
                override fun onCreatedView(dlg: Dialog) {
                    dlg.setCancelable(true)

                    // The buttons and the text field are looked up under layout_frame, while
                    // layout_root is the view shaken when the input is empty.
                    val rootFrame = dlg.findViewById<LinearLayout>(R.id.layout_frame)
                    val contentRoot = dlg.findViewById<LinearLayout>(R.id.layout_root)

                    val btnOK = rootFrame.findViewById<Button>(R.id.btn_ok)
                    val btnCancel = rootFrame.findViewById<Button>(R.id.btn_cancel)
                    val edMsg = rootFrame.findViewById<EditText>(R.id.ed_msg)

                    btnOK.font("NotoSansKR-Medium-Hestia.otf")
                    btnCancel.font("NotoSansKR-Medium-Hestia.otf")

                    edMsg.font("NotoSansKR-Regular-Hestia.otf")
                    edMsg.requestFocus()

                    // The keyboard is hidden before cancelling so it does not stay up once the
                    // dialog is gone.
                    btnCancel.setOnClickListener {
                        KeyboardUtils.hideSoftKeyboard(mContext, edMsg)
                        dlg.cancel()
                    }

                    btnOK.setOnClickListener {

                        // Ignores taps while a request is still in flight.
                        if (mIsRequestRunning) {
                            return@setOnClickListener
                        }

                        // Trimmed, so input that is only spaces counts as empty: it shakes the
                        // dialog and sends nothing.
                        val clMsg = edMsg.text.toString().trim()

                        if (clMsg.length < 1) {
                            AnimationHelper.makeShake(contentRoot)
                        } else {
                            // Set before the call so a tap during loading returns early; it is
                            // cleared only in onResponse.
                            mIsRequestRunning = true

                            KeyboardUtils.hideSoftKeyboard(mContext, edMsg)

                            LoadingDialog.show(mContext, 0)
                            ApiClient.with()
                                ?.requestArtist(RequestSingleData(clMsg))
                                ?.enqueue(object : ApiCallback<ApiResponse>(mContext, true){
                                    // Hides the loader and clears the flag whether or not the
                                    // request succeeded. On failure the dialog stays open with the
                                    // text intact, so the user can submit again.
                                    override fun onResponse(isSuccess: Boolean, result: ApiResponse?, message: String?) {
                                        LoadingDialog.hide()
                                        mIsRequestRunning = false
                                        if (isSuccess) {
                                            dlg.cancel()
                                            MessageBox.openSingle(
                                                mContext,
                                                mContext.getString(R.string.msg_request_artist_complete)
                                            )
                                        }
                                    }
                                })
                        }
                    }
                }

                // Nothing is held that needs releasing when the dialog goes away.
                override fun onDestroyedView(dlg: Dialog) {
                }

            }
        )
    }

}
