/*
 * A key with any value, printed as key=value; a null value prints as the text null.
 */
package app.detect;

public final class Finding {
    public final String key;
    public final Object value;

    public Finding(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
