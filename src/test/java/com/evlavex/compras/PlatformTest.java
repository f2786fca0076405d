/*
 * Checks the device, installer and key-event channels of MainActivity, FileRootResolver's mapping
 * from content URIs to files, and reading notification state. The channel tests start the activity
 * through Reply and change the shadow package manager between calls. In this way one activity
 * answers the same method differently as install permission and installer availability change. The
 * other tests build their objects directly, without an activity.
 */
package com.evlavex.compras;

import static com.evlavex.compras.Reply.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;

import app.files.FileRootResolver;
import app.notify.NotificationManagerHolder;
import app.notify.NotificationUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * The MIME type that the installer's intent filter and the view intent must share.
     */
    private static final String APK = "application/vnd.android.package-archive";

    @Test
    public void deviceInfoAnswersTheBuildValues() throws Exception {
        MainActivity activity = Reply.start();
        // Each reply key must carry the matching Build value; a method name the channel does not
        // know answers notImplemented.
        Map<?, ?> info = (Map<?, ?>) call(activity, activity.deviceChannel, "getDeviceInfo").value;
        assertEquals(Build.MANUFACTURER, info.get("manufacturer"));
        assertEquals(Build.MODEL, info.get("model"));
        assertEquals(Build.VERSION.SDK_INT, info.get("sdkInt"));
        assertEquals(Build.VERSION.RELEASE, info.get("release"));
        assertTrue(call(activity, activity.deviceChannel, "other").notImplemented);
    }

    @Test
    public void installPermissionIsAskedInTheSettings() throws Exception {
        MainActivity activity = Reply.start();
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // Without install permission the call answers false and sends the user to the
        // unknown-sources settings for this package.
        assertEquals(Boolean.FALSE, call(activity, activity.installerChannel, "requestInstallPermission").value);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals(Uri.parse("package:com.evlavex.compras"), settings.getData());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(Boolean.TRUE, call(activity, activity.installerChannel, "canInstallPackages").value);
        assertEquals(Boolean.TRUE, call(activity, activity.installerChannel, "requestInstallPermission").value);
    }

    @Test
    public void installApkOpensTheInstallerForAnApkInTheCache() throws Exception {
        MainActivity activity = Reply.start();
        String channel = activity.installerChannel;
        // Only the first file passes: the txt has the wrong extension, and the apk under
        // getFilesDir lies outside the cache.
        File apk = new File(activity.getCacheDir(), "app.apk");
        Files.write(apk.toPath(), new byte[] {1});
        File text = new File(activity.getCacheDir(), "app.txt");
        Files.write(text.toPath(), new byte[] {1});
        File outside = new File(activity.getFilesDir(), "app.apk");
        Files.write(outside.toPath(), new byte[] {1});
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.setCanRequestPackageInstalls(false);
        // Permission is checked before the path, so even a valid cache APK is refused here.
        assertEquals("INSTALL_PERMISSION_REQUIRED", call(activity, channel, "installApk", "path", apk.getPath()).errorCode);

        packages.setCanRequestPackageInstalls(true);
        assertEquals("INVALID_APK", call(activity, channel, "installApk").errorCode);
        assertEquals("INVALID_APK", call(activity, channel, "installApk", "path", outside.getPath()).errorCode);
        assertEquals("INVALID_APK", call(activity, channel, "installApk", "path", text.getPath()).errorCode);
        // The path is valid, but no activity yet views APK content, so the call fails as
        // INSTALLER_UNAVAILABLE.
        assertEquals("INSTALLER_UNAVAILABLE", call(activity, channel, "installApk", "path", apk.getPath()).errorCode);

        DartSide.addPackageInstaller(packages);
        // Once an activity views APKs, the view intent carries the APK type and the file
        // provider's cache URI.
        assertEquals(Boolean.TRUE, call(activity, channel, "installApk", "path", apk.getPath()).value);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(APK, view.getType());
        assertEquals(Uri.parse("content://com.evlavex.compras.fileprovider/cache/app.apk"), view.getData());
    }

    @Test
    public void keyEventIsHandledOnlyWhenTheReplySaysSo() throws Exception {
        MainActivity activity = Reply.start();
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        JSONObject handled = new JSONObject("{\"handled\": true}");
        JSONObject other = new JSONObject("{\"other\": true}");
        // Only a reply whose JSON has handled set to true makes dispatchKeyEvent return true; a
        // null reply or any other key returns false.
        activity.dartKeyEventReply = event -> handled;
        assertTrue(activity.dispatchKeyEvent(enter));
        activity.dartKeyEventReply = event -> null;
        assertFalse(activity.dispatchKeyEvent(enter));
        activity.dartKeyEventReply = event -> other;
        assertFalse(activity.dispatchKeyEvent(enter));
    }

    @Test
    public void fileRootResolverKeepsFilesInsideTheirRoot() throws Exception {
        FileRootResolver resolver = new FileRootResolver("com.evlavex.compras.fileprovider");
        File root = Files.createTempDirectory("root").toFile().getCanonicalFile();
        // The first path segment of the URI picks the root, and the rest is decoded and resolved
        // inside that root, so a%20b.pdf becomes "a b.pdf".
        resolver.roots.put("docs", root);
        Uri inside = Uri.parse("content://com.evlavex.compras.fileprovider/docs/a%20b.pdf");
        assertEquals(new File(root, "a b.pdf"), resolver.getFileForUri(inside));
        // This decodes to ../ROOT2/x, which is a sibling folder whose name begins with the root's
        // name. It must still be refused with a SecurityException.
        Uri escape = Uri.parse("content://com.evlavex.compras.fileprovider/docs/..%2F" + root.getName() + "2%2Fx");
        assertThrows(SecurityException.class, () -> resolver.getFileForUri(escape));
        // A first segment that names no root throws IllegalArgumentException.
        Uri unknown = Uri.parse("content://com.evlavex.compras.fileprovider/other/x");
        assertThrows(IllegalArgumentException.class, () -> resolver.getFileForUri(unknown));
    }

    @Test
    public void notificationStateIsRead() {
        // The holder's manager is the application's NotificationManager, so state set on its
        // shadow is what NotificationUtils reads back.
        NotificationManager manager = new NotificationManagerHolder(RuntimeEnvironment.getApplication()).notificationManager;
        shadowOf(manager).setNotificationsEnabled(false);
        shadowOf(manager).setImportance(NotificationManager.IMPORTANCE_LOW);
        assertFalse(NotificationUtils.areNotificationsEnabled(manager));
        assertEquals(NotificationManager.IMPORTANCE_LOW, NotificationUtils.importanceOf(manager));
    }
}
