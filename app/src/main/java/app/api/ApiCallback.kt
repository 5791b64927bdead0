/*
 * Wraps Retrofit's Callback so that each outcome becomes one call to the abstract three-argument
 * onResponse. HTTP 200 reports success with the body. Transport failures and other status codes go
 * through showError. There, the text is passed to ErrorParser and may be shown as a toast before a
 * failure is reported. The last non-null error text is kept for getLastErrorCode.
 */
package app.api

import android.content.Context
import android.view.Gravity
import app.dialog.ToastManager
import app.util2.DebugLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class ApiCallback<T>: Callback<T> {
    private var mContext: Context? = null
    private var mIsShowFailedMsg = false
    private var mGravity: Int = 0
    private var mLastErrorCode: String? = null
    private var mTranslate: Boolean = true
    constructor(context: Context, isShowFailedMsg: Boolean, translate: Boolean = true) {
        mContext = context
        mIsShowFailedMsg = isShowFailedMsg
        mGravity = Gravity.CENTER
        mTranslate = translate
    }

    constructor(context: Context, isShowFailedMsg: Boolean, gravity: Int, translate: Boolean = true) {
        mContext = context
        mIsShowFailedMsg = isShowFailedMsg
        mGravity = gravity
        mTranslate = translate
    }

    /**
     * With this constructor there is no context, so showError never toasts and always reports an
     * empty message.
     */
    constructor() {
    }

    abstract fun onResponse(success: Boolean, body: T?, msg: String?)

    fun getLastErrorCode() = mLastErrorCode

    fun showError(errorMessage: String?) {
        if(errorMessage != null) {
            mLastErrorCode = errorMessage
        }

        // Stays empty when there is no context or the text is null. Then no toast is shown, and
        // the failure is still reported with an empty message.
        var trans_message = ""
        mContext?.let {
            if (errorMessage != null) trans_message = ErrorParser.get(it, errorMessage, mTranslate)
            if (trans_message.isNotEmpty()) {
                // A toast appears only with a context, the show flag set and a non-empty parsed
                // message. The caller is told of the failure either way.
                if(mIsShowFailedMsg) ToastManager.show(it, trans_message, mGravity, 1)
            }
        }
        onResponse(false, null, trans_message)
    }

    // define failure callback method
    override fun onFailure(call: Call<T>, t: Throwable?) {
        DebugLog("!!!!!!!!!!!!!!!!!!!!!!!!!!!", "onFailure")
        // A throwable without a message is reported as the text "error".
        if(t != null && t.message != null) showError(t.message)
        else  showError("error")
    }

    // define response callback method
    override fun onResponse(call: Call<T>, response: Response<T>) {
        // Only code 200 counts as success, and a 200 with a null body reports success with a null body.
        if (response.code() == 200) {
            response.body()?.let {
                onResponse(true, response.body(), null)
            } ?: onResponse(true, null, null)
        } else {
            // The error body stream is read to a string here. When there is no error body,
            // showError gets an empty string.
            val message: String = response.errorBody()?.string() ?: ""
            DebugLog("!!!!!!!!!!!!!!!!!!!!!!!!!!!", message)
            showError(message)
        }
    }
}
