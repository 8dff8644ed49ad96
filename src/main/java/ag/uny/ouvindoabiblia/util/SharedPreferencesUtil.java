/*
 * Reads and writes strings in the default SharedPreferences. Writes use apply, which updates
 * memory at once and the disk in the background, so a read right after a save already sees the new
 * value.
 */
package ag.uny.ouvindoabiblia.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * String values in the application's default shared preferences.
 */
public class SharedPreferencesUtil {

    public static String readPreferences(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void savePreferences(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
