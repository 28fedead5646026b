/*
 * Told whether a key event was handled.
 */
package keyevents;

public interface KeyEventCallback {
    void onKeyEventHandled(boolean handled);
}
