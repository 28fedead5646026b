package app.detect;

/**
 * Abstract checked exception that carries an integer code beside its message and optional cause;
 * subclasses must pass the code through either constructor.
 */
public abstract class CodedIntegrityException extends Exception {
    public final int code;

    public CodedIntegrityException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CodedIntegrityException(int code, String message, Exception cause) {
        super(message, cause);
        this.code = code;
    }
}
