/*
 * Shows a confirmation dialog with an optional image through DialogHelper, using the image-confirm
 * layout and the tag "FOCUS". Every overload ends in the array-based openFocusWord, which packs
 * the texts, image, keyword arrays and callback into an ImageConfirmHandler. The single-keyword
 * forms wrap the word and its color into one-element arrays.
 */
package app.dialog2

import android.graphics.drawable.Drawable

import app.base.AnimatedActivity

import app.dialog.DialogHelper

import com.dalnolin.mmt.R

object ImageConfirmDialog {
    /**
     * Passes null for both keyword arrays, so the handler shows the message without highlighting.
     */
    fun open(context: AnimatedActivity, res: Drawable?, title: String? = null, msg: String, ok: String?, cancel: String? = null, listener: (Boolean)->Unit){
        openFocusWord(context, res, title, msg, null, null, ok, cancel, listener)
    }

    fun openFocusWord(context: AnimatedActivity, res: Drawable?, title: String? = null, msg: String?, keyword:String, ok: String? = null, cancel: String? = null, listener: ((Boolean)->Unit)? = null){
        // Gives the keyword R.color.underline_default as its color entry, where the next overload
        // takes a caller-chosen color.
        openFocusWord(context, res, title, msg, arrayOf(keyword), arrayOf(R.color.underline_default), ok, cancel, listener)
    }

    fun openFocusWord(context: AnimatedActivity, res: Drawable?, title: String? = null, msg: String?, keyword:String, color: Int, ok: String? = null, cancel: String? = null, listener: ((Boolean)->Unit)? = null){
        openFocusWord(context, res, title, msg, arrayOf(keyword), arrayOf(color), ok, cancel, listener)
    }

    fun openFocusWord(context: AnimatedActivity, res: Drawable?, title: String? = null, msg: String?, keyword: Array<String>?, keyword_color: Array<Int>?, ok: String? = null, cancel: String? = null, listener: ((Boolean)->Unit)? = null){
        DialogHelper.show(context, R.layout.dialog_image_confirm, "FOCUS",
                          ImageConfirmHandler(ok, cancel, title, msg, keyword, res, keyword_color, listener))
    }
}
