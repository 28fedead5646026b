/*
 * An interface that declares no methods.
 */
package listener;

public interface CheckCallback {
}
