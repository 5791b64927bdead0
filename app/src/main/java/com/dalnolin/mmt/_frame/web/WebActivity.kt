/*
 * Shows a web page inside the app in a WebView, chosen either by a raw URL or by a WebType. The
 * companion open() packs the type, URL and title into extras, and initActivity reads them back
 * before calling initLayout. initLayout works out the final URL, builds the WebView and loads the
 * page. Its clients hide the loading UI and turn JavaScript alerts, confirms and new-window
 * requests into native dialogs or external intents. onSaveInstanceState writes the same extras so
 * that a recreated activity starts over through initActivity.
 */
package com.dalnolin.mmt._frame.web

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.api.ApiClient
import app.base.AnimatedActivity
import app.dialog.ToastManager
import app.util2.BundleUtils
import app.util2.DebugLog
import com.dalnolin.mmt.R
import app.loading.LoadingDialog
import app.constants.ExtraKeys
import app.constants.RequestCodes
import com.dalnolin.mmt.R.id as ViewIds
import app.session.UserSession

class WebActivity: AnimatedActivity(R.layout.activity_web) {

    /**
     * Only PRIVACY_POLICY, OPENSOURCE, TERMS_OF_SERVICE and WIKI get their own branch in
     * initLayout. DEFAULT, PRIVACY and WEB keep the given URL and get the seq parameter appended.
     */
    enum class WebType {
        DEFAULT,
        PRIVACY,
        PRIVACY_POLICY,
        OPENSOURCE,
        TERMS_OF_SERVICE,
        WIKI,
        WEB;
    }

    companion object {
        /**
         * Every argument is optional, and a null one is stored as a null extra. The caller's
         * onActivityResult receives RequestCodes.REQUEST when this screen closes.
         */
        fun open(context: AppCompatActivity, type: WebType? = null, title: String? = null, url: String? = null) {
            val bundle = Bundle().apply {
                putSerializable(ExtraKeys.TYPE, type)
                putString(ExtraKeys.URL, url)
                putString(ExtraKeys.TITLE, title)
            }
            val request = RequestCodes.REQUEST
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, request)
        }
    }

    var mWebView: WebView? = null
    /**
     * Stays DEFAULT when no type extra is present, which makes the empty-URL check in initActivity
     * apply.
     */
    var mType: WebType = WebType.DEFAULT
    /**
     * Holds the URL as passed in until initLayout rewrites it in place into the URL that is
     * actually loaded.
     */
    var mURL: String? = null
    var mTitle: String? = null

    /**
     * Wired to the close button. The view argument is not used.
     */
    private fun onCloseClicked(activity: WebActivity, view: View) {
        activity.finish()
    }

    override fun initActivity(bundle: Bundle?) {
        // A field changes only when the lookup returns non-null, so a missing key leaves the
        // field's default in place.
        BundleUtils.getString(this, bundle, ExtraKeys.URL)?.let { mURL = it }
        BundleUtils.getString(this, bundle, ExtraKeys.TITLE)?.let { mTitle = it }
        // Cast unchecked: the TYPE extra is expected to hold a WebType, as open() and
        // onSaveInstanceState put it.
        BundleUtils.getSerializable(this, bundle, ExtraKeys.TYPE)
            ?.let { mType = it as WebType }

        // mType가 DEFAULT 인데 mUrl이 null 또는 빈 값이면 그냥 종료.
        if (mType == WebType.DEFAULT) {
            if (mURL.isNullOrEmpty()) {
                ToastManager.show(mContext, R.string.error_load_default)
                finish()
            }
        }

        initLayout()
    }

    @SuppressLint("DefaultLocale", "SetJavaScriptEnabled")
    fun initLayout() {

        findViewById<ImageView>(ViewIds.btn_close)?.setOnClickListener(View.OnClickListener { view ->
            onCloseClicked(this, view)
        })

        // Marks pages that receive the user's seq as a query parameter. Typed legal pages and wiki
        // pages switch it off.
        var bFullPage  = true
        when (mType) {
            WebType.PRIVACY_POLICY -> {
                mURL = ApiClient.WEB_SERVER + getString(R.string.url_privacy_policy)
                bFullPage = false
            }
            WebType.OPENSOURCE -> {
                mURL = ApiClient.WEB_SERVER + getString(R.string.url_legal_notice)
                bFullPage = false
            }
            WebType.TERMS_OF_SERVICE -> {
                mURL = ApiClient.WEB_SERVER + getString(R.string.url_terms_of_service)
                bFullPage = false
            }
            WebType.WIKI -> {
                // For WIKI, mURL is taken as an article name and appended to the wiki base, so a
                // null name gives the base URL alone.
                mURL = "https://ko.wikipedia.org/wiki/" + (mURL ?: "")
                bFullPage = false
            }
            else -> {}
        }
        // Falls back to the app name when no title was passed.
        mTitle?.let { title ->
            findViewById<TextView>(ViewIds.tv_title).text = title
        } ?: run {
            findViewById<TextView>(ViewIds.tv_title).text = getString(R.string.app_name)
        }
        // 마퀴 스크롤을 위해 선택 상태로 둔다
        findViewById<TextView>(ViewIds.tv_title).isSelected = true
        mURL?.let { url ->
            if (!url.lowercase().startsWith("http://") && !url.lowercase().startsWith("https://")) {
                mURL = "http://$mURL"
            }
            if (bFullPage) {
                val userSeq = UserSession.get().seq
                mURL = if (url.contains("?")) {
                    mURL + "&seq=" + userSeq
                } else {
                    mURL + "?seq=" + userSeq
                }
            }
        }

        DebugLog("mURL $mURL")

        // Built in code rather than inflated, then added to the container LinearLayout from the
        // layout.
        mWebView = WebView(applicationContext)
        findViewById<LinearLayout>(ViewIds.container).addView(mWebView)

        val settings = mWebView?.settings
        // The mixed content setting only exists from Lollipop on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        settings?.textZoom = 100
        // LOAD_NO_CACHE makes each load go to the network instead of the WebView cache.
        settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        settings?.javaScriptEnabled = true
        settings?.javaScriptCanOpenWindowsAutomatically = true
        settings?.setSupportMultipleWindows(true)
        settings?.useWideViewPort = true
        settings?.builtInZoomControls = false
        settings?.setSupportZoom(false)
        settings?.loadWithOverviewMode = true

        settings?.setSupportMultipleWindows(true)
        settings?.javaScriptCanOpenWindowsAutomatically = true
        settings?.databaseEnabled = true
        settings?.domStorageEnabled = true

        mWebView?.isHorizontalScrollBarEnabled = false
        mWebView?.settings?.apply {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        }
        // Nothing is loaded when mURL is null.
        mURL?.let { mWebView?.loadUrl(it) }
        mWebView?.overScrollMode = View.OVER_SCROLL_NEVER
        mWebView?.scrollBarSize = 0
        mWebView?.webViewClient = object : WebViewClient() {
            // Hides both the loading dialog and the in-layout loading view, which is the only
            // place the layout_loading view is hidden.
            override fun onPageFinished(view: WebView, url: String) {
                LoadingDialog.hide()
                findViewById<View>(ViewIds.layout_loading)?.visibility = View.GONE
            }

            // These error callbacks hide only the dialog and then keep the default handling from
            // super.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                LoadingDialog.hide()
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                LoadingDialog.hide()
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                LoadingDialog.hide()
                super.onReceivedSslError(view, handler, error)
            }
        }
        mWebView?.webChromeClient = object: WebChromeClient() {

            // Not cancelable, so the page's alert stays blocked until OK calls result.confirm().
            private fun showJsAlertDialog(activity: WebActivity, message: String, result: JsResult) {
                AlertDialog.Builder(activity.mContext)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok) { dialog, which ->
                            confirmJsResult(result, dialog, which)
                        }
                        .setCancelable(false)
                        .create()
                        .show()
            }

            private fun confirmJsResult(result: JsResult, _dialog: DialogInterface, _which: Int) {
                result.confirm()
            }
            private fun confirmJsConfirm(result: JsResult?, _dialog: DialogInterface, _which: Int) {
                result?.confirm()
            }
            private fun cancelJsConfirm(result: JsResult?, _dialog: DialogInterface, _which: Int) {
                result?.cancel()
            }
            // requestFocusNodeHref fills the message's data with the focused link under the "url"
            // key. The link is then handed to an external ACTION_VIEW handler. Returning false
            // when there is no URL or no handler reports that no window was opened.
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, message: Message?): Boolean {
                view?.requestFocusNodeHref(message)
                val url = message?.data?.getString("url") ?: return false
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    return false
                }
                return true
            }

            // Returning true tells the WebView that the app shows the alert itself. The dialog is
            // posted to the UI thread.
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                this@WebActivity.runOnUiThread {
                    showJsAlertDialog(this@WebActivity, message, result)
                }
                return true
            }
            override
            // Both buttons settle the JsResult, OK with confirm and Cancel with cancel. Because
            // the dialog can't be dismissed any other way, the page's confirm() always receives an
            // answer.
            fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                AlertDialog.Builder(mContext)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok) { dialog, which ->
                            confirmJsConfirm(result, dialog, which)
                        }
                        .setNegativeButton(android.R.string.cancel) { dialog, which ->
                            cancelJsConfirm(result, dialog, which)
                        }
                        .setCancelable(false)
                        .create()
                        .show()
                return true
            }
        }
    }

    /**
     * Back first walks the WebView's own history and closes the activity only when there is no
     * earlier page.
     */
    override fun onBackPressed() {
        if (mWebView?.canGoBack() == true) {
            mWebView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same keys as open(), so initActivity reads them back after recreation; the URL is
        // stored as it was passed in, so initLayout can build it again.
        outState.apply {
            putSerializable(ExtraKeys.TYPE, mType)
            putString(ExtraKeys.URL, intent?.getStringExtra(ExtraKeys.URL))
            putString(ExtraKeys.TITLE, mTitle)
        }
    }

}
