/*
 * Stand-in for the Flutter engine's method-call result (the engine is not served here): how a
 * handler answers one call from the Dart side, once.
 */
package results;

public interface MethodResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
