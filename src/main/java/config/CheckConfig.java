/*
 * Holds four final references; the arrays are kept as passed, so later changes by the caller show
 * through here. installSource may be null, as MainActivity.CONFIG passes it.
 */
package config;

/** What the app expects of itself: its package names, signing-certificate hashes and install sources. */
public final class CheckConfig {
    public final String[] packageNames;
    public final String[] signatureHashes;
    public final String installSource;
    public final String[] allowedSources;

    public CheckConfig(String[] packageNames, String[] signatureHashes, String installSource, String[] allowedSources) {
        this.packageNames = packageNames;
        this.signatureHashes = signatureHashes;
        this.installSource = installSource;
        this.allowedSources = allowedSources;
    }
}
