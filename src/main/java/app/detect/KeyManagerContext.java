/*
 * Reads the secure-settings ANDROID_ID on each token call and keeps strings by key in a private
 * preferences file named device_binding.
 */
package app.detect;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/** The device's id and the values the device binding keeps. */
public final class KeyManagerContext {
    private final Context context;
    private final SharedPreferences prefs;

    public KeyManagerContext(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("device_binding", Context.MODE_PRIVATE);
    }

    public String token() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getString(String key) {
        // Returns null when the key is absent, so callers that need to tell absence apart use
        // contains first.
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but later reads through the same preferences see
        // the value at once.
        prefs.edit().putString(key, value).apply();
    }
}
