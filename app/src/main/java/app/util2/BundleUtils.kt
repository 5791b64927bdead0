/*
 * Reads activity arguments, taking them from the saved-instance bundle when one exists and
 * otherwise from the launching intent's extras. The primitive getters fall back to the intent only
 * when the bundle is null. When a bundle exists and lacks the key, they return Bundle's own zero
 * or false, not the caller's default. The object getters branch explicitly on the bundle and
 * return null for a missing key. getString also treats an empty string as absent.
 */
package app.util2

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import java.util.ArrayList

object BundleUtils {

    /**
     * Bundle.getBoolean returns a non-null false for a missing key, so the elvis only reaches the
     * intent when savedInstanceState itself is null.
     */
    fun getBoolean(activity: Activity, savedInstanceState: Bundle?, key: String): Boolean {
        val value = savedInstanceState?.getBoolean(key)

        return value ?: activity.intent.getBooleanExtra(key, false)
    }

    /**
     * The default applies only to the intent path; a saved bundle without the key yields 0.0f.
     * getInt and getLong below behave the same way.
     */
    fun getFloat(activity: Activity, savedInstanceState: Bundle?, key: String, default: Float = 0.0f ): Float {
        val value = savedInstanceState?.getFloat(key)

        return value ?: activity.intent.getFloatExtra(key, default)
    }

    fun getInt(activity: Activity, savedInstanceState: Bundle?, key: String, default: Int = 0): Int {
        val value = savedInstanceState?.getInt(key)

        return value ?: activity.intent.getIntExtra(key, default)
    }

    fun getLong(activity: Activity, savedInstanceState: Bundle?, key: String, default: Long = 0): Long {
        val value = savedInstanceState?.getLong(key)

        return value ?: activity.intent.getLongExtra(key, default)
    }

    /**
     * Once a saved bundle exists, the intent is never consulted, even if the key is missing from
     * the bundle.
     */
    fun getParcelable(activity: Activity, savedInstanceState: Bundle?, key: String): Parcelable? {
        return if (savedInstanceState == null) {
            activity.intent.getParcelableExtra(key)
        } else {
            savedInstanceState.getParcelable(key)
        }
    }

    fun getSerializable(activity: Activity, savedInstanceState: Bundle?, key: String): Serializable? {
        return if (savedInstanceState == null) {
            activity.intent.getSerializableExtra(key)
        } else {
            savedInstanceState.getSerializable(key)
        }
    }

    fun getString(activity: Activity, savedInstanceState: Bundle?, key: String): String? {
        val value = if (savedInstanceState == null) activity.intent.getStringExtra(key) else savedInstanceState.getString(key)

        // An empty string is turned into null, so callers need to check for only one "absent"
        // case.
        return if (value == null || value.length < 1) {
            null
        } else {
            value
        }
    }

    fun getStringArrayList(
        activity: Activity,
        savedInstanceState: Bundle?,
        key: String
    ): ArrayList<String>? {
        return if (savedInstanceState == null) {
            activity.intent.getStringArrayListExtra(key)
        } else {
            savedInstanceState.getStringArrayList(key)
        }
    }
}
