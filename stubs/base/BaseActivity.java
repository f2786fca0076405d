/*
 * Stand-in for the Flutter engine's activity (the engine is not served here). It shows a plain
 * view where the Flutter view would be, keeps the handlers that the app registers on named
 * channels, and lets the Dart side (the README's example, the tests) call a method on a channel,
 * listen to an event channel and answer key events. No Dart runs and nothing is rendered.
 */
package base;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import app.platform.ChannelHandler;
import app.platform.PlatformCompat;

import calls.MethodCall;

import handlers.ReplyCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import messaging.EventSink;
import messaging.MessageHandler;

import results.MethodResult;

import views.AccessibleView;

public abstract class BaseActivity extends Activity {
    /** What the app registers on an event channel: the Dart side starts and stops listening. */
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    private final Map<String, MessageHandler> methodHandlers = new HashMap<>();
    private final Map<String, StreamHandler> streamHandlers = new HashMap<>();
    public AccessibleView flutterView;
    /** The Dart side's reply to a key event, such as {"handled": true}; null sends no reply. */
    public Function<KeyEvent, Object> dartKeyEventReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.flutterView = new AccessibleView(this);
        PlatformCompat.makeImportantForAutofill(this.flutterView);
        this.setContentView(this.flutterView);
        this.configureChannels();
    }

    /** Called once the engine has started: the app registers its channel handlers here. */
    protected abstract void configureChannels();

    public final void setMethodCallHandler(String channel, MessageHandler handler) {
        this.methodHandlers.put(channel, handler);
    }

    public final void setStreamHandler(String channel, StreamHandler handler) {
        this.streamHandlers.put(channel, handler);
    }

    /** The Dart side calls a method; a channel with no handler answers that it is not implemented. */
    public final void invokeMethod(String channel, String method, Object arguments, MethodResult result) {
        MessageHandler handler = this.methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    /** The Dart side listens to an event channel. */
    public final void listen(String channel, EventSink events) {
        this.streamHandlers.get(channel).onListen(null, events);
    }

    /** The Dart side stops listening to an event channel. */
    public final void cancel(String channel) {
        this.streamHandlers.get(channel).onCancel(null);
    }

    /** Each key event goes to the Dart side first; one that it does not handle goes on as usual. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Object reply = this.dartKeyEventReply == null ? null : this.dartKeyEventReply.apply(event);
        boolean[] handled = new boolean[1];
        ReplyCallback callback = h -> handled[0] = h;
        new ChannelHandler(new ChannelHandler(callback)).handleKeyEventReply(reply);
        return handled[0] || super.dispatchKeyEvent(event);
    }
}
