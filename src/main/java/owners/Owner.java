/*
 * A marker interface that declares no methods.
 */
package owners;

public interface Owner {
}
