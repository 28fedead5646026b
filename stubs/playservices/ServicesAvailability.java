// Stand-in for the Google Play services client library's availability check.
package playservices;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class ServicesAvailability {
    public static final ServicesAvailability INSTANCE = new ServicesAvailability();

    /** Google Play services is not installed. */
    public static final int SERVICE_MISSING = 1;
    /** Google Play services is older than the version asked for. */
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    private ServicesAvailability() {
    }

    /** 0 when Google Play services is installed at the given version or later, else a non-zero code. */
    @SuppressWarnings("deprecation")
    public int check(Context context, int minVersion) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            long version = Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
            // Only presence and version count here: a disabled install gives 0, unlike Google Play
            // services, which reports it disabled.
            return version >= minVersion ? 0 : SERVICE_VERSION_UPDATE_REQUIRED;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}
