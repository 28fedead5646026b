/*
 * Builds the JSON report for a device-integrity snapshot. toJson reads the fields of a
 * DeviceIntegrity instance, maps lock-screen security and an authenticator status to text values,
 * and places top-level entries plus a nested object of detection signals into a JSONObject. Every
 * JSON key comes from running decode over a byte array with a key and interning the UTF-8 result,
 * while the mapped values go through DeviceIntegrity.decode instead. The class initializer runs
 * the same decode-and-intern step fourteen times when the class is loaded and keeps none of the
 * strings. decode rewrites its data array in place, so it must run before the bytes are turned
 * into text.
 */
package app.detect;

import android.app.KeyguardManager;

import arith.ArithOps;
import biometric.AuthenticatorCheck;
import platform.SystemServiceRef;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoJson {
    static {
        // Each of the fourteen steps in this block decodes a byte array in place and interns the
        // resulting string, then drops the reference.
        byte[] text = {};
        decode(text, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        new String(text, charset).intern();
        byte[] text1 = {};
        decode(text1, new byte[]{});
        new String(text1, charset).intern();
        byte[] text2 = {};
        decode(text2, new byte[]{});
        new String(text2, charset).intern();
        byte[] text3 = {};
        decode(text3, new byte[]{});
        new String(text3, charset).intern();
        byte[] text4 = {};
        decode(text4, new byte[]{});
        new String(text4, charset).intern();
        byte[] text5 = {};
        decode(text5, new byte[]{});
        new String(text5, charset).intern();
        byte[] text6 = {};
        decode(text6, new byte[]{});
        new String(text6, charset).intern();
        byte[] text7 = {};
        decode(text7, new byte[]{});
        new String(text7, charset).intern();
        byte[] text8 = {};
        decode(text8, new byte[]{});
        new String(text8, charset).intern();
        byte[] text9 = {};
        decode(text9, new byte[]{});
        new String(text9, charset).intern();
        byte[] text10 = {};
        decode(text10, new byte[]{});
        new String(text10, charset).intern();
        byte[] text11 = {};
        decode(text11, new byte[]{});
        new String(text11, charset).intern();
        byte[] text12 = {};
        decode(text12, new byte[]{});
        new String(text12, charset).intern();
        byte[] text13 = {};
        decode(text13, new byte[]{});
        new String(text13, charset).intern();
    }

    /**
     * Returns a new object on each call. integrity and its checkStates field are dereferenced
     * without checks, so neither may be null, and JSONException can only come from the put calls.
     */
    public static JSONObject toJson(DeviceIntegrity integrity) throws JSONException {
        JSONObject root = new JSONObject();
        byte[] secureKey = {};
        decode(secureKey, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        String secureName = new String(secureKey, charset).intern();
        // The lock-screen entry has three outcomes: no KeyguardManager reference, a device
        // reported as not secure, or a secure device. Each branch decodes its own value, and the
        // entry is written in every case. The cast expects the wrapped service to be a
        // KeyguardManager, which is how ServiceHub creates it.
        SystemServiceRef keyguard = integrity.keyguard;
        String secureValue;
        if (keyguard == null) {
            byte[] text = {};
            DeviceIntegrity.decode(text, new byte[]{});
            secureValue = new String(text, charset).intern();
        } else if (!((KeyguardManager) keyguard.service).isDeviceSecure()) {
            byte[] text = {};
            DeviceIntegrity.decode(text, new byte[]{});
            secureValue = new String(text, charset).intern();
        } else {
            byte[] text = {};
            DeviceIntegrity.decode(text, new byte[]{});
            secureValue = new String(text, charset).intern();
        }
        root.put(secureName, secureValue);

        // level stays null when there is no attestation checker or when status() throws
        // SecurityException. In both cases the level key is left out of the JSON, not written as
        // null.
        String level = null;
        AuthenticatorCheck attestation = integrity.attestation;
        if (attestation != null) {
            try {
                // Each of these selects its own decoded value: status 0, the pair 1 and 12 (which
                // share one branch), status 11, and every other status.
                switch (attestation.status()) {
                    case 0: {
                        byte[] text = {};
                        DeviceIntegrity.decode(text, new byte[]{});
                        level = new String(text, charset).intern();
                        break;
                    }
                    case 1:
                    case 12: {
                        byte[] text = {};
                        DeviceIntegrity.decode(text, new byte[]{});
                        level = new String(text, charset).intern();
                        break;
                    }
                    case 11: {
                        byte[] text = {};
                        DeviceIntegrity.decode(text, new byte[]{});
                        level = new String(text, charset).intern();
                        break;
                    }
                    default: {
                        byte[] text = {};
                        DeviceIntegrity.decode(text, new byte[]{});
                        level = new String(text, charset).intern();
                        break;
                    }
                }
            } catch (SecurityException ignored) {
                level = null;
            }
        }
        if (level != null) {
            byte[] levelKey = {};
            decode(levelKey, new byte[]{});
            root.put(new String(levelKey, charset).intern(), level);
        }

        byte[] probeKey = {};
        decode(probeKey, new byte[]{});
        // The collected check states are stored as their toString text, so consumers receive one
        // string, not a nested JSON structure.
        root.put(new String(probeKey, charset).intern(), integrity.checkStates.collect().toString());

        byte[] developerKey = {};
        decode(developerKey, new byte[]{});
        // Developer-options state is written through String.valueOf, while the next two entries
        // put the raw field values, so the JSON types of these entries can differ.
        root.put(new String(developerKey, charset).intern(), String.valueOf(integrity.developerOptionsEnabled));
        byte[] playServicesKey = {};
        decode(playServicesKey, new byte[]{});
        root.put(new String(playServicesKey, charset).intern(), integrity.playServicesAvailable);
        byte[] superuserKey = {};
        decode(superuserKey, new byte[]{});
        root.put(new String(superuserKey, charset).intern(), integrity.superuserAppInstalled);

        // The six detection signals go into their own object, which is attached to root under a
        // separate key once all six have been put.
        JSONObject signals = new JSONObject();
        byte[] pathKey = {};
        decode(pathKey, new byte[]{});
        signals.put(new String(pathKey, charset).intern(), integrity.suspiciousPath);
        byte[] packageKey = {};
        decode(packageKey, new byte[]{});
        signals.put(new String(packageKey, charset).intern(), integrity.suspiciousPackage);
        byte[] binaryKey = {};
        decode(binaryKey, new byte[]{});
        signals.put(new String(binaryKey, charset).intern(), integrity.suspiciousBinary);
        byte[] procKey = {};
        decode(procKey, new byte[]{});
        signals.put(new String(procKey, charset).intern(), integrity.procFileLine);
        byte[] emulatorKey = {};
        decode(emulatorKey, new byte[]{});
        signals.put(new String(emulatorKey, charset).intern(), integrity.emulatorFlag);
        byte[] debuggerKey = {};
        decode(debuggerKey, new byte[]{});
        signals.put(new String(debuggerKey, charset).intern(), integrity.debuggerFlag);

        byte[] signalsKey = {};
        decode(signalsKey, new byte[]{});
        root.put(new String(signalsKey, charset).intern(), signals);

        // The security-patch entry is optional: a null field omits the key, while the signal
        // entries above are passed to put without any check.
        String securityPatch = integrity.securityPatch;
        if (securityPatch != null) {
            byte[] patchKey = {};
            decode(patchKey, new byte[]{});
            root.put(new String(patchKey, charset).intern(), securityPatch);
        }

        return root;
    }

    /**
     * Decodes {@code data} in place, four bytes at a time and then the remaining tail, using {@code key}.
     */
    public static void decode(byte[] data, byte[] key) {
        // target and keyBytes stay null until the setup state binds them to data and key. offset
        // walks the full four-byte groups, and tail and remaining count the leftover bytes after
        // the last full group.
        byte[] source = data;
        byte[] keyBytes = null;
        int tail = 0;
        int offset = 0;
        int remaining = 0;
        // Each loop pass derives a switch selector from state through the bit mixing below. A
        // handler then sets the next state and continues, and the single return handler ends the
        // method.
        int state = 1516727821;
        byte[] target = null;
        while (true) {
            int spread = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int high = state >>> 8;
            int merged = ArithOps.mix4(0x26cc2060 & ~spread & high, high, spread, (spread | 0x26cc2060) & high);
            int folded = (merged ^ 0x264c5215) + (merged & 0x264c5215) * 2;
            int flag = 1;
            state = -365117735;
            switch (~folded + (folded | 1) * 2 ^ 0x3962f1ef) {
                case -1896910703:
                    {
                        // Writes into the key array at index length minus tail, combining two key
                        // bytes, so the caller's key array is modified as well as the data. (a ^
                        // b) + 2(a & b) equals a + b, so with length 10 and tail 2 the index is 8.
                        int length = target.length;
                        int negTail = 0 - tail;
                        int index = (length ^ negTail) + (length & negTail) * 2;
                        byte current = keyBytes[index];
                        int length1 = target.length;
                        int posTail = 0 - negTail;
                        int lengthOr = posTail | length1;
                        byte other = keyBytes[BitOps.mix3(posTail, lengthOr, length1 ^ posTail ^ lengthOr)];
                        keyBytes[index] = (byte) ((byte) ((byte) 2 * (byte) (other | current)) - (byte) (other ^ current));
                        state = -746753280;
                        continue;
                    }
                case -1725904394:
                    {
                        // remaining is the number of bytes past the last full group, for example 2
                        // for a 10-byte array. The comparison idiom yields 1 exactly when left is
                        // less than right, which here means remaining is 0.
                        remaining = target.length % 4;
                        long left = remaining;
                        long right = 1;
                        if (((left < right ? -1 : left == right ? 0 : 1) >>> 31 & 1) != 0) {
                            state = -458924450;
                            continue;
                        }
                        break;
                    }
                case -1399959314:
                    {
                        // Key bytes and data bytes are read at the same indices, so the key must
                        // be at least as long as the data, or these reads throw
                        // ArrayIndexOutOfBoundsException.
                        int index3 = ArithOps.mix4(0xb82b9fa4 & offset, offset, 3, 0xb82b9fa7 & offset);
                        byte keyTop = (byte) keyBytes[index3];
                        int keyTopWord = (keyTop & 0x1000000) * (keyTop | 0x1000000) + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                        int offsetMinusOne = offset - 1;
                        // For offset 4, offsetMinusOne is 3 and offset | 0xfffffffd is -3, giving
                        // index2 = 6. The same pattern with 0xfffffffe gives index1 = 5.
                        int index2 = offsetMinusOne - (offset | 0xfffffffd);
                        int keyByte2 = keyBytes[index2] & 0xff;
                        // Since a byte masked with 0xff never has bit 16 or bit 8 set, these
                        // products shift byte2 left by 16 and byte1 left by 8. The top byte is
                        // shifted by 24, keeping its sign.
                        int keyPart2 = keyByte2 * (~keyByte2 & 0x10000);
                        int keyHigh = ArithOps.mix3(keyPart2, keyTopWord, -1 - keyPart2 | -1 - keyTopWord);
                        int index1 = offsetMinusOne - (offset | 0xfffffffe);
                        int keyByte1 = keyBytes[index1] & 0xff;
                        int keyPart1 = keyByte1 * (~keyByte1 & 0x100);
                        int keyUpper = keyPart1 - 1 - (~keyHigh | keyPart1);
                        int keyByte0 = keyBytes[offset] & 0xff;
                        int keyWord = ArithOps.mix3(keyUpper, keyByte0, -1 - keyUpper | -1 - keyByte0);
                        byte dataTop = (byte) target[index3];
                        int dataTopWord = (0x1000000 & dataTop) * (dataTop | 0x1000000) + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                        int dataByte2 = target[index2] & 0xff;
                        int dataHigh = (dataByte2 * (~dataByte2 & 0x10000) & ~dataTopWord) + dataTopWord;
                        int dataByte1 = target[index1] & 0xff;
                        int dataPart1 = dataByte1 * (~dataByte1 & 0x100);
                        int dataUpper = ~((~dataPart1 | 0x3652d953 | dataHigh) - (dataPart1 & 0x3652d953 | dataHigh));
                        int dataByte0 = target[offset] & 0xff;
                        int dataWord = ~((~dataUpper | 0x557285b4 | dataByte0) - (dataUpper & 0x557285b4 | dataByte0));
                        // A comparison with NaN is never less and never equal, so the shift amount
                        // is 0 and keyShifted equals keyWord.
                        double keyWordValue = keyWord;
                        int keyShifted = keyWord << ((keyWordValue < Double.NaN ? -1 : keyWordValue == Double.NaN ? 0 : 1) >>> 31);
                        int keyMasked = -1254002618 - (keyShifted & 2 | -1672003491 - keyShifted);
                        // a + b - 2(a & b) equals a XOR b, so each data group is XORed with a
                        // value derived from the key word. The result is then stored back with its
                        // low byte at offset.
                        int word = keyMasked + dataWord - (keyMasked & dataWord) * 2;
                        target[offset] = (byte) word;
                        target[index1] = (byte) (word >>> 8);
                        target[index2] = (byte) (word >>> 16);
                        target[index3] = (byte) (word >>> 24);
                        // (a ^ 4) + 2(a & 4) equals a + 4, which advances to the next group.
                        offset = (offset ^ 4) + (offset & 4) * 2;
                        int length = target.length;
                        int negRemainder = 0 - target.length % 4;
                        long left = offset;
                        long right = IntOps.mix2(length & 2 | BitOps.mix2(negRemainder, length), negRemainder * 3);
                        // more is 1 while offset is below the computed bound. Otherwise the next
                        // state is the same one the setup state picks when there is no full group.
                        int more = (left < right ? -1 : left == right ? 0 : 1) >>> 31 & 1;
                        state = more != 0 ? -1605440657 : -365117735;
                        if (more != 0) {
                            continue;
                        }
                        state = -169475207;
                        continue;
                    }
                case -1135475043:
                    return;
                case 180635757:
                    {
                        // The group pass is entered only when length minus length % 4 is positive,
                        // because (length ^ ~neg) + 2(length | neg) + 1 equals length + neg. For
                        // length 3 this is 0, so flag drops to 0 and the group pass is skipped;
                        // for length 10 it is 8.
                        int length = data.length;
                        int negRemainder = 0 - data.length % 4;
                        if ((length ^ ~negRemainder) + (length | negRemainder) * 2 + 1 <= 0) {
                            flag = 0;
                        }
                        state = flag != 0 ? -1605440657 : -365117735;
                        if (flag == 0) {
                            state = -169475207;
                        }
                        // The later handlers read target and keyBytes, which are null until this
                        // state binds them. offset starts again at 0.
                        keyBytes = key;
                        target = source;
                        offset = 0;
                        continue;
                    }
                case 511524454:
                    {
                        // Tail step: the byte at index length minus tail is XORed with the key
                        // byte at the same index, because (k - d) + 2(~k & d) equals k ^ d. With
                        // length 10 and tail 2 this is index 8. tail * 3 + ~tail * 2 + 1 then sets
                        // remaining to tail - 1.
                        int length = target.length;
                        int negTail = 0 - tail;
                        int posTail = 0 - negTail;
                        int length1 = target.length;
                        byte dataByte = target[(length1 | negTail) * 2 - (length1 ^ negTail)];
                        int length2 = target.length;
                        byte keyByte = keyBytes[(negTail ^ length2) + (length2 & negTail) * 2];
                        target[(length ^ posTail) - (~length & posTail) * 2] = (byte) ((byte) ((byte) keyByte - (byte) dataByte)
                                + (byte) ((byte) 2 * (byte) (~keyByte & dataByte)));
                        remaining = tail * 3 + ~tail * 2 + 1;
                        long left = tail;
                        long right = 2;
                        // The branch depends on whether tail was below 2, which means this was the
                        // last leftover byte.
                        if (((left < right ? -1 : left == right ? 0 : 1) >>> 31 & 1) != 0) {
                            state = -458924450;
                            continue;
                        }
                        state = -365117735;
                        continue;
                    }
                case 961838909:
                    {
                        // Copies remaining into tail. The NaN comparison always gives 1, so flag
                        // stays 1 and the next state is -746753280, but the key read still throws
                        // if its index is outside the key.
                        int length = target.length;
                        int negRemaining = 0 - remaining;
                        double keyValue = (byte) keyBytes[(length | negRemaining) - (0x9dab291 & ~negRemaining & length) + ((negRemaining | 0x9dab291) & length)];
                        if ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        if (flag == 0) {
                            state = 1093626513;
                        }
                        if (flag != 0) {
                            state = -746753280;
                        }
                        tail = remaining;
                        continue;
                    }
                default:
                    break;
            }
            // Handlers that break instead of continuing, and selectors with no handler, reset
            // state here to the same value set before the switch.
            state = -365117735;
        }
    }
}
