package com.evlavex.compras;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

import results.MethodResult;

/** The Dart side's end of one call in the tests: what the app answered. */
final class Reply implements MethodResult {
    boolean answered;
    Object value;
    String errorCode;
    boolean notImplemented;

    static MainActivity start() throws Exception {
        // FileProvider keeps its roots in a static that would outlive the previous test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Calls method on channel with arguments given as key, value, key, value... */
    static Reply call(MainActivity activity, String channel, String method, Object... arguments) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < arguments.length; i += 2) {
            map.put((String) arguments[i], arguments[i + 1]);
        }
        Reply reply = new Reply();
        activity.invokeMethod(channel, method, map, reply);
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** Waits for the answer that a worker thread posts to the main thread. */
    Reply await() throws InterruptedException {
        for (int i = 0; i < 1000 && !this.answered; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return this;
    }

    @Override
    public void success(Object result) {
        this.answered = true;
        this.value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        this.answered = true;
        this.errorCode = errorCode;
    }

    @Override
    public void notImplemented() {
        this.answered = true;
        this.notImplemented = true;
    }
}
