// Stand-in for the Google Play services client library's version constant.
package playservices;

public final class ServicesVersion {
    /** The Google Play services version the app needs. */
    public static final int REQUIRED = 12451000;

    private ServicesVersion() {
    }
}
