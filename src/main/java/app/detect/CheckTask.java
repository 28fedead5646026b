/*
 * Runs one integrity check of the app or device, chosen by the type passed to the constructor, and
 * returns a TaskResult of three booleans. run() switches on checkType and casts the shared
 * reporter to the component class that branch expects. That component receives each finding
 * through its report-style calls, and some branches also write into its results or findings
 * fields. Types 4, 5 and 6 go to the three private methods; the others are handled inline. In
 * every TaskResult a true flag means that check found nothing, and slots a branch doesn't use are
 * set to true.
 */
package app.detect;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.Pair;

import com.aheaditec.talsec_security.security.Natives;

import compat.PermissionFlags;

import config.CheckConfig;

import dalvik.system.DexClassLoader;

import engine.SecurityCheck;
import engine.TaskQueue;

import listener.CheckCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import scan.ListBuilder;

import util.StringUtil;

import util.Checks;

public final class CheckTask implements SecurityCheck {
    /**
     * Source of the package manager, content resolver, system services and package name that the
     * checks query; it is set once by the constructor.
     */
    public final Context context;
    /**
     * Picks the branch in run(): 0 to 7 have their own cases, and any other value, negative ones
     * included, falls into the default branch.
     */
    public final int checkType;
    /**
     * Shared sink for findings; each branch casts it to a concrete component, so a reporter of the
     * wrong class for the given type fails with ClassCastException before any check runs.
     */
    public final TaskQueue reporter;

    /**
     * Only stores its arguments; nothing is checked until run() is called.
     */
    public CheckTask(TaskQueue reporter, Context context, int type) {
        this.checkType = type;
        this.reporter = reporter;
        this.context = context;
    }

    /**
     * Builds three flags from three groups of probes: Build string and marker lookups, one
     * secure-setting check, and system property checks. A later probe in a group still runs after
     * an earlier one has found something. Each flag is negated on return, so a hit shows up as
     * false.
     */
    private final TaskResult checkBuildProperties() {
        EmulatorDetector emulatorDetector = (EmulatorDetector) this.reporter;
        boolean markerFound = false;
        // Each list stops at its first substring match, so at most one finding is reported per
        // Build field, even when several entries would match.
        for (String str : BuildStrings.products) {
            String str2 = Build.PRODUCT;
            // PRODUCT is null-checked before contains(); the other Build fields in the following
            // loops are used directly.
            if (str2 != null && str2.contains(str)) {
                byte[] data = {};
                EmulatorDetector.decodeBytes(data, new byte[0]);
                Charset charset = StandardCharsets.UTF_8;
                emulatorDetector.report(new String(data, charset).intern(), str);
                markerFound = true;
                break;
            }
        }
        for (String str3 : BuildStrings.manufacturers) {
            if (Build.MANUFACTURER.contains(str3)) {
                byte[] data3 = {};
                EmulatorDetector.decodeBytes(data3, new byte[0]);
                Charset charset2 = StandardCharsets.UTF_8;
                emulatorDetector.report(new String(data3, charset2).intern(), str3);
                markerFound = true;
                break;
            }
        }
        for (String str4 : BuildStrings.brands) {
            if (Build.BRAND.contains(str4)) {
                byte[] data4 = {};
                EmulatorDetector.decodeBytes(data4, new byte[0]);
                Charset charset3 = StandardCharsets.UTF_8;
                emulatorDetector.report(new String(data4, charset3).intern(), str4);
                markerFound = true;
                break;
            }
        }
        for (String str5 : BuildStrings.devices) {
            if (Build.DEVICE.contains(str5)) {
                byte[] data5 = {};
                EmulatorDetector.decodeBytes(data5, new byte[0]);
                Charset charset4 = StandardCharsets.UTF_8;
                emulatorDetector.report(new String(data5, charset4).intern(), str5);
                markerFound = true;
                break;
            }
        }
        for (String str6 : BuildStrings.models) {
            if (Build.MODEL.contains(str6)) {
                byte[] data6 = {};
                EmulatorDetector.decodeBytes(data6, new byte[0]);
                Charset charset5 = StandardCharsets.UTF_8;
                emulatorDetector.report(new String(data6, charset5).intern(), str6);
                markerFound = true;
                break;
            }
        }
        for (String str7 : BuildStrings.hardware) {
            if (Build.HARDWARE.contains(str7)) {
                byte[] data7 = {};
                EmulatorDetector.decodeBytes(data7, new byte[0]);
                Charset charset6 = StandardCharsets.UTF_8;
                emulatorDetector.report(new String(data7, charset6).intern(), str7);
                markerFound = true;
                break;
            }
        }
        for (String str8 : BuildStrings.fingerprints) {
            if (Build.FINGERPRINT.contains(str8)) {
                byte[] data8 = {};
                EmulatorDetector.decodeBytes(data8, new byte[0]);
                Charset charset7 = StandardCharsets.UTF_8;
                emulatorDetector.report(new String(data8, charset7).intern(), str8);
                markerFound = true;
                break;
            }
        }
        // Directory probes end at the first path that exists and is a directory. A
        // SecurityException from exists() or isDirectory() is swallowed, so that path counts as
        // absent and the loop moves on.
        for (String str9 : BuildStrings.directories) {
            File file = new File(str9);
            try {
                if (file.exists() && file.isDirectory()) {
                    byte[] data9 = {};
                    EmulatorDetector.decodeBytes(data9, new byte[0]);
                    Charset charset8 = StandardCharsets.UTF_8;
                    String intern2 = new String(data9, charset8).intern();
                    byte[] data10 = {};
                    EmulatorDetector.decodeBytes(data10, new byte[0]);
                    emulatorDetector.report(intern2, new String(data10, charset8).intern());
                    markerFound = true;
                    break;
                }
            } catch (SecurityException unused) {
            }
        }
        // Only the first element of the built list is reported, but any non-empty list sets
        // markerFound.
        ArrayList<AppInfo> apps = new ListBuilder(12).build();
        if (!apps.isEmpty()) {
            byte[] data11 = {};
            EmulatorDetector.decodeBytes(data11, new byte[0]);
            Charset charset9 = StandardCharsets.UTF_8;
            String intern3 = new String(data11, charset9).intern();
            // The first app's summary is reported as a plain message, and then the same app is
            // turned into a JSON record below.
            emulatorDetector.report(intern3, apps.get(0).summary);
            byte[] data12 = {};
            EmulatorDetector.decodeBytes(data12, new byte[0]);
            String intern4 = new String(data12, charset9).intern();
            AppInfo appInfo = apps.get(0);
            JSONObject jSONObject = new JSONObject();
            // The first failing entry stops the remaining ones from being added.
            try {
                // A field is put into the JSON only when it is non-null, so the record's keys vary
                // with what the AppInfo holds; an app with every field null yields an empty
                // object.
                String str10 = appInfo.name;
                if (str10 != null) {
                    byte[] data13 = {};
                    AppInfo.decode(data13, new byte[0]);
                    jSONObject.put(new String(data13, charset9).intern(), str10);
                }
                String str11 = appInfo.packageName;
                if (str11 != null) {
                    byte[] data14 = {};
                    AppInfo.decode(data14, new byte[0]);
                    jSONObject.put(new String(data14, charset9).intern(), str11);
                }
                String str12 = appInfo.version;
                if (str12 != null) {
                    byte[] data15 = {};
                    AppInfo.decode(data15, new byte[0]);
                    jSONObject.put(new String(data15, charset9).intern(), str12);
                }
                String str13 = appInfo.path;
                if (str13 != null) {
                    byte[] data16 = {};
                    AppInfo.decode(data16, new byte[0]);
                    jSONObject.put(new String(data16, charset9).intern(), str13);
                }
                String str14 = appInfo.installer;
                if (str14 != null) {
                    byte[] data17 = {};
                    AppInfo.decode(data17, new byte[0]);
                    jSONObject.put(new String(data17, charset9).intern(), str14);
                }
                String str15 = appInfo.vendor;
                if (str15 != null) {
                    byte[] data18 = {};
                    AppInfo.decode(data18, new byte[0]);
                    jSONObject.put(new String(data18, charset9).intern(), str15);
                }
                String str16 = appInfo.label;
                if (str16 != null) {
                    byte[] data19 = {};
                    AppInfo.decode(data19, new byte[0]);
                    jSONObject.put(new String(data19, charset9).intern(), str16);
                }
                String str17 = appInfo.hash;
                if (str17 != null) {
                    byte[] data20 = {};
                    AppInfo.decode(data20, new byte[0]);
                    jSONObject.put(new String(data20, charset9).intern(), str17);
                }
            } catch (JSONException unused2) {
            }
            byte[] data21 = {};
            TaskQueue.decode(data21, new byte[0]);
            Charset charset10 = StandardCharsets.UTF_8;
            Checks.checkNotNull(intern4, new String(data21, charset10).intern());
            byte[] data22 = {};
            TaskQueue.decode(data22, new byte[0]);
            new String(data22, charset10).intern();
            // The finding goes straight into the detector's findings list rather than through
            // report(), so it carries the structured JSON instead of a string.
            emulatorDetector.findings.add(new Finding(intern4, jSONObject));
            markerFound = true;
        }
        Context context = this.context;
        // The secure-setting probe is the only input to the second returned flag.
        boolean settingFound = emulatorDetector.checkSecureSetting(context);
        boolean propertyFound = false;
        // Each PathSpec is looked up by concatenating a fixed prefix with its key. A null answer
        // skips the spec entirely, so it can neither report nor set propertyFound.
        for (PathSpec spec : BuildStrings.properties) {
            byte[] data23 = {};
            EmulatorDetector.decodeBytes(data23, new byte[0]);
            Charset charset11 = StandardCharsets.UTF_8;
            String value = ShellRunner.query(new String(data23, charset11).intern() + spec.key);
            if (value != null) {
                String property = spec.key;
                String[] values = spec.values;
                // With no expected values, any non-empty answer counts as a hit and an empty one
                // doesn't; with values given, only an exact, case-sensitive equality counts.
                if (values == null) {
                    boolean isEmpty = value.isEmpty();
                    if (!isEmpty) {
                        byte[] data24 = {};
                        EmulatorDetector.decodeBytes(data24, new byte[0]);
                        emulatorDetector.report(new String(data24, charset11).intern(), property);
                    }
                    propertyFound |= !isEmpty;
                } else {
                    boolean valueFound = false;
                    // There is no break, so every equal entry reports. A values array holding the
                    // same string twice reports the same property twice.
                    for (String expected : values) {
                        if (value.equals(expected)) {
                            byte[] data25 = {};
                            EmulatorDetector.decodeBytes(data25, new byte[0]);
                            Charset charset12 = StandardCharsets.UTF_8;
                            String intern5 = new String(data25, charset12).intern();
                            byte[] data26 = {};
                            EmulatorDetector.decodeBytes(data26, new byte[0]);
                            // The message joins the property key, a separator and the value
                            // actually read, so the report shows which value matched.
                            emulatorDetector.report(intern5, property + new String(data26, charset12).intern() + value);
                            valueFound = true;
                        }
                    }
                    propertyFound |= valueFound;
                }
            }
        }
        byte[] data27 = {};
        EmulatorDetector.decodeBytes(data27, new byte[0]);
        Charset charset13 = StandardCharsets.UTF_8;
        String intern6 = new String(data27, charset13).intern();
        byte[] data28 = {};
        EmulatorDetector.decodeBytes(data28, new byte[0]);
        // The whole second group of property checks runs only when these two strings compare
        // equal; otherwise propertyFound keeps what the PathSpec loop produced.
        if (intern6.equals(new String(data28, charset13).intern())) {
            String str20 = Build.BOARD;
            if (str20 != null) {
                // Only the Build value is lowercased, so the needle matches regardless of the
                // board's casing as long as the needle itself is lowercase.
                String board = str20.toLowerCase();
                byte[] data29 = {};
                EmulatorDetector.decodeBytes(data29, new byte[0]);
                if (board.contains(new String(data29, charset13).intern())) {
                    byte[] data30 = {};
                    EmulatorDetector.decodeBytes(data30, new byte[0]);
                    String intern7 = new String(data30, charset13).intern();
                    byte[] data31 = {};
                    EmulatorDetector.decodeBytes(data31, new byte[0]);
                    emulatorDetector.report(intern7, new String(data31, charset13).intern());
                    propertyFound = true;
                }
            }
            String str21 = Build.BOOTLOADER;
            if (str21 != null) {
                // The bootloader test mirrors the board test: it is null-checked, lowercased, and
                // one contains() check both reports and sets the flag.
                String bootloader = str21.toLowerCase();
                byte[] data32 = {};
                EmulatorDetector.decodeBytes(data32, new byte[0]);
                if (bootloader.contains(new String(data32, charset13).intern())) {
                    byte[] data33 = {};
                    EmulatorDetector.decodeBytes(data33, new byte[0]);
                    String intern8 = new String(data33, charset13).intern();
                    byte[] data34 = {};
                    EmulatorDetector.decodeBytes(data34, new byte[0]);
                    emulatorDetector.report(intern8, new String(data34, charset13).intern());
                    propertyFound = true;
                }
            }
            // Non-short-circuit | makes every one of these probes run and report even after an
            // earlier one has returned true; switching to || would silently drop later findings.
            propertyFound = propertyFound | emulatorDetector.checkDeviceProperty() | emulatorDetector.checkManufacturerProperty()
                    | emulatorDetector.checkFirstFixedProperty() | emulatorDetector.checkSecondFixedProperty()
                    | emulatorDetector.checkEmptyFile() | emulatorDetector.scanFirstFile()
                    | emulatorDetector.checkThirdFixedProperty() | emulatorDetector.checkFourthFixedProperty()
                    | emulatorDetector.scanSecondFile() | emulatorDetector.scanThirdFile()
                    | emulatorDetector.checkModelProperty() | emulatorDetector.checkRadioVersion()
                    | emulatorDetector.checkTelephonyIds(context) | emulatorDetector.checkSerialNumber()
                    | emulatorDetector.checkSystemFeature(context);
        }
        // The flags are negated so that a true field means "clean" for markers, setting and
        // properties respectively.
        return new TaskResult(!markerFound, !settingFound, !propertyFound);
    }

    /**
     * Combines three groups into a TaskResult: installed helper packages, a loaded dex class and a
     * native probe; stack-trace, metadata and runtime inspection; and, behind a string gate,
     * process, id and native checks. Array-reference states (clean versus detected) record hits,
     * and the flags are negated on return.
     */
    private final TaskResult checkHookFrameworks() {
        NetworkComponent networkComponent = (NetworkComponent) this.reporter;
        byte[] dexClass = NetworkComponent.dexClass;
        Context context = this.context;
        PackageManager packageManager = context.getPackageManager();
        // Both package names are decoded and put into a list, and the lookup loop below walks them
        // in order.
        ArrayList<String> packages = new ArrayList<>(2);
        byte[] data = NetworkComponent.decodeName(NetworkComponent.firstPackage);
        Charset charset = StandardCharsets.UTF_8;
        packages.add(new String(data, charset));
        byte[] data2 = NetworkComponent.decodeName(NetworkComponent.secondPackage);
        packages.add(new String(data2, charset));
        byte[] metaDataState = NetworkComponent.clean;
        byte[] packageState = metaDataState;
        int i = 0;
        int state = 1;
        byte[] detected;
        while (true) {
            detected = NetworkComponent.detected;
            if (i >= packages.size()) {
                break;
            }
            try {
                ApplicationInfo applicationInfo;
                // From API 33 the flag argument of getApplicationInfo is passed through the
                // flags-object overload from PermissionFlags; older releases use the int overload
                // with 0.
                if (Build.VERSION.SDK_INT >= 33) {
                    applicationInfo = packageManager.getApplicationInfo(packages.get(i), PermissionFlags.noFlags());
                } else {
                    applicationInfo = packageManager.getApplicationInfo(packages.get(i), 0);
                }
                if (applicationInfo != null) {
                    byte[] data3 = {123, -28, 18, -47, -50, 66, -19, 21, -76, -69, 70, 87, 117, -28, 123};
                    NetworkComponent.decode(data3, new byte[0]);
                    Charset charset2 = StandardCharsets.UTF_8;
                    String intern = new String(data3, charset2).intern();
                    StringBuilder sb = new StringBuilder();
                    String prefix;
                    // The report text depends on which package was found: index 0 and index 1 use
                    // different prefixes, and the same suffix is appended to both.
                    if (i == 0) {
                        byte[] data4 = {-37, -95, -57, 38, 4, -30};
                        NetworkComponent.decode(data4, new byte[0]);
                        prefix = new String(data4, charset2);
                    } else {
                        byte[] data5 = {75, 25, -7, 80, -3, -96, 15, -28, 83};
                        NetworkComponent.decode(data5, new byte[0]);
                        prefix = new String(data5, charset2);
                    }
                    sb.append(prefix.intern());
                    byte[] data6 = {-7, -66, 21, 119, -75, 37, 34, -93, 15, -18, -15, -51, 103, -59, -19, 87, 90, -57, 65, -99};
                    NetworkComponent.decode(data6, new byte[0]);
                    networkComponent.report(intern, sb.append(new String(data6, charset2).intern()).toString());
                    // A successful lookup clears state, and the block below depends on that value.
                    state = 0;
                }
                // An installed package of the list marks the packages as found.
                if (applicationInfo != null && packages.contains(applicationInfo.packageName)) {
                    int nextInt;
                    do {
                        nextInt = new Random().nextInt(metaDataState.length);
                    } while ((nextInt <= 0 || state != 0) && state == 0);
                    state ^= 1;
                    // packageState switches from the clean array to the detected array. appFound
                    // later compares references, not contents, so reassigning either shared array
                    // would change the result.
                    packageState = detected;
                }
            } catch (PackageManager.NameNotFoundException unused) {
            }
            i++;
        }
        // True exactly when some listed package was found and its returned packageName is in the
        // list.
        boolean appFound = metaDataState != packageState;
        Natives natives = Natives.a_3;
        // When Natives.a_3.n() returns true, a report is made and appFound is set regardless of
        // the package lookups.
        if (natives.n()) {
            byte[] data7 = {};
            NetworkComponent.decode(data7, new byte[0]);
            Charset charset3 = StandardCharsets.UTF_8;
            String intern2 = new String(data7, charset3).intern();
            byte[] data8 = {};
            NetworkComponent.decode(data8, new byte[0]);
            networkComponent.report(intern2, new String(data8, charset3).intern());
            appFound = true;
        }
        Charset charset4 = StandardCharsets.UTF_8;
        byte[] dexState;
        try {
            byte[] data9 = {48, -8, -70, -17, 127, -120, -33, 8, -24, 99, 31, -123, -95, -120, 98, 46, 37, -55, 4, -118,
                    -112, -92, 32, 118, -58, 99, 108, 26, -106, 5, 104, 111, -102, -71};
            NetworkComponent.decode(data9, new byte[0]);
            String intern3 = new String(data9, charset4).intern();
            // The dex probe runs only if this file exists; a missing file leaves dexState at the
            // clean array without raising anything.
            File file = new File(intern3);
            dexState = metaDataState;
            if (file.exists()) {
                byte[] data10 = {-59, 80, -43};
                NetworkComponent.decode(data10, new byte[0]);
                // The file is loaded through a DexClassLoader whose optimized-output directory
                // comes from context.getDir in private mode (0), with the system class loader as
                // parent; the decoded class name is then resolved through it.
                Class<?> loadClass = new DexClassLoader(file.getPath(), context.getDir(new String(data10, charset4).intern(), 0).getPath(), null, ClassLoader.getSystemClassLoader()).loadClass(new String(NetworkComponent.decodeName(dexClass), charset4));
                byte[] data11 = {-48, 68, -103, -118, 34, 9, -104, 113, -2, -28, 73, -94, 78, -127, -119, 55};
                NetworkComponent.decode(data11, new byte[0]);
                Method declaredMethod = loadClass.getDeclaredMethod(new String(data11, charset4).intern(), new Class[0]);
                // The method is made accessible before the static, no-argument invoke, so a
                // non-public method can still be called.
                if (!declaredMethod.isAccessible()) {
                    declaredMethod.setAccessible(true);
                }
                // A non-null return counts as detection. The method is invoked a second time to
                // build the report text, and that second result's toString() is appended to the
                // message.
                if (declaredMethod.invoke(null, new Object[0]) != null) {
                    byte[] data12 = {7, -114, -26, -96, 68, -66, 60, -87, 43, 56, -3, 77, 5, -43, -80, -124, 8, 105, 48, -14, 62, -120, 37, -118};
                    NetworkComponent.decode(data12, new byte[0]);
                    String intern4 = new String(data12, charset4).intern();
                    byte[] data13 = {-49, 49, -70, 106, 68, -105, -99, 103, 98, -109, 127, 36, -73, -59, 34, 36, 112, -34, 49, -110, 14};
                    NetworkComponent.decode(data13, new byte[0]);
                    networkComponent.report(intern4, new String(data13, charset4).intern() + declaredMethod.invoke(null, new Object[0]).toString());
                    dexState = detected;
                }
            }
        } catch (Exception e) {
            byte[] data14 = {};
            NetworkComponent.decode(data14, new byte[0]);
            Charset charset6 = StandardCharsets.UTF_8;
            NetworkComponent.logError(new String(data14, charset6).intern(), e);
            dexState = metaDataState;
        }
        // hookFound is the first returned flag (negated): an installed package or the native
        // probe, or a non-null dex method result.
        boolean hookFound = appFound | (dexState == detected);
        byte[] stackState;
        try {
            // The index is always out of range; the resulting stack trace is inspected below.
            byte b = metaDataState[(detected.length + 1) - (metaDataState.length * detected.length)];
            stackState = new byte[]{b, b, b};
        } catch (Exception e2) {
            // The thrown exception's stack trace is the current call chain, and each frame is
            // matched against decoded class and method names.
            stackState = metaDataState;
            int count = 0;
            for (StackTraceElement stackTraceElement : e2.getStackTrace()) {
                // count goes up only on frames of the caller class, and the report fires once,
                // when the second such frame appears; a third or later frame doesn't report again.
                if (stackTraceElement.getClassName().equals(new String(NetworkComponent.decodeName(NetworkComponent.callerClass), charset4)) && ++count == 2) {
                    byte[] data15 = {};
                    NetworkComponent.decode(data15, new byte[0]);
                    String intern5 = new String(data15, charset4).intern();
                    byte[] data16 = {};
                    NetworkComponent.decode(data16, new byte[0]);
                    networkComponent.report(intern5, new String(data16, charset4).intern());
                    stackState = detected;
                }
                // A frame counts only when both its class and its method name match, so the same
                // class with another method is ignored.
                if (stackTraceElement.getClassName().equals(new String(NetworkComponent.decodeName(NetworkComponent.hookClass), charset4)) && stackTraceElement.getMethodName().equals(new String(NetworkComponent.decodeName(NetworkComponent.hookMethod), charset4))) {
                    byte[] data17 = {};
                    NetworkComponent.decode(data17, new byte[0]);
                    String intern6 = new String(data17, charset4).intern();
                    byte[] data18 = {};
                    NetworkComponent.decode(data18, new byte[0]);
                    networkComponent.report(intern6, new String(data18, charset4).intern());
                    stackState = detected;
                }
                // The two dex-method checks look for frames of the same class that was loaded
                // above, each with its own method name.
                if (stackTraceElement.getClassName().equals(new String(NetworkComponent.decodeName(dexClass), charset4)) && stackTraceElement.getMethodName().equals(new String(NetworkComponent.decodeName(NetworkComponent.firstDexMethod), charset4))) {
                    byte[] data19 = {};
                    NetworkComponent.decode(data19, new byte[0]);
                    String intern7 = new String(data19, charset4).intern();
                    byte[] data20 = {};
                    NetworkComponent.decode(data20, new byte[0]);
                    networkComponent.report(intern7, new String(data20, charset4).intern());
                    stackState = detected;
                }
                if (stackTraceElement.getClassName().equals(new String(NetworkComponent.decodeName(dexClass), charset4)) && stackTraceElement.getMethodName().equals(new String(NetworkComponent.decodeName(NetworkComponent.secondDexMethod), charset4))) {
                    byte[] data21 = {};
                    NetworkComponent.decode(data21, new byte[0]);
                    String intern8 = new String(data21, charset4).intern();
                    byte[] data22 = {};
                    NetworkComponent.decode(data22, new byte[0]);
                    networkComponent.report(intern8, new String(data22, charset4).intern());
                    stackState = detected;
                }
            }
        }
        boolean stackHooked = stackState == detected;
        int sdk = Build.VERSION.SDK_INT;
        // The metadata check runs only below API 26; on newer releases metaDataState stays the
        // clean array and adds nothing to runtimeHooked.
        if (sdk < 26) {
            try {
                ApplicationInfo ownInfo = sdk >= 33 ? packageManager.getApplicationInfo(context.getPackageName(), PermissionFlags.metaDataFlags()) : packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                metaDataState = networkComponent.checkMetaData(NetworkComponent.metaDataOf(ownInfo));
            } catch (PackageManager.NameNotFoundException e3) {
                // Failing to look up the app's own package info is not treated as a finding; it is
                // rethrown unchecked and ends the whole check.
                throw new RuntimeException(e3);
            }
        }
        // Because == binds tighter than |, this is stackHooked or (metadata state is detected) or
        // (checkRuntime() returns detected), and checkRuntime() runs every time.
        boolean runtimeHooked = stackHooked | metaDataState == detected | networkComponent.checkRuntime() == detected;
        byte[] data23 = {};
        NetworkComponent.decode(data23, new byte[0]);
        Charset charset7 = StandardCharsets.UTF_8;
        String intern9 = new String(data23, charset7).intern();
        byte[] data24 = {};
        NetworkComponent.decode(data24, new byte[0]);
        boolean processHooked;
        // The process checks run only when these two strings compare equal; otherwise the third
        // flag reports clean.
        if (intern9.equals(new String(data24, charset7).intern())) {
            boolean processFound = networkComponent.checkProcesses();
            // A non-empty id array from Natives.a_3.i() is passed to reportIds, and the array's
            // length alone decides tracerFound.
            int[] ids = natives.i();
            boolean tracerFound = false;
            if (ids.length > 0) {
                networkComponent.reportIds(ids);
                tracerFound = true;
            }
            // Non-short-circuit | makes checkNative() run even when processes or ids have already
            // matched.
            processHooked = processFound | tracerFound | networkComponent.checkNative();
        } else {
            processHooked = false;
        }
        // The three flags are negated, so false means hooks, runtime tampering or process-level
        // findings respectively.
        return new TaskResult(!hookFound, !runtimeHooked, !processHooked);
    }

    /**
     * Checks the app's identity against CheckConfig: signing certificate, package name, two native
     * comparisons and a signing-info check. It also records a settings value and the signature
     * verdict in the component's results. It returns negated flags for identity, native mismatch
     * and signer.
     */
    private final TaskResult checkSignature() {
        boolean settingOn;
        AuthComponent authComponent = (AuthComponent) this.reporter;
        Context context = this.context;
        // On API 26 and later the global setting is not read and counts as off; below that, a
        // stored value of exactly 1 counts as on, and an absent setting reads as 0.
        if (Build.VERSION.SDK_INT >= 26) {
            settingOn = false;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            byte[] data = {};
            AuthComponent.decode(data, new byte[0]);
            Charset charset = StandardCharsets.UTF_8;
            settingOn = Settings.Global.getInt(contentResolver, new String(data, charset).intern(), 0) == 1;
        }
        // The setting verdict is kept in results alongside the returned TaskResult, and it doesn't
        // feed into any returned flag.
        authComponent.results.set(CheckKind.SETTING, settingOn);
        Signature[] signatureArr;
        try {
            String packageName = context.getPackageName();
            // Flag 64 is GET_SIGNATURES. A NameNotFoundException yields an empty array, which
            // takes the zero-signature branch below.
            signatureArr = context.getPackageManager().getPackageInfo(packageName, 64).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            signatureArr = new Signature[0];
        }
        CheckConfig config = authComponent.config;
        boolean signatureUnknown;
        // The block falls through to signatureUnknown = true on every path except an exact
        // single-signature match, which leaves through the labeled break and skips that
        // assignment.
        signatureCheck:
        {
            if (signatureArr.length == 0) {
                byte[] data2 = {};
                AuthComponent.decode(data2, new byte[0]);
                Charset charset2 = StandardCharsets.UTF_8;
                String intern = new String(data2, charset2).intern();
                byte[] data3 = {};
                AuthComponent.decode(data3, new byte[0]);
                String intern2 = new String(data3, charset2).intern();
                authComponent.report(intern, intern2);
            } else if (signatureArr.length == 1) {
                Signature signature = signatureArr[0];
                try {
                    // The hash is compared with equals(), so a configured hash that differs only
                    // in letter case or formatting won't match.
                    String hash = AuthComponent.signatureHash(signature);
                    for (String knownHash : config.signatureHashes) {
                        if (knownHash.equals(hash)) {
                            signatureUnknown = false;
                            break signatureCheck;
                        }
                    }
                } catch (HashException e2) {
                    byte[] data4 = {};
                    AuthComponent.decode(data4, new byte[0]);
                    Charset charset3 = StandardCharsets.UTF_8;
                    authComponent.report(new String(data4, charset3).intern(), e2.getMessage());
                }
                // On any single-signature mismatch, the actual hash and the certificate details
                // are reported so the unexpected signer can be identified.
                try {
                    byte[] data5 = {};
                    AuthComponent.decode(data5, new byte[0]);
                    Charset charset4 = StandardCharsets.UTF_8;
                    authComponent.report(new String(data5, charset4).intern(), AuthComponent.signatureHash(signatureArr[0]));
                    byte[] data6 = {};
                    AuthComponent.decode(data6, new byte[0]);
                    authComponent.report(new String(data6, charset4).intern(), AuthComponent.signatureDetails(signatureArr[0]));
                } catch (Exception e3) {
                    byte[] data7 = {};
                    AuthComponent.decode(data7, new byte[0]);
                    Charset charset5 = StandardCharsets.UTF_8;
                    authComponent.report(new String(data7, charset5).intern(), e3.getMessage());
                }
            } else {
                byte[] data8 = {};
                AuthComponent.decode(data8, new byte[0]);
                Charset charset6 = StandardCharsets.UTF_8;
                String intern3 = new String(data8, charset6).intern();
                byte[] data9 = {};
                AuthComponent.decode(data9, new byte[0]);
                String intern4 = new String(data9, charset6).intern();
                authComponent.report(intern3, intern4);
            }
            signatureUnknown = true;
        }
        authComponent.results.set(CheckKind.SIGNATURE, signatureUnknown);
        String packageName = context.getPackageName();
        String[] packageNames = config.packageNames;
        int length = packageNames.length;
        int i = 0;
        boolean packageUnknown = true;
        // The package-name report fires only after the whole configured list is scanned without an
        // exact match; an empty packageNames array reports on the first pass.
        while (true) {
            if (i >= length) {
                byte[] data10 = {};
                AuthComponent.decode(data10, new byte[0]);
                Charset charset7 = StandardCharsets.UTF_8;
                authComponent.report(new String(data10, charset7).intern(), context.getPackageName());
                break;
            } else if (packageNames[i].equals(packageName)) {
                packageUnknown = false;
                break;
            } else {
                i++;
            }
        }
        // The first returned flag combines package-name and signature mismatches, so either one
        // alone marks identity as changed.
        boolean identityChanged = packageUnknown | signatureUnknown;
        byte[] data11 = {};
        StringUtil.decode(data11, new byte[0]);
        Charset charset8 = StandardCharsets.UTF_8;
        new String(data11, charset8).intern();
        byte[] data12 = {};
        StringUtil.decode(data12, new byte[0]);
        new String(data12, charset8).intern();
        Natives natives = Natives.a_3;
        // A non-null string from Natives.a_3.f is reported and counts as a mismatch; null leaves
        // packageMismatch false.
        String nativeResult = natives.f(context, config.packageNames);
        boolean packageMismatch = false;
        if (nativeResult != null) {
            byte[] data13 = {};
            AuthComponent.decode(data13, new byte[0]);
            authComponent.report(new String(data13, charset8).intern(), nativeResult);
            packageMismatch = true;
        }
        byte[] data14 = {};
        StringUtil.decode(data14, new byte[0]);
        new String(data14, charset8).intern();
        byte[] data15 = {};
        StringUtil.decode(data15, new byte[0]);
        String intern8 = new String(data15, charset8).intern();
        String[] hashes = config.signatureHashes;
        Checks.checkNotNull(hashes, intern8);
        // Any non-null Pair counts as a mismatch; pair.first only supplies the report text and is
        // skipped when it is null.
        Pair pair = natives.a(context, hashes);
        boolean hashMismatch = false;
        if (pair != null) {
            if (pair.first != null) {
                byte[] data16 = {};
                AuthComponent.decode(data16, new byte[0]);
                authComponent.report(new String(data16, charset8).intern(), (String) pair.first);
            }
            hashMismatch = true;
        }
        boolean nativeMismatch = hashMismatch | packageMismatch;
        byte[] data17 = {};
        AuthComponent.decode(data17, new byte[0]);
        String intern10 = new String(data17, charset8).intern();
        byte[] data18 = {};
        AuthComponent.decode(data18, new byte[0]);
        boolean signerUnknown = false;
        // The signing-info check runs only when these two strings compare equal; otherwise
        // signerUnknown stays false.
        if (intern10.equals(new String(data18, charset8).intern())) {
            Boolean signingResult;
            try {
                // API 28 and later use checkSigningInfo; older releases use checkSignatures. The
                // Boolean is unboxed into signerUnknown.
                signingResult = Build.VERSION.SDK_INT >= 28 ? authComponent.checkSigningInfo(context) : authComponent.checkSignatures(context);
            } catch (PackageManager.NameNotFoundException e4) {
                byte[] data19 = {};
                AuthComponent.decode(data19, new byte[0]);
                Charset charset11 = StandardCharsets.UTF_8;
                authComponent.report(new String(data19, charset11).intern(), e4.getMessage());
                signingResult = Boolean.FALSE;
            }
            signerUnknown = signingResult;
        }
        // All three flags are negated, so false means identity changed, a native mismatch, or an
        // unknown signer.
        return new TaskResult(!identityChanged, !nativeMismatch, !signerUnknown);
    }

    /**
     * Dispatches on checkType and returns that check's TaskResult. The local z serves as each
     * inline branch's detection flag and is negated or copied into the result as that branch
     * requires.
     */
    @Override // engine.SecurityCheck
    public final TaskResult run() {
        boolean z = false;
        switch (this.checkType) {
            case 0:
                Context context = this.context;
                MonitorComponent monitorComponent = (MonitorComponent) this.reporter;
                try {
                    byte[] data = {};
                    MonitorComponent.decode(data, new byte[0]);
                    Charset charset = StandardCharsets.UTF_8;
                    String intern = new String(data, charset).intern();
                    byte[] data2 = {};
                    MonitorComponent.decode(data2, new byte[0]);
                    // The class and a static method taking (Context, CheckCallback) are resolved
                    // by reflection and invoked with a null callback. Only an invoke that returns
                    // normally leads to the report and sets z; any Throwable along the way leaves
                    // z false.
                    Method method = Class.forName(intern).getMethod(new String(data2, charset).intern(), Context.class, CheckCallback.class);
                    method.invoke(null, context, null);
                    byte[] data5 = {};
                    MonitorComponent.decode(data5, new byte[0]);
                    String intern3 = new String(data5, charset).intern();
                    byte[] data6 = {};
                    MonitorComponent.decode(data6, new byte[0]);
                    monitorComponent.report(intern3, new String(data6, charset).intern());
                    z = true;
                } catch (Throwable unused) {
                }
                // Only the first flag carries this check; a successful reflective call makes it
                // false.
                return new TaskResult(!z, true, true);
            case 1:
                StorageComponent storageComponent = (StorageComponent) this.reporter;
                boolean debuggerFound = false;
                // The first flag combines two conditions: an attached debugger, or ApplicationInfo
                // flag bit 2 (FLAG_DEBUGGABLE). Each reports on its own.
                if (Debug.isDebuggerConnected()) {
                    byte[] data7 = {};
                    StorageComponent.decode(data7, new byte[0]);
                    Charset charset2 = StandardCharsets.UTF_8;
                    storageComponent.reportFlag(new String(data7, charset2).intern());
                    debuggerFound = true;
                }
                if ((this.context.getApplicationInfo().flags & 2) != 0) {
                    byte[] data8 = {};
                    StorageComponent.decode(data8, new byte[0]);
                    Charset charset2b = StandardCharsets.UTF_8;
                    storageComponent.reportFlag(new String(data8, charset2b).intern());
                    debuggerFound = true;
                }
                byte[] data9 = {};
                StorageComponent.decode(data9, new byte[0]);
                Charset charset3 = StandardCharsets.UTF_8;
                String intern4 = new String(data9, charset3).intern();
                try {
                    byte[] data10 = {};
                    StorageComponent.decode(data10, new byte[0]);
                    String intern5 = new String(data10, charset3).intern();
                    boolean found = false;
                    // try-with-resources closes the reader even when parsing throws. The
                    // 1000-character buffer only sets the read chunk size, and lines can still be
                    // longer.
                    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(intern5)), 1000)) {
                        String readLine;
                        do {
                            readLine = bufferedReader.readLine();
                        } while (readLine != null && (readLine.length() <= intern4.length() || !readLine.substring(0, intern4.length()).equalsIgnoreCase(intern4)));
                        // The text after the prefix and one separator character is trimmed and
                        // parsed with Integer.decode. With a 9-character prefix, the line prefix +
                        // ":" + "\t 42" yields substring(10) = "\t 42", trimmed to "42", and 42 >
                        // 0 reports. Hex such as 0x10 is also accepted, and anything non-numeric
                        // throws.
                        if (readLine != null && Integer.decode(readLine.substring(intern4.length() + 1).trim()).intValue() > 0) {
                            byte[] data11 = {};
                            StorageComponent.decode(data11, new byte[0]);
                            Charset charset4 = StandardCharsets.UTF_8;
                            storageComponent.reportFlag(new String(data11, charset4).intern());
                            found = true;
                        }
                    }
                    // z is set only after the reader has closed normally. A missing file, read
                    // error or NumberFormatException is swallowed at the catch, and z stays false.
                    z = found;
                } catch (Exception unused2) {
                }
                // The debugger or debuggable-flag result and the file-based result go into
                // separate flags.
                return new TaskResult(!debuggerFound, !z, true);
            case 2:
                DevSettingsSink devSettingsSink = (DevSettingsSink) this.reporter;
                ContentResolver contentResolver = this.context.getContentResolver();
                byte[] data12 = {};
                DevSettingsSink.decode(data12, new byte[0]);
                Charset charset5 = StandardCharsets.UTF_8;
                // Only a stored value of exactly 1 counts; an absent setting reads as the default
                // 0 and any other number is ignored.
                if (Settings.Secure.getInt(contentResolver, new String(data12, charset5).intern(), 0) == 1) {
                    byte[] data13 = {};
                    DevSettingsSink.decode(data13, new byte[0]);
                    String intern6 = new String(data13, charset5).intern();
                    byte[] data14 = {};
                    DevSettingsSink.decode(data14, new byte[0]);
                    devSettingsSink.report(intern6, new String(data14, charset5).intern());
                    z = true;
                }
                return new TaskResult(!z, true, true);
            case 3:
                TrackerComponent trackerComponent = (TrackerComponent) this.reporter;
                ContentResolver contentResolver2 = this.context.getContentResolver();
                byte[] data15 = {};
                TrackerComponent.decode(data15, new byte[0]);
                Charset charset6 = StandardCharsets.UTF_8;
                // Same rule as the previous case with a different setting and reporter: exactly 1
                // reports, and a missing value counts as 0.
                if (Settings.Secure.getInt(contentResolver2, new String(data15, charset6).intern(), 0) == 1) {
                    byte[] data16 = {};
                    TrackerComponent.decode(data16, new byte[0]);
                    String intern7 = new String(data16, charset6).intern();
                    byte[] data17 = {};
                    TrackerComponent.decode(data17, new byte[0]);
                    trackerComponent.report(intern7, new String(data17, charset6).intern());
                    z = true;
                }
                return new TaskResult(!z, true, true);
            case 4:
                return checkBuildProperties();
            case 5:
                return checkHookFrameworks();
            case 6:
                return checkSignature();
            case 7:
                Context context2 = this.context;
                PolicyComponent policyComponent = (PolicyComponent) this.reporter;
                // A missing ConnectivityManager, no active network or null capabilities all leave
                // z false.
                ConnectivityManager connectivityManager = context2.getSystemService(ConnectivityManager.class);
                if (connectivityManager != null) {
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    if (activeNetwork != null) {
                        try {
                            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                            // Transport 4 is NetworkCapabilities.TRANSPORT_VPN, so only a VPN on
                            // the active network reports.
                            if (networkCapabilities != null && networkCapabilities.hasTransport(4)) {
                                byte[] data18 = {};
                                PolicyComponent.decode(data18, new byte[0]);
                                Charset charset7 = StandardCharsets.UTF_8;
                                String intern8 = new String(data18, charset7).intern();
                                byte[] data19 = {};
                                PolicyComponent.decode(data19, new byte[0]);
                                policyComponent.report(intern8, new String(data19, charset7).intern());
                                z = true;
                            }
                        } catch (Exception e) {
                            byte[] data20 = {};
                            PolicyComponent.decode(data20, new byte[0]);
                            Charset charset8 = StandardCharsets.UTF_8;
                            new String(data20, charset8).intern();
                            byte[] data21 = {};
                            PolicyComponent.decode(data21, new byte[0]);
                            new String(data21, charset8).intern();
                            e.toString();
                        }
                    }
                }
                return new TaskResult(!z, true, true);
            default:
                SyncComponent syncComponent = (SyncComponent) this.reporter;
                CheckConfig checkConfig = syncComponent.config;
                // A null install source is replaced by a decoded default before the startsWith
                // tests, which would otherwise throw on null.
                String installer = checkConfig.installSource;
                if (installer == null) {
                    byte[] data22 = {};
                    SyncComponent.decode(data22, new byte[0]);
                    Charset charset9 = StandardCharsets.UTF_8;
                    installer = new String(data22, charset9).intern();
                }
                byte[] data23 = {};
                SyncComponent.decode(data23, new byte[0]);
                Charset charset10 = StandardCharsets.UTF_8;
                boolean firstStore = installer.startsWith(new String(data23, charset10).intern());
                byte[] data24 = {};
                SyncComponent.decode(data24, new byte[0]);
                boolean secondStore = installer.startsWith(new String(data24, charset10).intern());
                String[] allowedSources = checkConfig.allowedSources;
                int length = allowedSources.length;
                boolean allowedFound = false;
                // Every configured source is tested with no early exit, and a prefix match against
                // any of them sets allowedFound.
                for (int i = 0; i < length; i++) {
                    allowedFound |= installer.startsWith(allowedSources[i]);
                }
                // The installer is accepted when it starts with either built-in prefix or with any
                // configured source; with an empty allowedSources array, only the two built-in
                // prefixes can accept it.
                boolean trusted = firstStore || secondStore || allowedFound;
                if (!trusted) {
                    byte[] data25 = {};
                    SyncComponent.decode(data25, new byte[0]);
                    Charset charset11 = StandardCharsets.UTF_8;
                    syncComponent.report(new String(data25, charset11).intern(), installer);
                }
                // The acceptance verdict is stored in results as well as returned, so both places
                // see the same value.
                syncComponent.results.set(CheckKind.INSTALL_SOURCE, trusted);
                byte[] data26 = {};
                StringUtil.decode(data26, new byte[0]);
                Charset charset12 = StandardCharsets.UTF_8;
                String intern9 = new String(data26, charset12).intern();
                Context context3 = this.context;
                Checks.checkNotNull(context3, intern9);
                byte[] data27 = {};
                StringUtil.decode(data27, new byte[0]);
                new String(data27, charset12).intern();
                // A non-null string from Natives.a_3.g, called with the allowed sources, is
                // reported; null sets z.
                String result = Natives.a_3.g(context3, allowedSources);
                if (result != null) {
                    byte[] data28 = {};
                    SyncComponent.decode(data28, new byte[0]);
                    syncComponent.report(new String(data28, charset12).intern(), result);
                } else {
                    z = true;
                }
                // Unlike the other branches, the first flag is trusted itself rather than a
                // negation, since true already means the source was accepted.
                return new TaskResult(trusted, z, true);
        }
    }
}
