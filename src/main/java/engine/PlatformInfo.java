/*
 * Holds an Integer limit, possibly null, that getLimit returns unchanged.
 */
package engine;

public final class PlatformInfo {
    private final Integer limit;

    public PlatformInfo(Integer limit) {
        this.limit = limit;
    }

    public Integer getLimit() {
        return limit;
    }
}
