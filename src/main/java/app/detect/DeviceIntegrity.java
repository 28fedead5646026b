/*
 * Takes a one-time snapshot of device state into final fields when constructed. Permission checks
 * decide whether an AttestationClient is built. The keyguard service, a global setting, Play
 * services status, a package lookup, the security patch level, three ShellRunner queries, the
 * first line of a file and two reflective static calls are then read in that order. Every string
 * used comes from a byte array passed through decode and then interned. Lookups that fail become
 * fallback strings or false, so a missing file, package or property does not abort construction.
 */
package app.detect;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import arith.ArithOps;
import attestation.AttestationClient;
import checkstate.CheckStates;
import platform.SystemServiceRef;
import options.AttestationOptions;
import playservices.ServicesAvailability;
import playservices.ServicesVersion;

/**
 * Immutable after construction; every field is assigned once in the constructor.
 */
public final class DeviceIntegrity {

	/**
	 * This and the next two fields hold lookupValue results: the query output, or the fallback
	 * string when the query is empty, null or throws.
	 */
	public final String suspiciousPath;
	public final String suspiciousPackage;

	public final String suspiciousBinary;

	/**
	 * Holds one of several status strings picked from the file's first line, not the line text
	 * itself.
	 */
	public final String procFileLine;

	/**
	 * True only when the setting reads exactly 1; an absent setting defaults to 0.
	 */
	public final boolean developerOptionsEnabled;
	public final String securityPatch;
	public final boolean superuserAppInstalled;

	public final CheckStates checkStates;

	/**
	 * Null when neither permission check succeeded.
	 */
	public final AttestationClient attestation;
	/**
	 * Null when the context returns no KeyguardManager.
	 */
	public final SystemServiceRef keyguard;

	/**
	 * True only when the availability check returns 0.
	 */
	public final boolean playServicesAvailable;

	/**
	 * This and debuggerFlag hold "true" or "false" from the reflective call, or the fallback
	 * string when that call fails.
	 */
	public final String emulatorFlag;
	public final String debuggerFlag;

	/**
	 * The declared checked exceptions are not caught here, so they reach the caller and no
	 * instance is produced.
	 */
	public DeviceIntegrity(Context context) throws NoSuchAlgorithmException,
			IOException, KeyStoreException, CertificateException,
			NoSuchProviderException, UnrecoverableKeyException,
			InvalidAlgorithmParameterException {
		// On P and later the first permission is tried, otherwise only the second one
		boolean permitted = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			byte[] encodedPermission = {};
			decode(encodedPermission, new byte[]{});
			permitted = context.checkSelfPermission(new String(encodedPermission,
					StandardCharsets.UTF_8).intern()) == PackageManager.PERMISSION_GRANTED;
		}
		// Reached before P, or on P and later when the first permission was denied.
		if (!permitted) {
			byte[] encodedPermission = {};
			decode(encodedPermission, new byte[]{});
			permitted = context.checkSelfPermission(new String(encodedPermission,
					StandardCharsets.UTF_8).intern()) == PackageManager.PERMISSION_GRANTED;
		}
		AttestationClient attestationClient = null;
		// The client receives the application context rather than the context passed in.
		if (permitted) {
			AttestationOptions options = new AttestationOptions();
			options.context = context.getApplicationContext();
			attestationClient = new AttestationClient(options);
		}
		this.attestation = attestationClient;

		KeyguardManager keyguardManager = context
				.getSystemService(KeyguardManager.class);
		this.keyguard = keyguardManager != null ? new SystemServiceRef(
				keyguardManager, 11) : null;

		this.checkStates = new CheckStates(context, 11);

		ContentResolver contentResolver = context.getContentResolver();
		byte[] encodedSetting = {};
		decode(encodedSetting, new byte[]{});
		// Settings.Global.getInt with a default returns that default instead of throwing when the
		// setting does not exist.
		this.developerOptionsEnabled = Settings.Global.getInt(
				contentResolver,
				new String(encodedSetting, StandardCharsets.UTF_8).intern(),
				0) == 1;

		this.playServicesAvailable = ServicesAvailability.INSTANCE
				.check(context, ServicesVersion.REQUIRED) == 0;

		boolean packageFound;
		try {
			PackageManager packageManager = context.getPackageManager();
			byte[] encodedPackage = {};
			decode(encodedPackage, new byte[]{});
			// An absent package ends in the NameNotFoundException branch, so either way a missing
			// package yields false.
			packageFound = packageManager
					.getPackageInfo(
							new String(encodedPackage, StandardCharsets.UTF_8).intern(),
							PackageManager.GET_META_DATA) != null;
		} catch (PackageManager.NameNotFoundException e) {
			packageFound = false;
		}
		this.superuserAppInstalled = packageFound;

		this.securityPatch = Build.VERSION.SECURITY_PATCH;

		// Each of the three names is decoded and resolved independently; a failure in one does not
		// affect the others.
		byte[] encodedFirst = {};
		decode(encodedFirst, new byte[]{});
		this.suspiciousPath = lookupValue(new String(encodedFirst, StandardCharsets.UTF_8).intern());
		byte[] encodedSecond = {};
		decode(encodedSecond, new byte[]{});
		this.suspiciousPackage = lookupValue(new String(encodedSecond, StandardCharsets.UTF_8).intern());
		byte[] encodedThird = {};
		decode(encodedThird, new byte[]{});
		this.suspiciousBinary = lookupValue(new String(encodedThird, StandardCharsets.UTF_8).intern());

		byte[] encodedPath = {};
		decode(encodedPath, new byte[]{});
		File probeFile = new File(new String(encodedPath, StandardCharsets.UTF_8).intern());
		String fileStatus;
		// try-with-resources closes the reader on both the normal and the exception path; only the
		// first line is ever read.
		try (BufferedReader reader = new BufferedReader(new FileReader(
				probeFile))) {
			String line = reader.readLine();
			String status;
			// An empty file gives readLine null and gets its own status.
			if (line == null) {
				byte[] encodedStatus = {};
				decode(encodedStatus, new byte[]{});
				status = new String(encodedStatus, StandardCharsets.UTF_8);
			} else {
				// The markers are tested in order, so a line containing both gets the first
				// marker's status.
				byte[] encodedMarker = {63};
				decode(encodedMarker, new byte[]{});
				if (line.contains(new String(encodedMarker, StandardCharsets.UTF_8).intern())) {
					byte[] encodedStatus = {};
					decode(encodedStatus, new byte[]{});
					status = new String(encodedStatus, StandardCharsets.UTF_8);
				} else {
					byte[] otherMarker = {20};
					decode(otherMarker, new byte[]{});
					if (line.contains(new String(otherMarker, StandardCharsets.UTF_8).intern())) {
						byte[] encodedStatus = {};
						decode(encodedStatus, new byte[]{});
						status = new String(encodedStatus, StandardCharsets.UTF_8);
					} else {
						byte[] encodedStatus = {};
						decode(encodedStatus, new byte[]{});
						status = new String(encodedStatus, StandardCharsets.UTF_8);
					}
				}
			}
			fileStatus = status.intern();
		} catch (IOException e) {
			byte[] encodedStatus = {};
			decode(encodedStatus, new byte[]{});
			fileStatus = new String(encodedStatus, StandardCharsets.UTF_8).intern();
		}
		this.procFileLine = fileStatus;

		byte[] encodedFirstFlag = {};
		decode(encodedFirstFlag, new byte[]{});
		this.emulatorFlag = checkStaticFlag(new String(encodedFirstFlag, StandardCharsets.UTF_8).intern());
		byte[] encodedSecondFlag = {};
		decode(encodedSecondFlag, new byte[]{});
		this.debuggerFlag = checkStaticFlag(new String(encodedSecondFlag, StandardCharsets.UTF_8).intern());
	}

	/**
	 * Returns the query result only when it is non-null and non-empty; an exception and an empty
	 * or null result both end in a fallback built the same way.
	 */
	public static String lookupValue(String propertyName) {
		try {
			String value = ShellRunner.query(propertyName);
			if (value != null && !value.isEmpty()) {
				return value;
			}
		} catch (Exception ignored) {
			byte[] encodedFallback = {};
			decode(encodedFallback, new byte[]{});
			return new String(encodedFallback, StandardCharsets.UTF_8).intern();
		}
		byte[] encodedFallback = {};
		decode(encodedFallback, new byte[]{});
		return new String(encodedFallback, StandardCharsets.UTF_8).intern();
	}

	// Transforms data in place with key; the key array may be changed as well
	public static void decode(byte[] data, byte[] key) {
		// Runs as a state machine: each pass folds state into a switch selector, and the case that
		// runs sets the next state. One case binds data and key and resets index. Another
		// transforms four bytes at a time, and the tail cases handle the last length % 4 bytes.
		// The 773710557 case returns.
		byte[] source = data;
		byte[] target = null;
		int index = 0;
		int tailIndex = 0;
		int tailCount = 0;
		int state = -1389089525;
		byte[] keyBytes = null;
		while (true) {
			int high = state >>> 8;
			int flag = 1;
			int folded = high - 1 - (~((state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000)) | high);
			int mixed = folded & 2 | -2104218099 - folded;
			state = -2024148284;
			int nextState = 1522413725;
			switch (1911905970 - mixed + (~(1643061898 - mixed) & 0xeff9c3d8) * 2) {
				case -1823706763:
					{
						// pos3, pos1 and pos2 address the other three bytes of the current
						// four-byte group; the key and data are each read as one word from those
						// positions.
						int pos3 = BitOps.shuffle(0x7ef3fee8 & index, index, 3, 0x7ef3feeb & index);
						byte keyByte3 = (byte) keyBytes[pos3];
						int notIndex = -1 - index;
						int pos1 = index + 3 + (notIndex | 0xfffffffd);
						int keyByte1 = keyBytes[pos1] & 0xff;
						int keyPart1 = keyByte1 * (~keyByte1 & 0x10000);
						int keyAcc = keyPart1 - 1
								- (~((keyByte3 & 0x1000000) * (keyByte3 | 0x1000000) + (keyByte3 & 0xfeffffff) * (~keyByte3 & 0x1000000)) | keyPart1);
						int pos2 = index + 2 + (notIndex | 0xfffffffe);
						int keyByte2 = keyBytes[pos2] & 0xff;
						int keyPart2 = keyByte2 * (~keyByte2 & 0x100);
						int keyAcc2 = ~((keyAcc | (~keyPart2 | 0x7003ce98)) - (keyPart2 & 0x7003ce98 | keyAcc));
						int keyByte0 = keyBytes[index] & 0xff;
						int keyWord = BitOps.mix(keyAcc2, keyByte0, -1 - keyAcc2 | -1 - keyByte0);
						byte dataByte3 = (byte) target[pos3];
						int dataPart3 = (dataByte3 & 0x1000000) * (dataByte3 | 0x1000000) + (0xfeffffff & dataByte3) * (~dataByte3 & 0x1000000);
						int dataByte1 = target[pos1] & 0xff;
						int dataPart1 = dataByte1 * (~dataByte1 & 0x10000);
						int dataAcc = ~((dataPart3 | (~dataPart1 | 0x6d04865b)) - (dataPart1 & 0x6d04865b | dataPart3));
						int dataByte2 = target[pos2] & 0xff;
						int dataPart2 = dataByte2 * (~dataByte2 & 0x100);
						int dataAcc2 = BitOps.shuffle(0xa2169ab9 & ~dataAcc & dataPart2, dataPart2, dataAcc, (dataAcc | 0xa2169ab9) & dataPart2);
						int dataByte0 = target[index] & 0xff;
						int dataWord = ~((~dataAcc2 | 0xcb4557bf | dataByte0) - (dataAcc2 & 0xcb4557bf | dataByte0));
						double keyWordValue = keyWord;
						// Every comparison with NaN is false, so the ternary yields 1 and the
						// shift amount 1 >>> 31 is 0, leaving keyWord unshifted.
						int shiftedKey = keyWord << ((keyWordValue < Double.NaN ? -1 : keyWordValue == Double.NaN ? 0 : 1) >>> 31);
						int word = BitOps.merge(shiftedKey, dataWord, (~dataWord | shiftedKey) * 2);
						// With index a multiple of 4, (notIndex | 0xfffffffd) and (notIndex |
						// 0xfffffffe) are both -1, so pos2 is index + 1 and pos1 is index + 2. The
						// word is therefore written back least significant byte first.
						target[index] = (byte) word;
						target[pos2] = (byte) (word >>> 8);
						target[pos1] = (byte) (word >>> 16);
						target[pos3] = (byte) (word >>> 24);
						// Equal to index + 4, because x ^ 4 is x + 4 - 2 * (x & 4); for example, 4
						// becomes 0 + 8 = 8.
						index = (index ^ 4) + (index & 4) * 2;
						int length = target.length;
						int negRemainder = 0 - target.length % 4;
						long current = index;
						long limit = ShellRunner.adjust(length & 2 | ArithOps.blend(negRemainder, length), negRemainder * 3);
						int below = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
						if (below != 0) {
							state = 1522413725;
						} else {
							state = -1993570078;
						}
						if (below != 0) {
							continue;
						}
						state = 2143844109;
						continue;
					}
				case -1116522636:
					{
						int length = target.length;
						int tail = 0 - (0 - tailIndex);
						int notTail = ~tail;
						int pos = (length & notTail) * 2 - (length ^ tail);
						byte current = keyBytes[pos];
						int length1 = target.length;
						byte other = keyBytes[(notTail & length1) - (tail & ~length1)];
						keyBytes[pos] = (byte) ((byte) (other ^ current) + (byte) ((byte) 2 * (byte) (other & current)));
						continue;
					}
				case -743683086:
					{
						int length = target.length;
						int negTail = 0 - tailCount;
						double value = (byte) keyBytes[(length | negTail) - (0x62a9adf9 & ~negTail & length)
								+ ((negTail | 0x62a9adf9) & length)];
						// The NaN comparison again yields 1, so this test is false and flag stays
						// 1.
						if ((value < Double.NaN ? -1 : value == Double.NaN ? 0 : 1) <= -1) {
							flag = 0;
						}
						if (flag == 0) {
							state = -1993570078;
						}
						if (flag == 0) {
							state = 805318515;
						}
						tailIndex = tailCount;
						continue;
					}
				case 52657964:
					{
						// Number of bytes left after the last full four-byte group; for example,
						// length 10 leaves 2.
						tailCount = target.length % 4;
						long count = tailCount;
						long one = 1;
						if (((count < one ? -1 : count == one ? 0 : 1) >>> 31 & 1) != 0) {
							state = -1993570078;
							continue;
						}
						break;
					}
				case 82963314:
					{
						int length = data.length;
						int negRemainder = 0 - data.length % 4;
						if ((length ^ ~negRemainder) + (length | negRemainder) * 2 + 1 <= 0) {
							flag = 0;
						}
						if (flag == 0) {
							nextState = -1993570078;
						}
						if (flag != 0) {
							state = nextState;
						} else {
							state = 2143844109;
						}
						// The same arrays are used from here on, so both data and key may be
						// altered in place.
						keyBytes = key;
						target = source;
						index = 0;
						continue;
					}
				case 773710557:
					return;
				case 1276874167:
					{
						int length = target.length;
						int negTail = 0 - tailIndex;
						int tail = 0 - negTail;
						int length1 = target.length;
						int combined = tail | length1;
						byte current = target[ArithOps.fold(tail, combined, length1 ^ tail ^ combined)];
						int length2 = target.length;
						byte keyByte = keyBytes[ShellRunner.adjust(ArithOps.blend(negTail, length2) | length2 & 2, negTail * 3)];
						// Updates one tail byte in place, using the key byte computed by the
						// adjust call together with the current data byte.
						target[(length & ~tail) * 2 - (length ^ tail)] = (byte) ((byte) ((byte) ((byte) 2 * (byte) (keyByte | current))
								- (byte) keyByte) - (byte) current);
						tailCount = (0xc8b636a ^ tailIndex) + (tailIndex | 0xf3749c95) * 2 - -210461547;
						long position = tailIndex;
						long two = 2;
						if (((position < two ? -1 : position == two ? 0 : 1) >>> 31 & 1) != 0) {
							state = -1993570078;
							continue;
						}
						break;
					}
				default:
					state = -1993570078;
					continue;
			}
			state = -90985124;
		}
	}

	/**
	 * Loads a class by its decoded name and invokes the named public static method with no
	 * arguments, which must return a Boolean. Any Exception or Error, such as a missing class or
	 * method or a failed cast, yields the fallback string.
	 */
	public static String checkStaticFlag(String field) {
		try {
			byte[] encodedClass = {};
			decode(encodedClass, new byte[]{});
			// A null parameter array means no parameters for getMethod, and a null receiver suits
			// a static method for invoke.
			return String.valueOf(((Boolean) Class.forName(new String(encodedClass, StandardCharsets.UTF_8).intern())
					.getMethod(field, null).invoke(null, null)).booleanValue());
		} catch (Exception |
						Error ignored) {
			byte[] encodedFallback = {};
			decode(encodedFallback, new byte[]{});
			return new String(encodedFallback, StandardCharsets.UTF_8).intern();
		}
	}

	static {
		// Runs once at class initialization; the decoded string is interned and the reference
		// discarded.
		byte[] encoded = {};
		decode(encoded, new byte[]{});
		new String(encoded, StandardCharsets.UTF_8).intern();
	}
}
