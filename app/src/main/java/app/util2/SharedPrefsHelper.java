/*
 * Static helpers that store, read and delete single values in the SharedPreferences file named
 * after the app's package name. Every overload without a mode passes 0 (Context.MODE_PRIVATE), and
 * write and remove save with commit, so changes reach disk before they return.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SharedPrefsHelper {
    // Write Shared Pref Data
    public static void write(Context context, String name, Object value) {
        write(context, name, value, 0);
    }

    /**
     * Picks the editor put method by the value's runtime type. A value of any other type, or null,
     * matches no branch, so commit still runs but nothing is stored under the name and any earlier
     * value stays.
     */
    public static void write(Context context, String name, Object value, int privateMode) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), privateMode);
        SharedPreferences.Editor editor = prefs.edit();

        // Check type of Object
        if (value instanceof String) {
            editor.putString(name, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(name, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(name, (Float) value);
        } else if (value instanceof HashSet) {
            // Only a HashSet is accepted; a TreeSet or another Set implementation falls through
            // unsaved. The unchecked cast assumes the elements are strings.
            editor.putStringSet(name, (HashSet<String>) value);
        }
        // commit blocks the calling thread on disk I/O, so calling this on the main thread can
        // stall the UI.
        editor.commit();
    }

    // Read Shared Pref Data
    public static String readString(Context context, String name) {
        return readString(context, name, 0);
    }

    public static Integer readInteger(Context context, String name) {
        return readInteger(context, name, 0);
    }

    public static Long readLong(Context context, String name) {
        return readLong(context, name, 0);
    }

    public static Boolean readBoolean(Context context, String name) {
        return readBoolean(context, name, 0);
    }

    public static Float readFloat(Context context, String name) {
        return readFloat(context, name, 0);
    }

    public static Set<String> readStringSet(Context context, String name) {
        return readStringSet(context, name, 0);
    }

    /**
     * A missing key yields "", not null, so an absent value can't be told apart from an empty one.
     * As with every typed getter, a key stored with a different type throws ClassCastException.
     */
    public static String readString(Context context, String name, int privateMode) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), privateMode);
        return prefs.getString(name, "");
    }

    /**
     * Missing keys read as 0, false or 0f in these getters, boxed into the wrapper return types.
     */
    public static Integer readInteger(Context context, String name, int privateMode) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), privateMode);
        return prefs.getInt(name, 0);
    }

    public static Long readLong(Context context, String name, int privateMode) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), privateMode);
        return prefs.getLong(name, 0);
    }

    public static Boolean readBoolean(Context context, String name, int privateMode) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), privateMode);
        return prefs.getBoolean(name, false);
    }

    public static Float readFloat(Context context, String name, int privateMode) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), privateMode);
        return prefs.getFloat(name, 0f);
    }

    public static Set<String> readStringSet(Context context, String name, int privateMode) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), privateMode);
        // Unlike the other readers, a missing key returns null here, so callers must check before
        // iterating.
        return prefs.getStringSet(name, null);
    }

    // Remove shared preferences
    public static boolean remove(Context context, String name) {
        return remove(context, name, 0);
    }

    public static boolean remove(Context context, String name, int privateMode) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), privateMode);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(name);
        // Returns commit's result: false if the change failed to reach storage. Removing a key
        // that does not exist still commits.
        return editor.commit();
    }
}
