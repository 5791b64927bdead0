/*
 * Runs the app's start-up sequence. initActivity reads the start type and TID through BundleUtils,
 * prepares the image directory and calls checkVersion. A successful version check stores the
 * server version, then either shows a forced-update dialog handled by UpdateDialogListener or
 * moves on to autoLogin, which chooses between LoginLauncher and LoginActivity. A failed check
 * instead reads a system message from the file server on a background coroutine and passes it to
 * ServerErrorHandler. getHashKey separately derives a Base64 SHA digest of the app's signing
 * certificate.
 */
package com.dalnolin.mmt._frame.entry

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.constants.ExtraKeys
import app.constants.RequestCodes
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.entry.login.LoginActivity
import com.dalnolin.mmt.application.Keys
import com.dalnolin.mmt.network.model.AppVersionData
import com.dalnolin.mmt.network.model.VersionCheckParameter
import app.constants.AppConstants
import app.common.ImageStorageHelper
import app.dialog2.MessageBox
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.login2.LoginLauncher
import app.util2.BundleUtils
import app.util2.DebugLog
import app.util2.StringUtil
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class IntroActivity : AnimatedActivity(R.layout.activity_intro) {

    companion object {
        fun open(context: AppCompatActivity) {
            val intent = Intent(context, IntroActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Returns null instead of throwing when the package lookup fails with
         * NameNotFoundException, so each caller decides what null means.
         */
        private fun queryPackageInfo(
            context: Context,
            flags: Int
        ): PackageInfo? {
            return try {
                context.packageManager.getPackageInfo(context.packageName, flags)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
    }

    /**
     * autoLogin forwards the start type and TID unchanged to LoginLauncher. mStartTID stays null
     * when none was supplied.
     */
    var mStartType = 0
    var mStartTID: String? = null

    override fun initActivity(savedInstanceState: Bundle?) {
        setStatusbarColor()
        DebugLog.setPrintLog(false)

        mStartType = BundleUtils.getInt(this@IntroActivity, savedInstanceState, ExtraKeys.TYPE)
        val tid = BundleUtils.getString(this@IntroActivity, savedInstanceState, ExtraKeys.TID)
        if (tid != null) {
            mStartTID = tid
        }

        ImageStorageHelper.createProjectDirectory(this@IntroActivity)

        checkVersion()
    }

    fun autoLogin() {
        // A null or empty Keys.aKey counts as no stored login, so the user goes straight to
        // LoginActivity.
        if ((Keys.aKey ?: "").isEmpty()) {
            // 자동 로그인을 위한 기본 정보가 없으면,
            startActivity(Intent(this@IntroActivity, LoginActivity::class.java))
            finish()
            return
        }

        // The intro screen finishes whatever the outcome. A result other than SUCCESS also opens
        // LoginActivity first.
        LoginLauncher.start(mContext, null, mStartType, mStartTID, object : LoginLauncher.LoginListener {
            override fun onResult(result: LoginLauncher.LoginResult) {
                if (result == LoginLauncher.LoginResult.SUCCESS) {
                    finish()
                } else {
                    startActivity(Intent(this@IntroActivity, LoginActivity::class.java))
                    finish()
                }
            }
        })
    }

    fun checkVersion() {
        ApiClient.with()?.getVersionCheck(VersionCheckParameter())
            ?.enqueue(object : ApiCallback<AppVersionData>(this@IntroActivity.mContext, false) {
                override fun onResponse(success: Boolean, data: AppVersionData?, msg: String?) {
                    if (success) {
                        if (data != null) {
                            // A ver_code of 0 or less is treated as absent and leaves the stored
                            // version unchanged.
                            if (data.ver_code > 0) {
                                AppConstants.Version.set(this@IntroActivity.mContext, data.ver_code, data.ver_name)
                            }

                            // Only a forced update blocks start-up. An update that is flagged but
                            // not forced, or no update at all, proceeds to auto-login.
                            if (data.force && data.update) {
                                MessageBox.open(
                                    this@IntroActivity.mContext,
                                    getString(R.string.msg_new_version),
                                    getString(R.string.move_store),
                                    getString(R.string.app_finish),
                                    UpdateDialogListener(this@IntroActivity)
                                )
                            } else {
                                autoLogin()
                            }
                        }
                    } else {
                        // Every failed check, whatever its cause, is reported through the system
                        // message fetched from the file server.
                        fetchSystemMessage(ServerErrorHandler(this@IntroActivity))
                    }
                }
            })
    }

    @Suppress("DEPRECATION")
    fun getHashKey(): String? {
        try {
            // Android P (API 28) and later read the signers from signingInfo, while older versions
            // fall back to the deprecated signatures array. In both cases only the first
            // certificate that hashes successfully is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val info = queryPackageInfo(
                    this@IntroActivity,
                    PackageManager.GET_SIGNING_CERTIFICATES
                )
                val signature = info!!.signingInfo.apkContentsSigners
                // "SHA" is the JCA name for SHA-1, so the result is the unwrapped Base64 form of a
                // 20-byte digest, which is 28 characters.
                val md = MessageDigest.getInstance("SHA")
                if (signature.isNotEmpty()) {
                    md.update(signature[0].toByteArray())
                    return String(Base64.encode(md.digest(), Base64.NO_WRAP))
                }
            } else {
                val info = queryPackageInfo(
                    this@IntroActivity,
                    PackageManager.GET_SIGNATURES
                ) ?: return null
                for (signature in info.signatures) {
                    try {
                        val md = MessageDigest.getInstance("SHA")
                        md.update(signature.toByteArray())
                        return Base64.encodeToString(md.digest(), Base64.NO_WRAP)
                    } catch (e: NoSuchAlgorithmException) {
                        continue
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        // Reached when the signer list is empty or an exception was caught. Before P, a failed
        // lookup returns null earlier.
        return null
    }

    /**
     *
     * 시스템 메시지 서버로부터 시스템 메시지를 가져온다.
     *
     * @param handler (알림 메시지)
     */
    private fun fetchSystemMessage(handler: (String?) -> Unit) {
        // The request runs in an IO-dispatcher coroutine, so handler is called off the main thread
        // and must switch to it before touching views.
        CoroutineScope(Dispatchers.IO).launch {
            val connection = URL(ApiClient.FileServerUrls.FS_DOCUMENTS).openConnection() as HttpURLConnection

            try {
                connection.apply {
                    // Gives the file server 2000 ms to connect. Caching is switched off so that an
                    // updated message is seen on the next launch.
                    connectTimeout = 2000
                    setRequestProperty("Cache-Control", "no-cache")
                    defaultUseCaches = false
                    useCaches = false
                }

                val message = BufferedReader(
                    InputStreamReader(
                        connection.inputStream,
                        Charsets.UTF_8
                    )
                ).readText()
                connection.disconnect()

                // A blank body is passed on as null, the same as any exception below, so the
                // handler falls back to its own text.
                if (!StringUtil.isEmpty(message)) {
                    handler(message)
                } else {
                    handler(null)
                }
            } catch (e: Exception) {
                handler(null)
            } finally {
                // Disconnecting here also covers the exception path, while the earlier call
                // handles the normal path.
                connection.disconnect()
            }
        }
    }

    /**
     * Receives the result of an Activity started with startActivityForResult.
     * @param requestCode  The code passed in when calling startActivityForResult.
     * @param resultCode   The resultCode with which the Activity returned, usually RESULT_OK
     * @param data         Data returned as a value in Bundle.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RequestCodes.App.APP_RESTART -> {}
            else -> {}
        }
    }
}
