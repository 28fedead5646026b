/*
 * Passes 1, the message and the cause up to CodedIntegrityException.
 */
package app.detect;

public final class HashException extends CodedIntegrityException {
    public HashException(String message, Exception cause) {
        super(1, message, cause);
    }
}
