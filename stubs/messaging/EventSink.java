/*
 * Stand-in for the Flutter engine's event sink (the engine is not served here): sends an event to
 * the Dart side's listener of an event channel.
 */
package messaging;

public interface EventSink {
    void success(Object event);
}
