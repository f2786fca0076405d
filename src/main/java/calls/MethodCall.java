package calls;

import android.app.Activity;

import java.io.File;
import java.util.Map;

/**
 * A method call from the Dart side: {@code data} is the method name and {@code arguments} its
 * argument map. As the APK installer that ChannelHandler is given, {@code data} is the activity.
 */
public final class MethodCall {
    public final Object data;
    public final Object arguments;

    public MethodCall(Object data, Object arguments) {
        this.data = data;
        this.arguments = arguments;
    }

    // The argument under key, or null when there is no such argument or no argument map.
    public Object argument(String key) {
        return this.arguments instanceof Map ? ((Map<?, ?>) this.arguments).get(key) : null;
    }

    // Whether Android lets this app ask the package installer to install an APK.
    public boolean canInstallPackages() {
        return ((Activity) this.data).getPackageManager().canRequestPackageInstalls();
    }

    // True when file lies inside dir, at any depth.
    public static boolean isWithin(File file, File dir) {
        for (File parent = file.getParentFile(); parent != null; parent = parent.getParentFile()) {
            if (parent.equals(dir)) {
                return true;
            }
        }
        return false;
    }
}
