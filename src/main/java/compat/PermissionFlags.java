/*
 * Builds ApplicationInfoFlags, a type that exists only from API 33: noFlags wraps 0, and
 * metaDataFlags asks for GET_META_DATA so that ApplicationInfo.metaData is filled.
 */
package compat;

import android.content.pm.PackageManager;

public final class PermissionFlags {
    private PermissionFlags() {
    }

    public static PackageManager.ApplicationInfoFlags noFlags() {
        return PackageManager.ApplicationInfoFlags.of(0);
    }

    public static PackageManager.ApplicationInfoFlags metaDataFlags() {
        return PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA);
    }
}
