/*
 * A marker interface that declares no methods.
 */
package pipeline;

public interface Output {
}
