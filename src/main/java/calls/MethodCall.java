/*
 * argument casts without a check, so a wrong target type fails only where the value is used. Null
 * arguments or an absent key give null.
 */
package calls;

import java.util.Map;

/** A call from the Flutter side: the method's name and its arguments, a map of named values. */
public final class MethodCall {
    public final String method;
    public final Map<String, ?> arguments;

    public MethodCall(String method, Map<String, ?> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments == null ? null : (T) arguments.get(key);
    }
}
