/*
 * Reads string values from the app-private SharedPreferences file FILE_NAME; nothing here writes
 * to it.
 */
package datasave;

import android.content.Context;

/**
 * Reads the app's preferences. The user's "id" is stored here by the login step.
 */
public class SharedPreferencesUtils {

    /** The name of the app's preferences file. */
    public static final String FILE_NAME = "share_data";

    /**
     * The String stored under key, or defaultObject when nothing is stored.
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        // Every call reopens the file by name, so a value committed elsewhere is seen on the next
        // call.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, (String) defaultObject);
    }
}
