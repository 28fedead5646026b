/*
 * Builds a DeviceIntegrity from the Context at construction. When attached, it turns that object
 * into JSON with DeviceInfoJson and passes the text to the executor's report, together with the
 * platform's limit. Any key-store, certificate or I/O failure while building escapes the
 * constructor, so no component is left without its integrity object. A JSONException during attach
 * is logged and that report is skipped.
 */
package app.detect;

import android.content.Context;
import android.util.Log;

import checkstate.CheckStates;
import engine.TaskExecutor;

import org.json.JSONException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

/** Reports the device-integrity report. */
public final class DeviceComponent implements ServiceComponent {
    public final CheckStates states;
    public final TaskExecutor executor;
    public final DeviceIntegrity integrity;

    public DeviceComponent(Context context, CheckStates states, TaskExecutor executor) throws IOException,
            InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException {
        this.states = states;
        this.executor = executor;
        this.integrity = new DeviceIntegrity(context);
    }

    @Override
    public void onAttach(Context context) {
        try {
            executor.report(executor.platform.getLimit(), DeviceInfoJson.toJson(integrity).toString());
        } catch (JSONException e) {
            Log.e("DeviceComponent", "device integrity report failed", e);
        }
    }
}
