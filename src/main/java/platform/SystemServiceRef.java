/*
 * Pairs a system service object with an int kind, both fixed at construction.
 */
package platform;

public final class SystemServiceRef {
    public final Object service;
    public final int kind;

    public SystemServiceRef(Object service, int kind) {
        this.service = service;
        this.kind = kind;
    }
}
