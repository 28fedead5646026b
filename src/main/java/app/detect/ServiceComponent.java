/*
 * Lifecycle hooks a component may override; both default to doing nothing.
 */
package app.detect;

import android.content.Context;

public interface ServiceComponent {
    default void onAttach(Context context) {
    }

    default void onDetach() {
    }
}
