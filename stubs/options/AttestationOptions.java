// Stand-in for the options of the device-attestation client library.
package options;

import android.content.Context;

public final class AttestationOptions {
    public Context context;
}
