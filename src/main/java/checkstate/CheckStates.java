/*
 * Stores each check's outcome as a boolean keyed by its CheckKind name, and collect reads them all
 * back as one JSON object.
 */
package checkstate;

import android.content.Context;
import android.content.SharedPreferences;

import app.detect.CheckKind;

import org.json.JSONException;
import org.json.JSONObject;

/** The checks' latest results, kept in SharedPreferences so that every instance sees them. */
public final class CheckStates {
    private final SharedPreferences prefs;

    public CheckStates(Context context, int mode) {
        this.prefs = context.getSharedPreferences("check_states", Context.MODE_PRIVATE);
    }

    public void set(CheckKind kind, boolean value) {
        prefs.edit().putBoolean(kind.name(), value).apply();
    }

    public JSONObject collect() throws JSONException {
        JSONObject json = new JSONObject();
        for (CheckKind kind : CheckKind.values()) {
            // Kinds never set are left out of the JSON rather than shown as false, so the false
            // default below is never returned.
            if (prefs.contains(kind.name())) {
                json.put(kind.name(), prefs.getBoolean(kind.name(), false));
            }
        }
        return json;
    }
}
