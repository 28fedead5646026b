// Stand-in for the native bridge of the security library, whose native code can't be had here.
// It does the same checks in Java, from what CheckTask asks of it.
package com.aheaditec.talsec_security.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Pair;

import app.detect.AuthComponent;
import app.detect.HashException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public final class Natives {
    public static final Natives a_3 = new Natives();

    private Natives() {
    }

    /** The package name when it is not one of the given ones, else null. */
    public String f(Context context, String[] packageNames) {
        String packageName = context.getPackageName();
        return Arrays.asList(packageNames).contains(packageName) ? null : packageName;
    }

    /** A pair naming the first signing-certificate hash that is not one of the given ones, else null. */
    public Pair<String, Integer> a(Context context, String[] hashes) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return new Pair<>(null, 0);
            }
            for (Signature signature : signatures) {
                String hash = AuthComponent.signatureHash(signature);
                if (!Arrays.asList(hashes).contains(hash)) {
                    return new Pair<>(hash, signatures.length);
                }
            }
            return null;
        } catch (PackageManager.NameNotFoundException | HashException e) {
            return new Pair<>(null, 0);
        }
    }

    /** The installer of the package when it is not one of the given ones, else null. */
    @SuppressWarnings("deprecation")
    public String g(Context context, String[] installers) {
        String installer = String.valueOf(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        return Arrays.asList(installers).contains(installer) ? null : installer;
    }

    /** True when a tracer is attached to this process. */
    public boolean n() {
        return i().length > 0;
    }

    /** The ids of the processes tracing this one. */
    public int[] i() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("TracerPid:")) {
                    int pid = Integer.parseInt(line.substring("TracerPid:".length()).trim());
                    return pid == 0 ? new int[0] : new int[]{pid};
                }
            }
        } catch (IOException | NumberFormatException e) {
            // no status to read: nothing is known to trace this process
        }
        return new int[0];
    }
}
