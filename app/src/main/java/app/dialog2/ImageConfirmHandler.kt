/*
 * Fills the image-confirm layout from the constructor values once DialogHelper reports that the
 * view was created, and reports the user's choice through listener. The ok and cancel handlers set
 * isFinished before they cancel the dialog and then pass true or false. When the view is
 * destroyed, onDestroyedView sends false only if neither button set that flag. That covers
 * dismissal by other means, such as the back key, which setCancelable(true) allows.
 */
package app.dialog2

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.dialog.DialogHelper

import app.util.focusWordList
import app.util.font

import app.util2.StringUtil

import com.dalnolin.mmt.R

class ImageConfirmHandler (val ok              :String?,
                            val cancel          :String?,
                            val title           :String?,
                            val msg             :String?,
                            val keyword         :Array<String>?,
                            val res             :Drawable?,
                            val keyword_color   :Array<Int>?,
                            val listener        :((Boolean)->Unit)?): DialogHelper.DialogListener {
    /**
     * This flag marks that a button already answered, so onDestroyedView does not add a second,
     * false result.
     */
    var isFinished = false

    fun onCancelClicked(dlg: Dialog, listener: ((Boolean) -> Unit)?, view: View) {
        isFinished = true
        // The flag is raised before cancel(), so onDestroyedView sees it whenever it runs.
        dlg.cancel()
        listener?.invoke(false)
    }

    fun onOkClicked(dlg: Dialog, listener: ((Boolean) -> Unit)?, view: View) {
        isFinished = true
        dlg.cancel()
        listener?.invoke(true)
    }

    override fun onCreatedView(dlg: Dialog, tag: String) {
        dlg.setCancelable(true)

        val layout = dlg.findViewById<LinearLayout>(R.id.layout_frame)
        val tvMsg = layout.findViewById<TextView>(R.id.tv_msg)
        val btnOk = layout.findViewById<Button>(R.id.btn_ok)
        val btnCancel = layout.findViewById<Button>(R.id.btn_cancel)
        val ivImage = layout.findViewById<ImageView>(R.id.iv_image)
        val btn_line = layout.findViewById<View>(R.id.btn_line)

        val tvTitle = layout.findViewById<TextView>(R.id.tv_title)
        tvTitle.font("NotoSansKR-Bold-Hestia.otf")
        btnOk.font("NotoSansKR-Medium-Hestia.otf")
        btnCancel.font("NotoSansKR-Medium-Hestia.otf")
        tvMsg.font("NotoSansKR-Medium-Hestia.otf")

        // A null or empty ok keeps the button label that the layout defines.
        if(StringUtil.isNotEmpty(ok)){
            btnOk.text = ok
        }

        // Without cancel text, the cancel button and its divider are removed, which leaves a
        // single-button dialog.
        if(StringUtil.isNotEmpty(cancel)){
            btnCancel.text = cancel
            btnCancel.visibility = View.VISIBLE
            btn_line.visibility = View.VISIBLE
        }else{
            btnCancel.visibility = View.GONE
            btn_line.visibility = View.GONE
        }

        // With no title, the title view is GONE, so it takes no space.
        if(StringUtil.isNotEmpty(title)){
            tvTitle.text = title
            tvTitle.visibility = View.VISIBLE
        } else{
            tvTitle.visibility = View.GONE
        }

        tvMsg.text = msg

        // Highlighting happens only when both arrays are present. Their lengths are not compared
        // here.
        if(keyword != null && keyword_color != null){
            tvMsg.focusWordList(keyword, keyword_color)
        }

        // A null drawable hides the image view rather than leaving an empty slot.
        if(res != null){
            ivImage.setImageDrawable(res)
        } else {
            ivImage.visibility = View.GONE
        }

        btnCancel.setOnClickListener{onCancelClicked(dlg, listener, it)}
        btnOk.setOnClickListener{onOkClicked(dlg,listener, it)}
    }

    /**
     * Runs for every teardown. It reports false only when no button click has set isFinished.
     */
    override fun onDestroyedView(dlg: Dialog, tag: String) {
        if(!isFinished){
            listener?.invoke(false)
        }
    }
}
