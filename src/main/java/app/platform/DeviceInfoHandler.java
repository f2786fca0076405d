package app.platform;

import calls.MethodCall;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import messaging.MessageHandler;

import results.MethodResult;

/**
 * Answers {@code getDeviceInfo} with the device's Android build information.
 */
public final class DeviceInfoHandler implements MessageHandler {
    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        // Any other method name, or a null one, goes to result.notImplemented().
        if ("getDeviceInfo".equals(call.data)) {
            // sdkInt is sent as an int; the other values are the Build strings.
            result.success(MapsKt.mapOf(new Pair[] {
                new Pair("manufacturer", android.os.Build.MANUFACTURER),
                new Pair("model", android.os.Build.MODEL),
                new Pair("brand", android.os.Build.BRAND),
                new Pair("device", android.os.Build.DEVICE),
                new Pair("sdkInt", android.os.Build.VERSION.SDK_INT),
                new Pair("release", android.os.Build.VERSION.RELEASE)
            }));
        } else {
            result.notImplemented();
        }
    }
}
