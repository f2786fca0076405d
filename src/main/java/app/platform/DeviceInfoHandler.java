package app.platform;

import B0.p_2;

import u0.k_2;

/**
 * Answers {@code getDeviceInfo} with the device's Android build information.
 */
public final class DeviceInfoHandler implements k_2 {
    @Override
    public void s(D.a_2 call, t0.i_2 result) {
        // Any other method name, or a null one, goes to result.b().
        if ("getDeviceInfo".equals((String) call.c)) {
            // sdkInt is sent as an int; the other values are the Build strings.
            result.d(p_2.J(new A0.c_2[] {
                new A0.c_2("manufacturer", android.os.Build.MANUFACTURER),
                new A0.c_2("model", android.os.Build.MODEL),
                new A0.c_2("brand", android.os.Build.BRAND),
                new A0.c_2("device", android.os.Build.DEVICE),
                new A0.c_2("sdkInt", android.os.Build.VERSION.SDK_INT),
                new A0.c_2("release", android.os.Build.VERSION.RELEASE)
            }));
        } else {
            result.b();
        }
    }
}
