package app.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionHelper {
    private const val REQUEST_PERMISSIONS = 101

    /**
     * True when every permission is granted already. Otherwise asks for the missing ones (the
     * activity's onRequestPermissionsResult gets request code 101) and returns false.
     */
    fun grantPermissions(context: Context?, vararg permissions: String): Boolean {
        context ?: return false
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return true
        (context as? Activity)?.let { ActivityCompat.requestPermissions(it, missing.toTypedArray(), REQUEST_PERMISSIONS) }
        return false
    }
}
