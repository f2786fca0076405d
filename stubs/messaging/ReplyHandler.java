/*
 * Stand-in for the Flutter engine's reply handler (the engine is not served here): takes the Dart
 * side's decoded reply to a key event.
 */
package messaging;

public interface ReplyHandler {
    void handleKeyEventReply(Object reply);
}
