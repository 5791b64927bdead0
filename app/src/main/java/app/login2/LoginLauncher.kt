/*
 * Logs the user in by sending the given uid and the device's ANDROID_ID to the API, then routes
 * the outcome through a private callback. On a successful response with data, the callback stores
 * the akey and the customer in UserSession and requests a push token. Only inside that token
 * callback does it open MainActivity or ScaleActivity, depending on a saved preference, and then
 * report SUCCESS. On failure it clears the stored key and saved user data, then maps the error
 * message's prefix to a dialog or to a SIGNUP or FAILED result.
 */
package app.login2

import android.annotation.SuppressLint
import android.content.Intent
import android.provider.Settings
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.constants.ExtraKeys
import app.loading.LoadingDialog
import app.dialog2.MessageBox
import app.session.UserSession
import app.util2.PrefUtil
import app.util2.SharedPrefsHelper
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.MainActivity
import com.dalnolin.mmt._frame.settings.ScaleActivity
import com.dalnolin.mmt.application.Keys
import com.dalnolin.mmt.fcm.FCMListenerService
import com.dalnolin.mmt.network.model.CustomerData
import com.dalnolin.mmt.network.model.LoginData

class LoginLauncher {

  companion object {
    @SuppressLint("HardwareIds")
    fun start(context:AnimatedActivity, uid:String? = null, startType:Int=0, startTid:String? = null, listener:LoginListener) {

      val params = LoginData(
        uid = uid,
        did = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
      )

      // If ApiClient.with() returns null, no request is sent and the listener is never called.
      val call = ApiClient.with()?.login(params)
      call?.enqueue(LoginCallback(context, uid, listener, startType, startTid))
    }

    private class LoginCallback(
      private val context: AnimatedActivity,
      private val uid: String?,
      private val listener: LoginListener,
      private val startType:Int,
      private val startTid:String?
    ) : ApiCallback<CustomerData>(context, false, false) {
      /**
       * The listener is not called when success is true but data is null, nor in the
       * unregister-date branch; those paths only hide the loading dialog or show a message.
       */
      override fun onResponse(success: Boolean, data: CustomerData?, message: String?) {
        if (success) {
          data?.let {
            if (it.akey != null) {
              Keys.aKey = it.akey!!
            }

            // The notice is moved into UserSession and cleared on the customer object before
            // UserSession.set stores that object.
            UserSession.notice = it.notice
            it.notice = null

            UserSession.set(it)

            // Navigation and the SUCCESS result both wait for the push-token callback, whose
            // argument is ignored.
            FCMListenerService.requestPushToken(context, it) { _ ->
                if (PrefUtil.getBoolean("SETTING_SCALE_SET")) {
                  // notify start app
                  val intent = Intent(context, MainActivity::class.java).apply {
                    this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra(ExtraKeys.TYPE, startType)
                    putExtra(ExtraKeys.TID, startTid)
                  }

                  context.startActivity(intent)
                }else {
                  // open scale activity
                  ScaleActivity.open(context, startType, startTid, true)
                }

                listener.onResult(LoginResult.SUCCESS)
            }

          } ?: run {
            LoadingDialog.hide()
          }
        } else {
          LoadingDialog.hide()

          // Every failed response clears the stored key and the saved USER_DATA before any message
          // is shown.
          Keys.removeAKey()
          SharedPrefsHelper.remove(context, "USER_DATA")

          when {
            // The server message is a prefix followed by an argument: a message made of the prefix
            // plus "X" leaves arg "X", which is inserted into the localized string.
            message.orEmpty().startsWith("error_customer_unregister_date") -> {
              val arg = message?.replace("error_customer_unregister_date", "")
              val text = context.getString(R.string.error_customer_unregister_date, arg)

              MessageBox.openSingle(context, text)
            }
            message.orEmpty().startsWith("error_duplicate_account") -> {
              // Any text after the prefix is shown as it is; if only blanks remain, the local
              // string is used instead.
              val text = message?.replace("error_duplicate_account", "")?.takeIf { it.isNotBlank() } ?: context.getString(R.string.error_duplicate_account_local)
              MessageBox.openSingle(context, text, object : MessageBox.YesListener {
                override fun OnYes() {
                  listener.onResult(LoginResult.FAILED)
                }
              })
            }
            message.orEmpty().startsWith("error_customer_block") -> {
              val text = context.getString(R.string.error_customer_block)
              MessageBox.openSingle(context, text, object : MessageBox.YesListener {
                override fun OnYes() {
                  listener.onResult(LoginResult.FAILED)
                }
              })
            }
            else -> when {
              // For failures with no known prefix, SIGNUP is reported when a uid was passed, and
              // FAILED otherwise.
              uid != null -> listener.onResult(LoginResult.SIGNUP)
              else -> listener.onResult(LoginResult.FAILED)
            }
          }
        }
      }
    }
  }

  interface LoginListener {
    fun onResult(result:LoginResult)
  }

  enum class LoginResult { SUCCESS, SIGNUP, UNREGISTER, FAILED }
}
