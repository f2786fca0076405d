/*
 * Checks the barcode side of MainActivity: camera scans started for a result, the camera
 * permission round trip, and hardware scanners whose broadcasts reach the scanner events channel.
 * Each test builds the activity, calls methods through Reply.call or sends broadcasts, then reads
 * what the Dart side would have received from the Reply objects or from the events list. Broadcast
 * receivers and activity results only run once the main looper is idled, so each step that sends
 * something idles it before the assertions.
 */
package com.evlavex.compras;

import static com.evlavex.compras.Reply.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.platform.BarcodeScannerController;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * The application Robolectric creates for the test; broadcasts and permissions go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects each event sent to the scanner events sink; JUnit makes a new test instance per
     * test, so it starts empty each time.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * Sends one broadcast with a single string extra and idles the main looper so registered
     * receivers have run before the next assertion.
     */
    private void broadcast(String action, String extra, String value) {
        this.app.sendBroadcast(new Intent(action).putExtra(extra, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraScanAnswersWithTheScannedText() throws Exception {
        // Granting the camera up front skips the permission request, so the scan call starts the
        // scanner activity at once.
        shadowOf(this.app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Reply.start();
        // The scan call leaves its Reply unanswered until a result arrives; the activity started
        // for it carries the request code, scan action, capture screen and extras checked below.
        Reply scan = call(activity, activity.barcodeChannel, "scan");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(49374, started.requestCode);
        assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
        assertEquals(EvlavexCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Escanear", started.intent.getStringExtra("PROMPT_MESSAGE"));
        assertTrue(started.intent.getBooleanExtra("ASSUME_GS1", false));
        // While the first scan has no result yet, a second scan request is refused with an error
        // rather than starting another scanner.
        assertEquals("SCAN_IN_PROGRESS", call(activity, activity.barcodeChannel, "scanBarcode").errorCode);

        // Delivering an OK result with a SCAN_RESULT extra answers the pending scan with that
        // text.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "7790001"));
        assertEquals("7790001", scan.value);

        // A cancelled scan still answers the call, with null as its value.
        Reply cancelled = call(activity, activity.barcodeChannel, "scan");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.answered);
        assertNull(cancelled.value);
    }

    @Test
    public void scanAsksForTheCameraThenScansOrAnswersNull() throws Exception {
        MainActivity activity = Reply.start();
        // No permission was granted here, so the scan call first asks for the camera with the
        // activity's own request code.
        Reply denied = call(activity, activity.barcodeChannel, "scan");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(activity.permissionRequestCode, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // After a denial the call is answered with null and no scanner activity is started.
        DartSide.answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertTrue(denied.answered);
        assertNull(denied.value);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The grant path: the same call now ends in the scanner activity being started for a
        // result.
        call(activity, activity.barcodeChannel, "scan");
        DartSide.answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(49374, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void scanScreenOpensWithZxingLayout() {
        // Builds the capture screen directly from a scan intent to check that its layout includes
        // the scanner view.
        Intent scan = new Intent(this.app, EvlavexCaptureActivity.class).setAction("com.google.zxing.client.android.SCAN");
        Activity screen = Robolectric.buildActivity(EvlavexCaptureActivity.class, scan).setup().get();
        assertNotNull(screen.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner));
    }

    @Test
    public void configuredScannerDeliversBarcodesWhileListened() throws Exception {
        MainActivity activity = Reply.start();
        activity.listen(activity.scannerEventsChannel, this.events::add);
        // Action and extra are given with spaces around them; the checks below show they are
        // stored trimmed and that one receiver is registered for the trimmed action.
        Reply configured = call(activity, activity.barcodeChannel, "configureHardware",
                "action", " my.SCAN ", "extra", " code ", "auto", true);
        assertEquals(Boolean.TRUE, configured.value);
        assertEquals("my.SCAN", activity.getPlugin().customAction);
        assertEquals("code", activity.getPlugin().extraAction);
        assertEquals(1, shadowOf(this.app).getReceiversForIntent(new Intent("my.SCAN")).size());

        broadcast("my.SCAN", "code", "ABC");
        // A built-in action with a data extra still reaches the sink alongside the configured one.
        broadcast("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED", "data", "S1");
        // After cancelling, the configured action is still broadcast but nothing more reaches the
        // events list.
        activity.cancel(activity.scannerEventsChannel);
        broadcast("my.SCAN", "code", "LOST");
        assertEquals(List.of("ABC", "S1"), this.events);
    }

    @Test
    public void receiverReadsTheFirstExtraThatHoldsABarcode() throws Exception {
        MainActivity activity = Reply.start();
        // Sent before anyone listens, so this barcode never reaches the events list.
        broadcast("android.intent.ACTION_DECODE_DATA", "barcode", "UNHEARD");
        activity.listen(activity.scannerEventsChannel, this.events::add);
        broadcast("android.intent.ACTION_DECODE_DATA", "barcode", "SECOND");
        // With two barcode extras the first one checked wins, which is why FIRST is recorded
        // rather than SECOND; this send is not idled on its own, the next broadcast's idle
        // delivers it in order.
        this.app.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA")
                .putExtra("barcode_string", "FIRST").putExtra("barcode", "SECOND"));
        // An extra with no recognised name yields no event.
        broadcast("android.intent.ACTION_DECODE_DATA", "other", "NONE");
        // With only an action configured, a broadcast of that action carrying a data extra is
        // heard, while an unconfigured action is not.
        call(activity, activity.barcodeChannel, "configureHardware", "action", "my.SCAN");
        broadcast("my.SCAN", "data", "KNOWN");
        broadcast("other.SCAN", "data", "UNKNOWN");
        assertEquals(List.of("SECOND", "FIRST", "KNOWN"), this.events);
    }

    @Test
    public void zebraGetsTheDataWedgeProfileOnce() {
        // A manufacturer name for which the activity sends its scanner configuration broadcast.
        ShadowBuild.setManufacturer("Zebra Technologies");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and resuming again must not send the profile a second time, so exactly one
        // broadcast is expected.
        controller.pause().resume();
        List<Intent> sent = shadowOf(this.app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.symbol.datawedge.api.ACTION", sent.get(0).getAction());
        assertNotNull(sent.get(0).getBundleExtra("com.symbol.datawedge.api.SET_CONFIG"));
    }

    @Test
    public void honeywellIsClaimedOnResumeAndReleasedOnPause() {
        // For this manufacturer the activity claims the scanner on resume and releases it on
        // pause, each as a broadcast.
        ShadowBuild.setManufacturer("Honeywell");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BarcodeScannerController plugin = controller.get().getPlugin();
        // The list is read once and indexed after later steps, so it is expected to grow as
        // further broadcasts are sent.
        List<Intent> sent = shadowOf(this.app).getBroadcastIntents();
        assertEquals("com.honeywell.aidc.action.ACTION_CLAIM_SCANNER", sent.get(0).getAction());

        controller.pause();
        assertEquals("com.honeywell.aidc.action.ACTION_RELEASE_SCANNER", sent.get(1).getAction());
        // Pausing also unregisters the plugin's broadcast receiver, so no receiver is left for
        // that action.
        assertFalse(plugin.receiverRegistered);
        assertTrue(shadowOf(this.app).getReceiversForIntent(new Intent("com.barcode.sendBroadcast")).isEmpty());

        controller.resume();
        // Resuming sends a third broadcast; turning automatic mode off then sends the fourth, a
        // release.
        call(controller.get(), controller.get().barcodeChannel, "configureHardware", "auto", false);
        assertEquals("com.honeywell.aidc.action.ACTION_RELEASE_SCANNER", sent.get(3).getAction());
        assertEquals(4, sent.size());

        // Feedback plays a tone before teardown, and after destroy the plugin's tone generator
        // must be null.
        call(controller.get(), controller.get().barcodeChannel, "feedback");
        controller.pause().stop().destroy();
        assertNull(plugin.toneGenerator);
    }

    @Test
    public void feedbackPlaysTheErrorOrTheOkTone() throws Exception {
        MainActivity activity = Reply.start();
        // Each kind answers true; played tones are recorded in order, so the first is the error
        // tone and the second the ok tone.
        assertEquals(Boolean.TRUE, call(activity, activity.barcodeChannel, "feedback", "kind", "error").value);
        assertEquals(Boolean.TRUE, call(activity, activity.barcodeChannel, "feedback", "kind", "ok").value);
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        assertEquals(26, tones.get(0).type());
        assertEquals(24, tones.get(1).type());
    }
}
