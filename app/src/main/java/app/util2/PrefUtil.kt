/*
 * Wraps one SharedPreferences file, named after the app's package and opened in private mode,
 * behind typed getters and a single type-dispatching writer. init must run before any other call,
 * because preferences is lateinit and reading it earlier throws
 * UninitializedPropertyAccessException. For a missing key the getters return zero, false or an
 * empty string, and writes are saved through apply.
 */
package app.util2

import android.content.Context
import android.content.SharedPreferences

object PrefUtil {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    }

    fun getFloat(strKey: String): Float {
        return preferences.getFloat(strKey, 0f)
    }

    fun getPreference(): SharedPreferences? {
        return preferences
    }

    fun getBoolean(strKey: String): Boolean {
        return preferences.getBoolean(strKey, false)
    }

    fun getString(strKey: String): String {
        return preferences.getString(strKey, "") ?: ""
    }

    /**
     * Picks the put call from the value's runtime type. Any other type, including null or Double,
     * matches no branch, so apply commits an empty edit and nothing changes.
     */
    fun write(strKey: String, objValue: Any?) {
        val editor = preferences.edit()
        if (objValue is Int) {
            editor.putInt(strKey, objValue)
        } else if (objValue is Long) {
            editor.putLong(strKey, objValue)
        } else if (objValue is Boolean) {
            editor.putBoolean(strKey, objValue)
        } else if (objValue is String) {
            editor.putString(strKey, objValue)
        } else if (objValue is Float) {
            editor.putFloat(strKey, objValue)
        } else if (objValue is Set<*>) {
            editor.putStringSet(strKey, objValue as Set<String>)
        }

        editor.apply()
    }

    fun getInt(strKey: String): Int {
        return preferences.getInt(strKey, 0)
    }

    fun getLong(strKey: String): Long {
        return preferences.getLong(strKey, 0L)
    }

    /**
     * Unlike the other getters, returns null for a missing key.
     */
    fun getStringSet(strKey: String): MutableSet<String>? {
        return preferences.getStringSet(strKey, null)
    }

    fun remove(strKey: String) {
        val editor: SharedPreferences.Editor = preferences.edit()
        editor.remove(strKey)
        editor.apply()
    }
}
