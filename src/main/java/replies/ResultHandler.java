/*
 * Takes one reply object of any type.
 */
package replies;

public interface ResultHandler {
    void handleResult(Object reply);
}
