/*
 * Stand-in for the Flutter engine's key-event callback (the engine is not served here): told
 * whether the Dart side handled a key event.
 */
package handlers;

public interface ReplyCallback {
    void onReply(boolean handled);
}
