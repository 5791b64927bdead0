/*
 * Base activity that handles runtime permission results and reports them to subclasses through
 * OnPermissionGrantResult. Results for request code 101 are checked one at a time. The first
 * permission that is not granted stops the check and shows a non-cancelable dialog that either
 * asks again or sends the user to the app's settings page. Returning from settings with
 * PERMISSION_CHECK checks again the permissions saved in mPermissions. mBaseContext is set in
 * onCreate and used for the dialogs and for the settings intent.
 */
package app.base

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import app.permission.PermissionHelper
import app.util2.PrefUtil
import com.dalnolin.mmt.R

abstract class BasePermissionActivity : AppCompatActivity() {

    /**
     * Holds this activity; it is null until onCreate runs.
     */
    private var mBaseContext: Context? = null
    private var mMainClass: Class<*>? = null
    private var mCloseMsg: String? = null
    private var mDebug = false
    /**
     * Set only when the user picks the settings button. If it is still null, onActivityResult
     * reports true.
     */
    private var mPermissions: Array<String>? = null


    /**
     * AnimatedActivity calls this at the end of its onCreate.
     */
    abstract fun initActivity(savedInstanceState: Bundle?)

    /**
     * 권한허용 요청 닫기 메시지 설정
     * @param str 닫기 메시지
     */
    fun setPermissionCloseMesssage(str: String) {
        mCloseMsg = str
    }

    /**
     * Receives true when every requested permission is granted, and false when the user picks the
     * close button or they are still missing. The default does nothing.
     */
    open fun OnPermissionGrantResult(isAllGranted: Boolean) {

    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // On return from the app-settings screen opened by onOpenSettingsClicked, the requested
            // permissions are checked again. resultCode and data are not read.
            PERMISSION_CHECK -> {
                OnPermissionGrantResult(mPermissions?.all {
                    ActivityCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
                } ?: true)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        mBaseContext = this
        PrefUtil.init(this)
        super.onCreate(savedInstanceState)
        // Set after super.onCreate. A close message set before onCreate is replaced by app_exit;
        // one set afterwards is kept.
        mCloseMsg = getString(R.string.app_exit)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            101 -> {
                // The loop stops at the first entry that is not granted, so later entries are
                // never looked at.
                for (i in grantResults.indices) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // Rationale is true when the user denied the permission but can still be
                        // asked again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {

                            if (grantResults[i] != PackageManager.PERMISSION_DENIED) {
                                PermissionHelper.grantPermissions(mBaseContext,
                                    *permissions)
                                return
                            } else {

                                // The close button reports false. The other button requests every
                                // permission in the original list again.
                                val alertDialog = AlertDialog.Builder(mBaseContext).create()
                                alertDialog.setCancelable(false)
                                alertDialog.setMessage(getString(R.string.permission_chceck_1))
                                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mCloseMsg) { _, _ ->
                                    OnPermissionGrantResult(false)
                                }

                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.reset_permissions)) { _, _ ->
                                    PermissionHelper.grantPermissions(mBaseContext,
                                        *permissions)
                                }

                                alertDialog.show()
                                return
                            }
                        } else {
                            // After a denial, no rationale usually means the user asked not to be
                            // asked again, so a new request would show no system prompt. Settings
                            // is the remaining route.
                            val alertDialog = AlertDialog.Builder(mBaseContext).create()
                            alertDialog.setCancelable(false)
                            alertDialog.setMessage( getString(R.string.permission_chceck_1) + "\n\n" + getString(R.string.permission_chceck_2))
                            alertDialog.setButton(
                                AlertDialog.BUTTON_NEGATIVE,
                                mCloseMsg
                            ) { _, _ ->
                                onCloseClicked()
                            }

                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.setting_move))
                             {_,_ ->
                                 mPermissions = permissions
                                 // mPermissions is saved first so that onActivityResult can check
                                 // these permissions when the user comes back.
                                 onOpenSettingsClicked()
                             }

                            alertDialog.show()
                            return
                        }
                    }
                }
                // Also reached with an empty grantResults; a request that returns no results
                // counts as not granted.
                OnPermissionGrantResult(grantResults.isNotEmpty())
            }
        }

    }

    companion object {

        /**
         * Request code for the settings screen, kept apart from the permission request code 101.
         */
        private val PERMISSION_CHECK = 9991
    }

    private fun onCloseClicked(){
        OnPermissionGrantResult(false)
    }

    /**
     * Opens this package's app-details settings page. mBaseContext!! throws if onCreate has not
     * run, and the cast holds because mBaseContext is this activity.
     */
    private fun onOpenSettingsClicked() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:" + mBaseContext!!.packageName)
        val activity = mBaseContext as AppCompatActivity
        activity.startActivityForResult(intent, PERMISSION_CHECK)
    }



}
