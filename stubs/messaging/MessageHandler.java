/*
 * Stand-in for the Flutter engine's method-call handler (the engine is not served here): what an
 * app registers on a named channel to answer the Dart side's calls.
 */
package messaging;

import calls.MethodCall;

import results.MethodResult;

public interface MessageHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
