/*
 * Holds an app's descriptive strings in public, mutable fields; decode takes a data array and a
 * key array and changes neither.
 */
package app.detect;

public final class AppInfo {
    public String name;
    public String packageName;
    public String version;
    public String path;
    public String installer;
    public String vendor;
    public String label;
    public String hash;
    public String summary;

    /** Leaves the bytes as they are. */
    public static void decode(byte[] data, byte[] key) {
    }
}
