/*
 * One callback that takes a call and the result object to answer it through.
 */
package channels;

import calls.MethodCall;
import results.MethodResult;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
