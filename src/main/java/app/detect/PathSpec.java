/*
 * A plain holder with public, mutable fields; BuildStrings.properties lists these.
 */
package app.detect;

/** A system property and the values that mark it; no values means any non-empty value marks it. */
public final class PathSpec {
    public String key;
    public String[] values;
}
