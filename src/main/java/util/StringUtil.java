/*
 * combine returns length plus four per n, e.g. n 3 and length 10 give 22.
 */
package util;

public final class StringUtil {
    private StringUtil() {
    }

    /** Leaves the bytes as they are. */
    public static void decode(byte[] data, byte[] key) {
    }

    public static int combine(int n, int length) {
        return length + 4 * n;
    }
}
