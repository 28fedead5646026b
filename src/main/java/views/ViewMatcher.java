/*
 * Says whether a view is an instance of what the matcher accepts.
 */
package views;

import android.view.View;

public interface ViewMatcher {
    boolean isViewInstance(View view);
}
