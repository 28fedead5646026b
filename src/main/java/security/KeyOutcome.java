/*
 * Two final flags, corrupted and fresh, describing one key result.
 */
package security;

public final class KeyOutcome {
    public final boolean corrupted;
    public final boolean fresh;

    public KeyOutcome(boolean corrupted, boolean fresh) {
        this.corrupted = corrupted;
        this.fresh = fresh;
    }
}
