package app.detect;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import checkstate.CheckStates;
import engine.EngineSettings;
import engine.PlatformInfo;
import engine.TaskExecutor;
import engine.TaskQueue;
import ops.Bits;
import util.StringUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;

public final class EmulatorDetector extends TaskQueue {
    public final TaskExecutor reporter;

    public final CheckStates store;

    static {
        byte[] encoded = new byte[0];
        decodeBlocks(encoded, new byte[0]);
        new String(encoded, StandardCharsets.UTF_8).intern();
        byte[] encodedNext = new byte[0];
        decodeBlocks(encodedNext, new byte[0]);
        new String(encodedNext, StandardCharsets.UTF_8).intern();
    }

    public EmulatorDetector(EngineSettings settings, CheckStates store, TaskExecutor reporter) {
        super(settings);

        byte[] decode = new byte[0];
        decodeBlocks(decode, new byte[0]);
        new String(decode, StandardCharsets.UTF_8).intern();
        byte[] decodeNext = new byte[0];
        decodeBlocks(decodeNext, new byte[0]);
        new String(decodeNext, StandardCharsets.UTF_8).intern();
        byte[] decodeLast = new byte[0];
        decodeBlocks(decodeLast, new byte[0]);
        new String(decodeLast, StandardCharsets.UTF_8).intern();

        this.store = store;
        this.reporter = reporter;
    }

    public final boolean checkDeviceProperty() {
        byte[] decode = new byte[0];
        decodeBytes(decode, new byte[0]);
        String propertyName = new String(decode, StandardCharsets.UTF_8).intern();
        byte[] values = new byte[0];
        decodeBytes(values, new byte[0]);
        return matchPropertyValue(propertyName, BuildStrings.DEVICE, new String(values, StandardCharsets.UTF_8).intern());
    }

    public final boolean checkFirstFixedProperty() {
        byte[] decode = new byte[0];
        decodeBytes(decode, new byte[0]);
        String propertyName = new String(decode, StandardCharsets.UTF_8).intern();
        byte[] values = new byte[0];
        decodeBytes(values, new byte[0]);
        String expectedValue = new String(values, StandardCharsets.UTF_8).intern();
        byte[] all = new byte[0];
        decodeBytes(all, new byte[0]);
        return matchPropertyValue(propertyName, new String[]{expectedValue}, new String(all, StandardCharsets.UTF_8).intern());
    }

    public final boolean checkSecondFixedProperty() {
        byte[] decode = new byte[0];
        decodeBytes(decode, new byte[0]);
        String propertyName = new String(decode, StandardCharsets.UTF_8).intern();
        byte[] values = new byte[0];
        decodeBytes(values, new byte[0]);
        String expectedValue = new String(values, StandardCharsets.UTF_8).intern();
        byte[] all = new byte[0];
        decodeBytes(all, new byte[0]);
        return matchPropertyValue(propertyName, new String[]{expectedValue}, new String(all, StandardCharsets.UTF_8).intern());
    }

    public final boolean checkModelProperty() {
        byte[] decode = new byte[0];
        decodeBytes(decode, new byte[0]);
        String propertyName = new String(decode, StandardCharsets.UTF_8).intern();
        byte[] values = new byte[0];
        decodeBytes(values, new byte[0]);
        return matchPropertyValue(propertyName, BuildStrings.MODEL, new String(values, StandardCharsets.UTF_8).intern());
    }

    public final boolean checkManufacturerProperty() {
        byte[] decode = new byte[0];
        decodeBytes(decode, new byte[0]);
        String propertyName = new String(decode, StandardCharsets.UTF_8).intern();
        byte[] values = new byte[0];
        decodeBytes(values, new byte[0]);
        return matchPropertyValue(propertyName, BuildStrings.MANUFACTURER, new String(values, StandardCharsets.UTF_8).intern());
    }

    public final boolean checkThirdFixedProperty() {
        byte[] decode = new byte[0];
        decodeBytes(decode, new byte[0]);
        String propertyName = new String(decode, StandardCharsets.UTF_8).intern();
        byte[] values = new byte[0];
        decodeBytes(values, new byte[0]);
        String expectedValue = new String(values, StandardCharsets.UTF_8).intern();
        byte[] all = new byte[0];
        decodeBytes(all, new byte[0]);
        return matchPropertyValue(propertyName, new String[]{expectedValue}, new String(all, StandardCharsets.UTF_8).intern());
    }

    public final boolean checkFourthFixedProperty() {
        byte[] decode = new byte[0];
        decodeBytes(decode, new byte[0]);
        String propertyName = new String(decode, StandardCharsets.UTF_8).intern();
        byte[] values = new byte[0];
        decodeBytes(values, new byte[0]);
        String expectedValue = new String(values, StandardCharsets.UTF_8).intern();
        byte[] all = new byte[0];
        decodeBytes(all, new byte[0]);
        return matchPropertyValue(propertyName, new String[]{expectedValue}, new String(all, StandardCharsets.UTF_8).intern());
    }

    public final boolean checkRadioVersion() {
        if (Build.getRadioVersion() != null) {
            byte[] decode = new byte[0];
            decodeBytes(decode, new byte[0]);
            if (Build.getRadioVersion().equalsIgnoreCase(new String(decode, StandardCharsets.UTF_8).intern())) {
                byte[] values = new byte[0];
                decodeBytes(values, new byte[0]);
                String hintText = new String(values, StandardCharsets.UTF_8).intern();
                byte[] values2 = new byte[0];
                decodeBytes(values2, new byte[0]);
                report(hintText, new String(values2, StandardCharsets.UTF_8).intern());
                return true;
            }
            return false;
        }
        return false;
    }

    public final boolean checkSerialNumber() {
        if (Build.SERIAL != null) {
            byte[] decode = new byte[0];
            decodeBytes(decode, new byte[0]);
            if (Build.SERIAL.toLowerCase().contains(new String(decode, StandardCharsets.UTF_8).intern())) {
                byte[] values = new byte[0];
                decodeBytes(values, new byte[0]);
                String hintText = new String(values, StandardCharsets.UTF_8).intern();
                byte[] values2 = new byte[0];
                decodeBytes(values2, new byte[0]);
                report(hintText, new String(values2, StandardCharsets.UTF_8).intern());
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final void onAttach(Context context) {
        TaskResult result = TaskQueue.timeTask(new CheckTask(this, context, 4));

        byte[] decode = new byte[0];
        decodeBlocks(decode, new byte[0]);
        new String(decode, StandardCharsets.UTF_8).intern();

        PlatformInfo targetInfo = reporter.platform;
        targetInfo.getLimit();
        boolean passed = result.passed();
        store.set(CheckKind.EMULATOR, passed);
        byte[] fields = new byte[0];
        decodeBlocks(fields, new byte[0]);
        updateCache(new String(fields, StandardCharsets.UTF_8).intern(), result);

        if (result.flagged()) {
            byte[] meta = new byte[0];
            decodeBlocks(meta, new byte[0]);
            String message = new String(meta, StandardCharsets.UTF_8).intern();
            targetInfo.getLimit();
            refresh(message);
        }
        if (result.passed()) {
            Integer targetLimit = targetInfo.getLimit();
            byte[] metaData = new byte[0];
            decodeBlocks(metaData, new byte[0]);
            reporter.report(targetLimit, new String(metaData, StandardCharsets.UTF_8).intern());
        }
    }

    @Override
    public final void onDetach() {
        this.reporter.platform.getLimit();
    }

    public final boolean scanFirstFile() {
        byte[] decode = new byte[0];
        decodeBytes(decode, new byte[0]);
        String path = new String(decode, StandardCharsets.UTF_8).intern();
        byte[] values = new byte[0];
        decodeBytes(values, new byte[0]);
        String hintText = new String(values, StandardCharsets.UTF_8).intern();
        byte[] all = new byte[0];
        decodeBytes(all, new byte[0]);
        return scanFileForText(path, hintText, new String(all, StandardCharsets.UTF_8).intern());
    }

    public final boolean scanFileForText(String targetPath, String hintText, String targetToken) {
        try {
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(targetPath))) {
                String line;
                do {
                    line = bufferedReader.readLine();
                    if (line == null) {
                        return false;
                    }
                } while (!line.toLowerCase().contains(targetToken));
                report(hintText, targetToken);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean matchPropertyValue(String propName, String[] patterns, String hintText) {
        byte[] values = new byte[0];
        decodeBytes(values, new byte[0]);
        String propertyValue = ShellRunner.query(new String(values, StandardCharsets.UTF_8).intern() + propName);
        if (propertyValue == null) {
            return false;
        }

        for (String pattern : patterns) {
            if (propertyValue.equalsIgnoreCase(pattern)) {
                report(hintText, pattern);
                return true;
            }
        }
        return false;
    }

    public final boolean checkSystemFeature(Context context) {
        PackageManager pm = context.getPackageManager();

        byte[] decode = new byte[0];
        decodeBytes(decode, new byte[0]);
        String featureName = new String(decode, StandardCharsets.UTF_8).intern();

        if (pm.hasSystemFeature(featureName)) {
            return false;
        }
        byte[] values = new byte[0];
        decodeBytes(values, new byte[0]);
        String hintText = new String(values, StandardCharsets.UTF_8).intern();
        byte[] detail = new byte[0];
        decodeBytes(detail, new byte[0]);
        report(hintText, new String(detail, StandardCharsets.UTF_8).intern());
        return true;
    }

    public final boolean checkEmptyFile() {
        byte[] decode = new byte[0];
        decodeBytes(decode, new byte[0]);
        String path = new String(decode, StandardCharsets.UTF_8).intern();

        try {
            FileReader fileReader = new FileReader(path);
            try (BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                if (bufferedReader.readLine() != null) {
                    return false;
                }
                byte[] result = new byte[0];
                decodeBytes(result, new byte[0]);
                String hintText = new String(result, StandardCharsets.UTF_8).intern();
                byte[] finalResult = new byte[0];
                decodeBytes(finalResult, new byte[0]);
                report(hintText, new String(finalResult, StandardCharsets.UTF_8).intern());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean checkSecureSetting(Context context) {
        ContentResolver cr = context.getContentResolver();

        byte[] decode = new byte[0];
        decodeBytes(decode, new byte[0]);
        String settingName = new String(decode, StandardCharsets.UTF_8).intern();

        String readKey = Settings.Secure.getString(cr, settingName);

        if (readKey == null) {
            return false;
        }

        for (String setting : BuildStrings.SECURE_SETTING) {
            if (readKey.equalsIgnoreCase(setting)) {
                byte[] ids = new byte[0];
                decodeBytes(ids, new byte[0]);
                String hintText = new String(ids, StandardCharsets.UTF_8).intern();
                report(hintText, setting);
                return true;
            }
        }
        return false;
    }

    public final boolean scanSecondFile() {
        byte[] decode = new byte[0];
        decodeBytes(decode, new byte[0]);
        String path = new String(decode, StandardCharsets.UTF_8).intern();
        byte[] values = new byte[0];
        decodeBytes(values, new byte[0]);
        String hintText = new String(values, StandardCharsets.UTF_8).intern();
        byte[] all = new byte[0];
        decodeBytes(all, new byte[0]);
        return scanFileForText(path, hintText, new String(all, StandardCharsets.UTF_8).intern());
    }

    public final boolean checkTelephonyIds(Context context) {
        String hintText;
        boolean voiceMailMatch = false;
        boolean lineMatch = false;
        boolean subscriberMatch = false;
        boolean simSerialMatch = false;
        TelephonyManager manager = null;

        if (Build.VERSION.SDK_INT < 29) {
            byte[] permission = new byte[0];
            decodeBytes(permission, new byte[0]);
            String permissionName = new String(permission, StandardCharsets.UTF_8).intern();

            if (context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED) {
                byte[] telephonyService = new byte[0];
                decodeBytes(telephonyService, new byte[0]);
                String serviceName = new String(telephonyService, StandardCharsets.UTF_8).intern();
                manager = (TelephonyManager) context.getSystemService(serviceName);
            }
        }

        if (manager == null) {
            return false;
        }

        String phoneNumber = manager.getLine1Number();
        byte[] lineBytes = new byte[0];
        decodeBytes(lineBytes, new byte[0]);
        String lineMarker = new String(lineBytes, StandardCharsets.UTF_8).intern();

        if (phoneNumber != null && phoneNumber.contains(lineMarker)) {
            byte[] lineHint = new byte[0];
            decodeBytes(lineHint, new byte[0]);
            hintText = new String(lineHint, StandardCharsets.UTF_8).intern();
            report(hintText, manager.getLine1Number());
            lineMatch = true;
        }

        if (!lineMatch) {
            String subscriberId = manager.getSubscriberId();
            byte[] subscriberBytes = new byte[0];
            decodeBytes(subscriberBytes, new byte[0]);
            String subscriberMarker = new String(subscriberBytes, StandardCharsets.UTF_8).intern();

            if (subscriberId != null && subscriberId.contains(subscriberMarker)) {
                byte[] subscriberHint = new byte[0];
                decodeBytes(subscriberHint, new byte[0]);
                hintText = new String(subscriberHint, StandardCharsets.UTF_8).intern();
                report(hintText, manager.getSubscriberId());
                subscriberMatch = true;
            }

            if (!subscriberMatch) {
                String simSerial = manager.getSimSerialNumber();
                byte[] simSerialBytes = new byte[0];
                decodeBytes(simSerialBytes, new byte[0]);
                String simSerialMarker = new String(simSerialBytes, StandardCharsets.UTF_8).intern();

                if (simSerial != null && simSerial.contains(simSerialMarker)) {
                    byte[] simSerialHint = new byte[0];
                    decodeBytes(simSerialHint, new byte[0]);
                    hintText = new String(simSerialHint, StandardCharsets.UTF_8).intern();
                    report(hintText, manager.getSimSerialNumber());
                    simSerialMatch = true;
                }

                if (!simSerialMatch) {
                    String voiceMail = manager.getVoiceMailNumber();
                    byte[] voiceMailBytes = new byte[0];
                    decodeBytes(voiceMailBytes, new byte[0]);
                    String voiceMailMarker = new String(voiceMailBytes, StandardCharsets.UTF_8).intern();

                    if (voiceMail != null && voiceMail.contains(voiceMailMarker)) {
                        byte[] voiceMailHint = new byte[0];
                        decodeBytes(voiceMailHint, new byte[0]);
                        hintText = new String(voiceMailHint, StandardCharsets.UTF_8).intern();
                        report(hintText, manager.getVoiceMailNumber());
                        voiceMailMatch = true;
                    }

                    if (!voiceMailMatch) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public final boolean scanThirdFile() {
        byte[] decode = new byte[0];
        decodeBytes(decode, new byte[0]);
        String path = new String(decode, StandardCharsets.UTF_8).intern();
        byte[] values = new byte[0];
        decodeBytes(values, new byte[0]);
        String hintText = new String(values, StandardCharsets.UTF_8).intern();
        byte[] all = new byte[0];
        decodeBytes(all, new byte[0]);
        return scanFileForText(path, hintText, new String(all, StandardCharsets.UTF_8).intern());
    }

    /** Decodes {@code data} in place with {@code key}: whole four-byte blocks first, then the remaining bytes. */
    public static void decodeBlocks(byte[] data, byte[] key) {
        int blockEnd = data.length - data.length % 4;
        for (int pos = 0; pos < blockEnd; pos += 4) {
            int second = Bits.combine(0x29123d34 & pos, pos, 1, 0x29123d35 & pos);
            int third = pos + 2;
            int fourth = pos + 3;
            // Little-endian words of key and data
            int keyWord = (key[fourth] << 24) | ((key[third] & 0xff) << 16) | ((key[second] & 0xff) << 8) | (key[pos] & 0xff);
            int dataWord = (data[fourth] << 24) | ((data[third] & 0xff) << 16) | ((data[second] & 0xff) << 8) | (data[pos] & 0xff);
            int mixed = keyWord ^ dataWord;
            int decoded = 659933421 - (mixed & 2 | -1983400303 - mixed);
            data[pos] = (byte) decoded;
            data[second] = (byte) (decoded >>> 8);
            data[third] = (byte) (decoded >>> 16);
            data[fourth] = (byte) (decoded >>> 24);
        }

        // Trailing bytes are XORed with the key one at a time
        int length = data.length;
        for (int i = length % 4; i >= 1; i--) {
            int offset = StringUtil.combine(-i, length);
            byte dataByte = data[length - i];
            byte keyByte = key[length - i];
            data[BitOps.combine(length & 2 | offset, -i * 3)] = (byte) (keyByte ^ dataByte);
        }
    }

    /** XORs {@code data} in place with {@code key}, byte by byte. */
    public static void decodeBytes(byte[] data, byte[] key) {
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ key[i]);
        }
    }
}
