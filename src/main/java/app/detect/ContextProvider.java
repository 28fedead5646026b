/*
 * Returns the same Context given at construction on every get, so components that take a Supplier
 * share one fixed Context.
 */
package app.detect;

import android.content.Context;

import java.util.function.Supplier;

public final class ContextProvider implements Supplier<Context> {
    private final Context context;

    public ContextProvider(Context context) {
        this.context = context;
    }

    @Override
    public Context get() {
        return context;
    }
}
