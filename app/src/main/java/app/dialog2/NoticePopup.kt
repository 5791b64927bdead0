/*
 * Shows a notice popup once its image has loaded, then hands control back to the caller through a
 * callback. open picks an image URL from the notice and preloads it with Glide.
 * NoticePopupLoadListener then either calls the callback at once on failure or builds the dialog
 * on the UI thread with the loaded drawable. The shared dialog field holds the popup currently
 * shown, and a new one closes the previous first. The second open fetches a notice by target ID
 * from the API and runs the same path with an empty callback.
 */
package app.dialog2

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.dialog.InstanceDialogManager
import app.loading.LoadingDialog
import com.dalnolin.mmt.R.id as ViewIds
import app.util.setClickAnimationListener
import app.util2.SharedPrefsHelper
import app.util2.StringUtil
import app.model.NoticeIgnoreList
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import com.dalnolin.mmt._frame.board.BoardDetailNoticeActivity
import com.dalnolin.mmt._frame.web.WebActivity
import com.dalnolin.mmt.network.model.NoticePopupData
import com.dalnolin.mmt.network.model.ObjectIDData
import com.google.gson.Gson

object NoticePopup {

    /**
     * Shared across all calls; showDialog closes whatever it holds before replacing it, so this
     * object keeps at most one notice popup open.
     */
    var dialog: InstanceDialogManager? = null

    /**
     * 공지팝업 열기
     *
     * @param context   AnimatedActivity
     * @param obj       NoticePopupData
     * @param listener  Callable
     */
    @SuppressLint("SimpleDateFormat")
    fun open(context: AnimatedActivity, obj: NoticePopupData?, listener: () -> Unit) {
        // A null notice returns without calling listener.
        obj ?: return
        // A non-empty wimg is used as is. Otherwise a non-empty pic that differs from the fixed
        // string it is compared with is appended to the notice file-server base, so pic "abc"
        // gives FS_NOTICE_POPUP + "abc". With neither, the URL is empty.
        val imageUrl = if (StringUtil.isNotEmpty(obj.wimg)) {
            obj.wimg
        } else if (StringUtil.isNotEmpty(obj.pic) && "000000000000000000000000" != obj!!.pic) (ApiClient.FileServerUrls.FS_NOTICE_POPUP + obj.pic) else ("")
        // RESOURCE keeps the decoded image in Glide's disk cache, so a repeated notice can load
        // from cache. The popup appears only after this load succeeds.
        Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .addListener(
                        NoticePopupLoadListener(context,listener, obj)
                ).submit()
    }

    /**
     * 공지팝업 열기(대상 ID로)
     *
     * @param context   Context
     * @param tid       대상 ID
     */
    fun open(context: AnimatedActivity, tid: String) {
        // The loading dialog stays up until the response arrives, and NoticePopupRequestCallback
        // hides it whatever the outcome.
        LoadingDialog.show(context)
        ApiClient.with()?.getPopupNoticeTarget(ObjectIDData(tid))
                ?.enqueue(NoticePopupRequestCallback(context))
    }

    class NoticePopupRequestCallback(private val context: AnimatedActivity) : ApiCallback<NoticePopupData>(context, true) {
        override fun onResponse(success: Boolean, data: NoticePopupData?, message: String?) {
            LoadingDialog.hide()
            if (success && data != null) {
                // The popup is opened only for a successful, non-null result, with an empty
                // callback since no caller waits on it.
                open(context, data) {}
            }
        }
    }

    class NoticePopupLoadListener(private val context: AnimatedActivity,
                                  private val listener: () -> Unit,
                                  private val obj: NoticePopupData) : RequestListener<Drawable> {

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?
                                  , isFirstResource: Boolean): Boolean {
            // On failure no popup appears and listener runs at once, so the caller's flow
            // continues as if the popup had been closed.
            listener.invoke()
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?
                                     , dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            if (resource != null)
                context!!.runOnUiThread {
                    showDialog(context, listener, resource, obj)
                }
            // Returning true tells Glide the image was delivered; the drawable is used only inside
            // the dialog.
            return true
        }

        private fun showDialog(context: AnimatedActivity, listener: () -> Unit, res: Drawable, obj: NoticePopupData) {
            try {
                // Closing the previous instance first keeps the shared field pointing at the
                // single open popup.
                dialog?.close()
                dialog = InstanceDialogManager()
                dialog?.show(context, R.layout.dialog_notice, object : InstanceDialogManager.DialogListener {

                    override fun onCreatedView(dlg: Dialog) {
                        dlg.setCancelable(true)
                        dlg.findViewById<ImageView>(ViewIds.iv_image).setImageDrawable(res)
                        dlg.findViewById<ImageView>(ViewIds.iv_image).setOnClickListener { view ->
                            onPopupClick(obj, context, dlg, view)
                        }
                        val btnClose = dlg.findViewById<Button>(ViewIds.btn_close)
                        btnClose.setClickAnimationListener { view -> onCloseClick(dlg, view) }
                        val btnNever = dlg.findViewById<Button>(ViewIds.btn_never)
                        btnNever.setClickAnimationListener { view ->
                            onNeverShowClick(obj, dlg, context, view)
                        }
                    }

                    // Calling listener here is how the caller learns the popup has ended; every
                    // button handler below that closes the dialog does so through cancel.
                    override fun onDestroyedView(dlg: Dialog) {
                        listener.invoke()
                    }

                    private fun onNeverShowClick(data: NoticePopupData, dlg: Dialog, context: AnimatedActivity, view:View) {
                        addIgnoredSeq(context, data.seq)
                        dlg.cancel()
                    }

                    private fun onCloseClick(dlg: Dialog, view:View) {
                        dlg.cancel()
                    }

                    // A non-empty url takes priority and opens in WebActivity, otherwise a
                    // non-empty tid opens the notice board post. With neither, the tap does
                    // nothing and the popup stays open.
                    private fun onPopupClick(data: NoticePopupData, context: AnimatedActivity, dlg: Dialog, view: View) {
                        if (StringUtil.isNotEmpty(data.url)) {
                            data.url?.let { url ->
                                WebActivity.open(context, null, context.getString(R.string.title_board_notice), url)
                                dlg.cancel()
                            }
                        } else if (StringUtil.isNotEmpty(data.tid)) {
                            BoardDetailNoticeActivity.open(
                                    context, ArtistBoardType.NOTICE, data.tid, context.getString(R.string.title_board_notice))
                            dlg.cancel()
                        }
                    }

                    // A read-modify-write of a JSON NoticeIgnoreList under IGNORE_NOTICE_POPUP. An
                    // empty stored value starts a new list, then seq is appended with no duplicate
                    // check and the whole list is written back.
                    private fun addIgnoredSeq(context: AnimatedActivity, seq: Long) {
                        val data = SharedPrefsHelper.readString(context, "IGNORE_NOTICE_POPUP")
                        val ignoredList: NoticeIgnoreList? = if (StringUtil.isNotEmpty(data)) {
                            Gson().fromJson(data, NoticeIgnoreList::class.java)
                        } else {
                            NoticeIgnoreList().apply { ignore_list = ArrayList() }
                        }
                        ignoredList?.ignore_list?.add(seq)
                        SharedPrefsHelper.write(context, "IGNORE_NOTICE_POPUP", Gson().toJson(ignoredList))
                    }
                })
            } catch (ex: Exception) {
                // If building the dialog throws, listener still runs so the caller is not left
                // waiting.
                listener.invoke()
            }
        }
    }
}
