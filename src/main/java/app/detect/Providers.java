/*
 * wrap returns the very Supplier it is given, unchanged.
 */
package app.detect;

import java.util.function.Supplier;

public final class Providers {
    private Providers() {
    }

    public static <T> Supplier<T> wrap(Supplier<T> provider) {
        return provider;
    }
}
