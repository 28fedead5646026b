package app.detect;

/** A system property and the values that mark it; no values means any non-empty value marks it. */
public final class PathSpec {
    public final String key;
    public final String[] values;

    public PathSpec(String key, String[] values) {
        this.key = key;
        this.values = values;
    }
}
