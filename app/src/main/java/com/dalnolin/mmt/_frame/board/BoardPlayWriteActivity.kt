/*
 * Lets the user paste a youtu.be link, preview its title and thumbnail, and then either post it as
 * board content or hand its video id back to the screen that opened it. The companion `open`
 * starts the screen for a result, and `initActivity` reads the type, title and code from the
 * bundle. The save button drives a two-step flow: `previewContents` checks the link, builds
 * `mParameter` and fetches oEmbed JSON, and `setData` fills the preview. The next tap then reaches
 * `writeContents`. `mParameter` and `mIsLoading` are the shared state that selects the step and
 * blocks overlapping requests.
 */
package com.dalnolin.mmt._frame.board

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.constants.AppConstants
import app.constants.ExtraKeys
import app.constants.RequestCodes
import app.loading.LoadingDialog
import app.dialog.ToastManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import app.util.FontUtils
import app.util.intoPlay
import app.util.setClickAnimationListener
import app.util2.AnimationHelper
import app.util2.BundleUtils
import app.util2.DebugLog
import app.util2.ImagePicker
import app.util2.KeyboardUtils
import app.util2.StringUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt.R.id as ViewIds
import com.dalnolin.mmt.network.model.ObjectIDData
import com.dalnolin.mmt.network.model.RequestWriteContents
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import java.io.IOException
import java.net.URLEncoder
import java.util.Locale
import org.json.JSONObject

class BoardPlayWriteActivity : AnimatedActivity(R.layout.activity_board_play_write) {

    var mTitle = ""
    var mCode = ""
    /**
     * Stays CONTENTS when the bundle carries no TYPE value.
     */
    var mViewType: ViewType = ViewType.CONTENTS

    lateinit var mPhoto: ImagePicker
    /**
     * Holds the pending request; it is non-null from the start of a preview until that preview
     * fails, and it is what the save button checks.
     */
    var mParameter: RequestWriteContents? = null
    var mIsValidate = false

    @SuppressLint("SetTextI18n")
    override fun initActivity(bundle: Bundle?) {
        // The preview panel starts hidden; only a successful `setData` shows it.
        findViewById<LinearLayout>(ViewIds.layout_preview).visibility = View.GONE
        findViewById<ImageView>(ViewIds.btn_close).apply {
            setOnClickListener { finish() }
        }
        BundleUtils.getSerializable(this, bundle, ExtraKeys.TYPE)?.let { mViewType = it as ViewType }
        mCode = BundleUtils.getString(this, bundle, ExtraKeys.CODE) ?: ""
        mTitle = BundleUtils.getString(this, bundle, ExtraKeys.TITLE) ?: ""
        // In CONTENTS mode the header shows the caller's title; in SELECTOR mode it shows a fixed
        // string resource.
        if (mViewType == ViewType.CONTENTS) {
            findViewById<TextView>(ViewIds.tv_title).text = mTitle
        } else {
            findViewById<TextView>(ViewIds.tv_title).text = getString(R.string.title_write_play)
        }

        findViewById<ImageView>(ViewIds.btn_help).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // Opens a help notice identified by a fixed id string.
                BoardDetailNoticeActivity.help(mContext, "5f98595ce0750992298a0c00")
            }
        }

        findViewById<Button>(ViewIds.btn_save).apply {
            FontUtils.font(this, "NotoSansKR-Medium-Hestia.otf")
        }

        findViewById<EditText>(ViewIds.ed_url).apply {
            FontUtils.font(this, "NotoSansKR-Regular-Hestia.otf")
        }

        key_help@ run {
            val keys = arrayOf(
                getString(R.string.hint_play_upload2),
                getString(R.string.hint_play_upload3)
            )
            findViewById<TextView>(ViewIds.tv_desc).apply {
                // The phrase array and the color array are paired by index, so both hint phrases
                // get the yellow underline color.
                FontUtils.focusWordList(
                    this,
                    keys,
                    arrayOf(R.color.underline_yellow, R.color.underline_yellow),
                    26F
                )
            }
            FontUtils.font(
                findViewById<TextView>(ViewIds.tv_desc),
                "NotoSansKR-Regular-Hestia.otf"
            )
        }

        findViewById<ImageView>(ViewIds.btn_close).apply {
            setClickAnimationListener {
                onBackPressed()
            }
        }

        findViewById<Button>(ViewIds.btn_save).apply {
            setClickAnimationListener {
                // mParameter stays null until a preview has started (a failed lookup clears it
                // again), so a tap previews the URL until one has worked, and later taps save.
                if (mParameter == null) {
                    previewContents()
                } else {
                    writeContents()
                }
            }
        }

        // Focus starts in the URL field because the first step is entering a link.
        findViewById<EditText>(ViewIds.ed_url).requestFocus()
    }

    override fun onBackPressed() {
        // The keyboard is hidden before finishing, and again in `onDestroy`, so it does not stay
        // up after the screen closes.
        KeyboardUtils.hideSoftKeyboard(mContext, findViewById(ViewIds.ed_url))
        finish()
    }

    override fun onDestroy() {
        KeyboardUtils.hideSoftKeyboard(mContext, findViewById(ViewIds.ed_url))
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only these three values are saved; `mParameter` and the preview state are not, so after
        // recreation the flow restarts at the link step.
        outState.putString(ExtraKeys.TITLE, mTitle)
        outState.putString(ExtraKeys.CODE, mCode)
        outState.putSerializable(ExtraKeys.TYPE, mViewType)
    }

    fun previewContents() {
        // Trimmed input shorter than `AppConstants.SIZE_MIN_TITLE` is rejected with a shake before
        // any other check.
        if (findViewById<EditText>(ViewIds.ed_url).text.toString()
                .trim().length < AppConstants.SIZE_MIN_TITLE
        ) {
            AnimationHelper.makeShake(findViewById(ViewIds.ed_url))
            return
        }
        val url = findViewById<EditText>(ViewIds.ed_url).text.toString().trim()
        if (url.isEmpty()) {
            AnimationHelper.makeShake(findViewById(ViewIds.ed_url))
            return
        }

        val urls = url.lowercase(Locale.getDefault())
        if (!urls.startsWith("https://youtu.be/") || url.length < 20) {
            AnimationHelper.makeShake(findViewById(ViewIds.ed_url))
            ToastManager.show(mContext, getString(R.string.error_not_url))
            return
        }

        val vid = url.substring(17, url.length).substringBefore('?')
        KeyboardUtils.hideKeyboard(mContext)
        // Guards against a second tap while a lookup is in flight; `mParameter` is built only
        // after this guard passes.
        if (mIsLoading) return
        mIsLoading = true
        LoadingDialog.show(mContext, 0L)
        mParameter = RequestWriteContents(
            title = "",
            vid = vid,
            code = mCode,
            type = ArtistBoardType.PLAY
        )
        KeyboardUtils.hideSoftKeyboard(mContext, findViewById(ViewIds.ed_url))

        // The video title is looked up through YouTube's oEmbed endpoint (the setting mmt.oembed)
        val videoInfo = StringBuilder()
        videoInfo.append(System.getProperty("mmt.oembed", "https://www.youtube.com/oembed") + "?")
        videoInfo.append("url=")
        // The link is sent as a query parameter, so it is URL-encoded to keep its own "?" and "&"
        // from splitting the outer query.
        videoInfo.append(URLEncoder.encode(url, "UTF-8"))
        videoInfo.append("&")
        videoInfo.append("format=json")

        // `enqueue` runs the callbacks off the main thread, so every view and state change inside
        // them is posted through `runOnUiThread`.
        OkHttpClient.Builder().retryOnConnectionFailure(true).build()
            .newCall(Request.Builder().url(videoInfo.toString()).build())
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    runOnUiThread {
                        ToastManager.show(mContext, getString(R.string.error_load_failed))
                        LoadingDialog.hide()
                        mIsLoading = false
                        // No preview came, so the next tap looks the link up again.
                        mParameter = null
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read here, on the network thread, before switching threads.
                    // Non-2xx responses also land here, so an error body reaches `setData` as
                    // plain text.
                    val body = response.body?.string()
                    runOnUiThread {
                        LoadingDialog.hide()
                        mIsLoading = false
                        body?.let { setData(vid, it) }
                    }
                }
            })
    }

    /**
     * Returns "" for null input, unparseable JSON, a missing key, or a JSON null value, so callers
     * always get a non-null string.
     */
    fun readJson(json: String?, strKey: String): String {
        try {
            val jsonObj = if (json == null) JSONObject() else JSONObject(json)
            if (!jsonObj.isNull(strKey)) return jsonObj.getString(strKey)
        } catch (ignored: Exception) {
        }
        return ""
    }

    fun setData(vid: String, data: String) {
        // A non-JSON body, such as an error page, yields an empty title here.
        val title = readJson(data, "title")
        if (title != null) {
            findViewById<EditText>(ViewIds.ed_url_title).setText(title)
        }

        // The looked-up title is stored now, but in CONTENTS mode `writeContents` replaces it with
        // the edited field text.
        mParameter?.run {
            this.title = title
        }

        val thumbnail = findViewById<ImageView>(ViewIds.iv_image)
        thumbnail.intoPlay(vid, true)

        DebugLog("url_title $title")
        DebugLog("url_title $data")

        // An empty title means the link did not resolve, so `mParameter` is cleared to send the
        // next tap back to preview. A body exactly equal to "Unauthorized" is exempt and goes on
        // to the preview with an empty title.
        if (StringUtil.isEmpty(title) && data != "Unauthorized") {
            AnimationHelper.makeShake(findViewById(ViewIds.ed_url))
            ToastManager.show(mContext, getString(R.string.error_not_url))
            mIsLoading = false
            mParameter = null
            return
        }
        // This hides the input panels, shows the preview and relabels the button, completing the
        // switch to the save step.
        findViewById<LinearLayout>(ViewIds.layout_help).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.layout_ed).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.layout_preview).visibility = View.VISIBLE
        findViewById<Button>(ViewIds.btn_save).text = getString(R.string.btn_save)

        // SELECTOR mode returns only the video id, so the title field is hidden there.
        if (mViewType == ViewType.SELECTOR) {
            findViewById<EditText>(ViewIds.ed_url_title).visibility = View.GONE
        }
        findViewById<EditText>(ViewIds.ed_url_title).requestFocus()
    }

    fun writeContents() {
        if (mViewType == ViewType.CONTENTS) {
            // This checks the raw field text; the value actually sent is trimmed on the next line.
            if (findViewById<EditText>(ViewIds.ed_url_title).text.isEmpty()) {
                AnimationHelper.makeShake(findViewById(ViewIds.ed_url_title))
                return
            }

            val title = findViewById<EditText>(ViewIds.ed_url_title).text.toString().trim()
            if (mIsLoading) return
            mIsLoading = true
            LoadingDialog.show(mContext, 0L)

            // Does nothing when no preview has built a request.
            mParameter?.run {
                this.title = title
                // On success the caller receives REFRESH and the screen closes. On failure only
                // the loading state is cleared, so the user can tap save again with the same
                // request.
                ApiClient.with()?.writeContents(this)?.enqueue(object : ApiCallback<ObjectIDData>(mContext, true) {
                    override fun onResponse(success: Boolean, data: ObjectIDData?, message: String?) {
                        if (success) {
                            mIsLoading = false
                            LoadingDialog.hide()
                            mContext.setResult(RequestCodes.Result.REFRESH)
                            finish()
                        } else {
                            mIsLoading = false
                            LoadingDialog.hide()
                        }
                    }
                })
            }

        } else {
            // SELECTOR mode never calls the server; it returns the previewed video id under DATA
            // with result code DATA.
            val intent = Intent().apply {
                putExtra(ExtraKeys.DATA, mParameter?.vid)
            }
            setResult(RequestCodes.Result.DATA, intent)
            finish()
        }
    }

    enum class ViewType {
        CONTENTS,
        SELECTOR
    }

    companion object {
        /**
         * Title and code may be null; `initActivity` falls back to "" for each. The result arrives
         * in the caller under `RequestCodes.REQUEST`.
         */
        fun open(context: AnimatedActivity, type: ViewType, title: String? = null, code: String? = null) {
            val request = RequestCodes.REQUEST
            val bundle = Bundle().apply {
                putString(ExtraKeys.TITLE, title)
                putString(ExtraKeys.CODE, code)
                putSerializable(ExtraKeys.TYPE, type)
            }
            val intent = Intent(context, BoardPlayWriteActivity::class.java).apply {
                putExtras(bundle)
            }
            context.startActivityForResult(intent, request)
        }
    }
}
