/*
 * Drives the settings list: each SectionSettings row is bound by its SectionType, and its tag
 * selects the behaviour, such as the push or vibration switch, the logout or account deletion
 * button, the nickname dialog, web pages, the store update or the scale screen. The view type is
 * the enum ordinal, so onCreateViewHolder and onBindViewHolder must agree on the same mapping.
 * Click and switch listeners are rebound on each bind and forward to companion functions that
 * receive the adapter explicitly. The nickname and deletion dialogs share mIsRequestRunning: they
 * set it before enqueuing a request, and NickChangeCallback or UnregisterCallback clears it,
 * blocking repeated OK taps in between.
 */
package app.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.text.InputFilter
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.entry.IntroActivity
import com.dalnolin.mmt._frame.settings.ScaleActivity
import com.dalnolin.mmt._frame.settings.model.SectionSettings
import com.dalnolin.mmt._frame.settings.model.SectionType
import com.dalnolin.mmt._frame.web.WebActivity
import com.dalnolin.mmt.application.Keys
import com.dalnolin.mmt.network.model.AccountData
import com.dalnolin.mmt.network.model.PushStatusParameter
import com.dalnolin.mmt.network.model.RequestSingleData

import app.api.ApiClient
import app.base.AnimatedActivity
import app.dialog.DialogManager
import app.dialog.ToastManager
import app.dialog2.ImageConfirmDialog
import app.home.BaseListAdapter
import app.util.font
import app.util.setClickAnimationListener
import app.util2.AnimationHelper
import app.util2.KeyboardUtils
import app.util2.PrefUtil
import app.util2.StoreUpdater
import app.util2.StringUtil

import app.loading.LoadingDialog

import com.dalnolin.mmt.R.id as ViewIds

import app.constants.AppConstants
import app.session.UserSession

class SettingsAdapter(val mContext:AnimatedActivity, val updateListener:(()->Unit)? = null) : BaseListAdapter<SectionSettings>() {

    /**
     * Account shown in the ACCOUNT row and assigned from outside; when it is null or has no email,
     * that row shows the unknown-email text and hides the logo.
     */
    var mAccount:AccountData? = null
    /**
     * True while a nickname or deletion request is in flight; the dialog OK buttons check it, and
     * their callbacks reset it.
     */
    var mIsRequestRunning = false

    private val inflater: LayoutInflater = LayoutInflater.from(mContext)


    /**
     * Open so the switch and button holders inherit its font setup; the safe calls let a layout
     * without a title or subtitle view skip that styling instead of crashing.
     */
    open inner class TextViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.findViewById<TextView?>(ViewIds.tv_title)?.let { it.font("NotoSansKR-Medium-Hestia.otf") }
            view.findViewById<TextView?>(ViewIds.tv_sub)?.let { it.font("NotoSansKR-Regular-Hestia.otf") }
        }
    }

    inner class SwitchViewHolder(view:View) : TextViewHolder(view) {

    }
    inner class ButtonViewHolder(view:View) : TextViewHolder(view) {

    }

    /**
     * Returns the SectionType ordinal; for example, a TEXT row gets TEXT.ordinal, which
     * onCreateViewHolder maps to section_setting_text.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.ordinal
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)
        val item = getItem(position)

        //공통
        viewHolder.itemView.findViewById<TextView?>(ViewIds.tv_title)?.let { it.text = item.title }
        // Recycled holders keep their last visibility, so a row with a subtitle must set VISIBLE
        // again after an earlier row without one set GONE.
        if (item.sub != null) {
            viewHolder.itemView.findViewById<TextView>(ViewIds.tv_sub).let {
                it.text = item.sub
                it?.visibility = View.VISIBLE
            }
        } else {
            viewHolder.itemView.findViewById<TextView?>(ViewIds.tv_sub).let {
                it?.visibility = View.GONE
            }
        }

        //타입특화
        if (viewHolder.itemViewType == SectionType.SWITH.ordinal) {
            //특화 2차
            when(item.tag){
                "push" -> {
                    viewHolder.itemView.findViewById<Switch>(ViewIds.sw).let {
                        // Detach the old listener before setting isChecked; otherwise restoring
                        // the stored value during binding would fire a push-status request.
                        it.setOnCheckedChangeListener(null)
                        it.isChecked = UserSession.get().push
                        // Reattached after the state is set, so only a user toggle calls
                        // changeNotificationStatus.
                        it.setOnCheckedChangeListener { sw, checked -> onPushSwitchChanged(this, sw, checked) }
                    }
                }
                "vibe" -> {
                    viewHolder.itemView.findViewById<Switch>(ViewIds.sw).let {
                        it.setOnCheckedChangeListener(null)
                        // Vibration is stored as an int written by onVibeSwitchChanged (1 on, -1
                        // off); any other stored value shows the switch off.
                        it.isChecked = PrefUtil.getInt("SETTING_VIBE_V2") == 1
                        it.setOnCheckedChangeListener { sw, check -> onVibeSwitchChanged(sw, check) }
                    }
                }
            }
        } else  if (viewHolder.itemViewType == SectionType.BUTTON.ordinal) {
            //특화 2차
            when(item.tag){
                "unregister" -> {
                    // Only the deletion row gets the dark gray title.
                    viewHolder.itemView.findViewById<TextView>(ViewIds.tv_title).let {
                        it.setTextColor(ContextCompat.getColor(mContext,R.color.dark_gray))
                    }
                }
            }
            // The listener is set on every bind so a recycled holder acts on the item it now
            // shows, not the one it showed before.
            viewHolder.itemView.setClickAnimationListener { onButtonItemClick(item, this, it) }

        } else  if (viewHolder.itemViewType == SectionType.TEXT.ordinal) {
            viewHolder.itemView.setClickAnimationListener { onTextItemClick(item, this, it)}

        } else  if (viewHolder.itemViewType == SectionType.ACCOUNT.ordinal) {
            viewHolder.itemView.findViewById<TextView>(ViewIds.tv_email).let {
                // Falls back to the unknown-email string when the account is null or its email is
                // empty.
                it.text = if(StringUtil.isNotEmpty(mAccount?.email)) mAccount?.email else mContext.getString(R.string.tv_account_email_unknown)
            }
            // Account type picks the provider logo: 0 is Google and 1 is Kakao; any other value,
            // or a null account, gives 0, meaning no resource.
            val imgRes = when(mAccount?.atype){
                0 -> { R.mipmap.logo_google }
                1 -> { R.mipmap.logo_kakao }
                else -> { 0 }
            }
            viewHolder.itemView.findViewById<ImageView>(ViewIds.iv_type).let {
                it.setImageResource(imgRes)
                // With resource 0 the view is hidden, so no empty logo slot remains.
                if(imgRes == 0){
                    it.visibility = View.GONE
                }else{
                    it.visibility = View.VISIBLE
                }

            }
        }
    }

    /**
     * Inflates the layout for the view type; ACCOUNT reuses ButtonViewHolder, and any value
     * outside the four types throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            SectionType.TEXT.ordinal -> {
                val view = inflater.inflate(R.layout.section_setting_text, parent, false)
                TextViewHolder(view)
            }
            SectionType.SWITH.ordinal -> {
                val view = inflater.inflate(R.layout.section_setting_switch, parent, false)
                SwitchViewHolder(view)
            }
            SectionType.BUTTON.ordinal -> {
                val view = inflater.inflate(R.layout.section_setting_button, parent, false)
                ButtonViewHolder(view)
            }
            SectionType.ACCOUNT.ordinal -> {
                val view = inflater.inflate(R.layout.section_setting_account, parent, false)
                ButtonViewHolder(view)
            }
            else ->{
                throw IllegalArgumentException("error")
            }
        }
    }

    /**
     * Sends the switch's current state as the requested push status; after the tap, that state is
     * already the new value. PushStatusCallback hides the loading dialog and reverts the switch on
     * failure. When ApiClient.with() returns null, no request is sent.
     */
    fun changeNotificationStatus(sw: CompoundButton){
        LoadingDialog.show(mContext)
        val status = sw.isChecked
        //api call
        val api = ApiClient.with()
        val request = api?.changeNotification(PushStatusParameter(status))
        if(request != null){
            request.enqueue(PushStatusCallback(sw, status, mContext))
        }

    }

    /**
     * Opens the nickname dialog; item is the settings row whose subtitle NickChangeCallback
     * updates after a successful change.
     */
    fun openRequestChangeNick(item:SectionSettings){
        DialogManager.show(mContext, R.layout.dialog_change_nick, object : DialogManager.DialogListener {
            override fun onCreatedView(dlg: Dialog) {
                dlg.setCancelable(true)
                val v_cont = dlg.findViewById<LinearLayout>(R.id.layout_frame)
                val v_root = dlg.findViewById<LinearLayout>(R.id.layout_root)
                val btnOk = v_cont.findViewById<Button>(R.id.btn_ok)
                val btnCancel = v_cont.findViewById<Button>(R.id.btn_cancel)
                val edMessage = v_cont.findViewById<EditText>(R.id.ed_msg)
                val vDesc = v_cont.findViewById<TextView>(R.id.tv_desc)
                // The session object is read now and passed to NickChangeCallback, which writes
                // the new nickname into it and saves it.
                val app = UserSession.get()

                //초기화
                btnOk.font("NotoSansKR-Medium-Hestia.otf")
                btnCancel.font("NotoSansKR-Medium-Hestia.otf")
                edMessage.font("NotoSansKR-Regular-Hestia.otf")
                edMessage.font("NotoSansKR-Regular-Hestia.otf")
                vDesc.font("NotoSansKR-Light-Hestia.otf")
                edMessage.hint = app.nick
                edMessage.requestFocus()

                //문자와 숫자만 입력가능하게
                edMessage.filters = arrayOf(
                    InputFilter { p, start, end, _, _, _ ->
                        for (i in start until end) {
                            if (!Character.isLetterOrDigit(p[i])) {
                                AnimationHelper.makeShake(edMessage)
                                ToastManager.show(mContext, mContext.getString(R.string.msg_nick_guide))

                                return@InputFilter ""
                            }
                        }
                        null
                    },(InputFilter.LengthFilter(AppConstants.SIZE_MAX_NICK)))

                //이벤트 리스너
                btnCancel.setOnClickListener {
                    KeyboardUtils.hideSoftKeyboard(mContext, edMessage)
                    dlg.cancel()
                }
                btnOk.setOnClickListener {
                    // Ignores taps while a request is pending; NickChangeCallback is what clears
                    // the flag.
                    if(mIsRequestRunning) return@setOnClickListener
                    val msg = edMessage.text.toString().trim()
                    // Length rules apply to the trimmed text, so surrounding spaces don't count; a
                    // nickname that is too short or too long shakes the whole dialog and sends
                    // nothing.
                    if(msg.length < AppConstants.SIZE_MIN_NICK){
                        AnimationHelper.makeShake(v_root)
                        return@setOnClickListener
                    }
                    if(msg.length > AppConstants.SIZE_MAX_NICK){
                        AnimationHelper.makeShake(v_root)
                        return@setOnClickListener
                    }
                    mIsRequestRunning = true
                    KeyboardUtils.hideSoftKeyboard(mContext, edMessage)
                    LoadingDialog.show(mContext, 0L)
                    val api = ApiClient.with()
                    val request = api?.changeNick(RequestSingleData(msg))
                    if(request != null){
                        request.enqueue(NickChangeCallback(this@SettingsAdapter,app,msg,dlg,item,v_cont, mContext))
                    }
                }
            }
            override fun onDestroyedView(dlg: Dialog) {}
        })
    }

    /**
     * Opens the deletion dialog; the user must type a reason, which is sent trimmed with the
     * deletion request.
     */
    fun openUnregisterCustomer(){
        DialogManager.show(mContext, R.layout.dialog_unregister, object : DialogManager.DialogListener {
            override fun onCreatedView(dlg: Dialog) {
                dlg.setCancelable(true)
                val v_cont = dlg.findViewById<LinearLayout>(R.id.layout_frame)
                val v_root = dlg.findViewById<LinearLayout>(R.id.layout_root)
                val btnOk = v_cont.findViewById<Button>(R.id.btn_ok)
                val btnCancel = v_cont.findViewById<Button>(R.id.btn_cancel)
                val edMessage = v_cont.findViewById<EditText>(R.id.ed_msg)

                //초기화
                btnOk.font("NotoSansKR-Medium-Hestia.otf")
                btnCancel.font("NotoSansKR-Medium-Hestia.otf")
                edMessage.font("NotoSansKR-Regular-Hestia.otf")
                edMessage.requestFocus()

                //이벤트 리스너
                btnCancel.setOnClickListener {
                    KeyboardUtils.hideSoftKeyboard(mContext, edMessage)
                    dlg.cancel()
                }
                btnOk.setOnClickListener {
                    if(mIsRequestRunning) return@setOnClickListener
                    val msg = edMessage.text.toString().trim()
                    // Both checks reject only an empty trimmed reason, which shakes the dialog.
                    if(msg.isEmpty() || msg.length < 1){
                        AnimationHelper.makeShake(v_root)
                        return@setOnClickListener
                    }
                    mIsRequestRunning = true
                    KeyboardUtils.hideSoftKeyboard(mContext, edMessage)
                    LoadingDialog.show(mContext, 0L)
                    val api = ApiClient.with()
                    val request = api?.unregisterCustomer(RequestSingleData(msg))
                    if(request != null){
                        // UnregisterCallback clears mIsRequestRunning and, on success, shows the
                        // message whose button ends the session.
                        request.enqueue(UnregisterCallback(this@SettingsAdapter, dlg, mContext))
                    }
                }
            }
            override fun onDestroyedView(dlg: Dialog) {}
        })
    }

    companion object {
        private fun onPushSwitchChanged(adapter: SettingsAdapter, sw: CompoundButton, checked: Boolean){
            // checked is unused, because changeNotificationStatus reads the state from the switch
            // itself.
            adapter.changeNotificationStatus(sw)
        }

        private fun onVibeSwitchChanged(sw: CompoundButton, checked: Boolean){
            // Stores 1 for on and -1 for off, the values the vibe binding compares against 1.
            PrefUtil.write("SETTING_VIBE_V2",if(!checked)-1 else 1)
        }

        private fun onButtonItemClick(item:SectionSettings, adapter: SettingsAdapter, view:View){
            when(item.tag){
                "logout" -> {
                    // Logout clears stored keys, finishes every activity in this task, then starts
                    // the intro screen.
                    Keys.removeAllKeys()
                    adapter.mContext.finishAffinity()
                    adapter.mContext.startActivity(Intent(adapter.mContext, IntroActivity::class.java))
                }
                "unregister" -> {
                    // 제목은 기본값 사용
                    ImageConfirmDialog.open(adapter.mContext, adapter.mContext.getDrawable(R.mipmap.img_crying), msg = adapter.mContext.getString(R.string.msg_unregister), ok = adapter.mContext.getString(R.string.unregister_confirm), cancel = adapter.mContext.getString(R.string.no), listener = {
                        if(it){
                            // The confirmation dialog's listener opens the reason dialog only when
                            // it receives true.
                            adapter.openUnregisterCustomer()
                        }
                    })
                }
                // A null tag does nothing; unknown tags also fall through, since the when has no
                // else branch.
                null -> {
                }
            }
        }

        private fun onTextItemClick(item:SectionSettings, adapter: SettingsAdapter, view:View){
            // Tags map to actions: nick opens the nickname dialog, osl and the two policy tags
            // open web pages titled with the row's title, version runs the store updater, and
            // scale opens ScaleActivity.
            when(item.tag){
                "nick" -> {
                    adapter.openRequestChangeNick(item)
                }
                "osl" -> {
                    WebActivity.open(adapter.mContext, WebActivity.WebType.OPENSOURCE, item.title)
                }
                "policy1" -> {
                    WebActivity.open(adapter.mContext, WebActivity.WebType.TERMS_OF_SERVICE, item.title)
                }
                "policy2" -> {
                    WebActivity.open(adapter.mContext, WebActivity.WebType.PRIVACY_POLICY, item.title)
                }
                "version" -> {
                    StoreUpdater.update(adapter.mContext)
                }
                "scale" -> {
                    ScaleActivity.open(adapter.mContext, 0, null, false)
                }

                null -> {
                }
            }
        }
    }
}
