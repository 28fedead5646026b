/*
 * Groups the string lists and property specs that the emulator and setting checks compare the
 * device with, each as a public static array that starts empty.
 */
package app.detect;

/** The emulator markers the checks compare the device with; their values are hidden and none are held here. */
public final class BuildStrings {
    public static final String[] products = {};
    public static final String[] manufacturers = {};
    public static final String[] brands = {};
    public static final String[] devices = {};
    public static final String[] models = {};
    public static final String[] hardware = {};
    public static final String[] fingerprints = {};
    public static final String[] directories = {};
    public static final String[] DEVICE = {};
    public static final String[] MODEL = {};
    public static final String[] MANUFACTURER = {};
    public static final String[] SECURE_SETTING = {};
    /**
     * Each PathSpec pairs a system property key with the values that mark it, so one entry can
     * describe several accepted values.
     */
    public static final PathSpec[] properties = {};

    private BuildStrings() {
    }
}
