package com.evlavex.compras;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

import results.MethodResult;

/**
 * The README's start: MainActivity starts under Robolectric as Android starts it, and this plays
 * the Dart side and the other apps. It runs the commands of -Dplay, separated by ';':
 * <ul>
 * <li>{@code CHANNEL METHOD [JSON arguments]}: a method call; its reply is printed.</li>
 * <li>{@code listen CHANNEL}, {@code cancel CHANNEL}: the Dart side listens to an event channel;
 * each event is printed.</li>
 * <li>{@code broadcast ACTION [JSON extras]}: a hardware scanner's broadcast.</li>
 * <li>{@code permission granted|denied}: the user's answer to the camera permission.</li>
 * <li>{@code open}: opens the activity that the app last started for a result (the scan screen).</li>
 * <li>{@code result CODE [JSON extras]}: that activity's answer.</li>
 * <li>{@code pick FILE}: the document picker's answer, FILE served by another app's provider.</li>
 * <li>{@code photo FILE}: the camera's answer, FILE written to the capture's output URI.</li>
 * <li>{@code key [JSON reply]}: a key event and the Dart side's reply to it.</li>
 * <li>{@code download FILE}: the Dart side saves FILE in the app's cache folder, which {cache}
 * names in later commands.</li>
 * <li>{@code installer}: the package installer is there and the user lets this app install.</li>
 * <li>{@code manufacturer NAME}, {@code pause}, {@code resume}, {@code destroy}.</li>
 * </ul>
 * Each activity that the app starts and each broadcast that it sends are printed too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DartSide {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private int broadcastsSeen;

    @Test
    public void play() throws Exception {
        Robolectric.setupContentProvider(DocumentsApp.class, DocumentsApp.AUTHORITY);
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
        this.activity = this.controller.get();
        System.out.println("started " + this.activity.getClass().getName());
        for (String command : System.getProperty("play", "").split(";")) {
            if (!command.isBlank()) {
                System.out.println("> " + command.trim());
                Set<Thread> before = Thread.getAllStackTraces().keySet();
                this.run(command.trim().replace("{cache}", this.activity.getCacheDir().getPath()).split(" ", 3));
                this.settle(before);
            }
        }
    }

    private void run(String[] words) throws Exception {
        String rest = words.length > 1 ? words[1] + (words.length > 2 ? " " + words[2] : "") : "";
        ShadowActivity shadow = shadowOf(this.activity);
        switch (words[0]) {
            case "listen":
                this.activity.listen(words[1], event -> System.out.println("event: " + event));
                return;
            case "cancel":
                this.activity.cancel(words[1]);
                return;
            case "broadcast":
                Intent broadcast = this.intentWith(words.length > 2 ? words[2] : "{}").setAction(words[1]);
                this.app.sendBroadcast(broadcast);
                this.broadcastsSeen++;
                return;
            case "permission":
                int answer = rest.equals("granted") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                if (answer == PackageManager.PERMISSION_GRANTED) {
                    shadowOf(this.app).grantPermissions(Manifest.permission.CAMERA);
                }
                answerPermission(this.activity, answer);
                return;
            case "open":
                Intent scan = shadow.peekNextStartedActivityForResult().intent;
                Class<? extends Activity> target = Class.forName(scan.getComponent().getClassName())
                        .asSubclass(Activity.class);
                Activity opened = Robolectric.buildActivity(target, scan).setup().get();
                System.out.println("opened " + target.getSimpleName() + " showing "
                        + shadowOf(opened).getContentView().getClass().getSimpleName());
                return;
            case "result":
                this.answer(Integer.parseInt(words[1]), this.intentWith(words.length > 2 ? words[2] : "{}"));
                return;
            case "pick":
                this.answer(Activity.RESULT_OK, new Intent().setData(DocumentsApp.uriOf(new File(rest))));
                return;
            case "photo":
                Uri output = shadow.peekNextStartedActivityForResult().intent.getParcelableExtra("output");
                try (OutputStream out = this.app.getContentResolver().openOutputStream(output)) {
                    out.write(Files.readAllBytes(new File(rest).toPath()));
                }
                this.answer(Activity.RESULT_OK, null);
                return;
            case "key":
                Object reply = rest.isEmpty() ? null : new JSONObject(rest);
                this.activity.dartKeyEventReply = event -> reply;
                boolean handled = this.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                System.out.println("key handled: " + handled);
                return;
            case "download":
                File source = new File(rest);
                Files.copy(source.toPath(), new File(this.activity.getCacheDir(), source.getName()).toPath());
                return;
            case "installer":
                shadowOf(this.app.getPackageManager()).setCanRequestPackageInstalls(true);
                addPackageInstaller(shadowOf(this.app.getPackageManager()));
                return;
            case "manufacturer":
                ShadowBuild.setManufacturer(rest);
                return;
            case "pause":
                this.controller.pause();
                return;
            case "resume":
                this.controller.resume();
                return;
            case "destroy":
                this.controller.pause().stop().destroy();
                return;
            default:
                this.activity.invokeMethod(words[0], words[1],
                        words.length > 2 ? this.mapOf(new JSONObject(words[2])) : null, new Printer());
        }
    }

    /** The permission controller's answer to the app's last request: the user grants or denies. */
    static void answerPermission(Activity activity, int grantResult) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        Intent answer = new Intent().putExtra(names, request.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {grantResult});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** The package installer: an app that views APKs. */
    static void addPackageInstaller(ShadowPackageManager packages) throws Exception {
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallActivity");
        packages.addActivityIfNotPresent(installer);
        IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
        apks.addCategory(Intent.CATEGORY_DEFAULT);
        apks.addDataScheme("content");
        apks.addDataType("application/vnd.android.package-archive");
        packages.addIntentFilterForActivity(installer, apks);
    }

    private void answer(int resultCode, Intent data) {
        Intent request = shadowOf(this.activity).peekNextStartedActivityForResult().intent;
        shadowOf(this.activity).receiveResult(request, resultCode, data);
    }

    // Runs what the app posted to its main thread, first waiting for the workers that the command started.
    private void settle(Set<Thread> before) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().matches("Thread-\\d+")) {
                thread.join(20000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(this.app).getNextStartedActivity()) != null; ) {
            System.out.println("started activity: " + started + describe(started));
        }
        List<Intent> broadcasts = shadowOf(this.app).getBroadcastIntents();
        for (; this.broadcastsSeen < broadcasts.size(); this.broadcastsSeen++) {
            Intent sent = broadcasts.get(this.broadcastsSeen);
            System.out.println("sent broadcast: " + sent.getAction() + describe(sent));
        }
    }

    private static String describe(Intent intent) {
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        String extras = intent.getExtras() == null ? "" : " " + new TreeSet<>(intent.getExtras().keySet());
        return extras + (inner == null ? "" : " around " + inner + describe(inner));
    }

    private Intent intentWith(String json) throws Exception {
        Intent intent = new Intent();
        for (Map.Entry<String, Object> extra : this.mapOf(new JSONObject(json)).entrySet()) {
            intent.putExtra(extra.getKey(), String.valueOf(extra.getValue()));
        }
        return intent;
    }

    private Map<String, Object> mapOf(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.isNull(key) ? null : json.opt(key));
        }
        return map;
    }

    /** Prints the app's reply to one call. */
    private final class Printer implements MethodResult {
        @Override
        public void success(Object result) {
            System.out.println("reply: " + result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            System.out.println("error: " + errorCode + " " + errorMessage);
        }

        @Override
        public void notImplemented() {
            System.out.println("not implemented");
        }
    }
}
