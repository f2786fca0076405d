/*
 * Starts MainActivity once and calls one method on each channel it registers, checking that each
 * answers with a value of the expected kind, that unknown methods and unknown channels answer not
 * implemented, and that listening to the scanner events channel hands the sink to the plugin.
 */
package com.evlavex.compras;

import static com.evlavex.compras.Reply.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsAndEveryChannelAnswers() throws Exception {
        MainActivity activity = Reply.start();
        // The view placed in BaseActivity.onCreate must report 1 for autofill importance.
        assertEquals(1, activity.flutterView.getImportantForAutofill());

        // Feedback with no kind argument still answers true.
        assertEquals(Boolean.TRUE, call(activity, activity.barcodeChannel, "feedback").value);
        assertTrue(call(activity, activity.deviceChannel, "getDeviceInfo").value instanceof Map);
        assertEquals(activity.getFilesDir().getAbsolutePath(),
                call(activity, activity.nativeShareChannel, "getAppFilesDir").value);
        assertTrue(call(activity, activity.fileChannel, "other").notImplemented);
        assertTrue(call(activity, activity.installerChannel, "canInstallPackages").value instanceof Boolean);
        // A channel with no registered handler is answered not implemented by
        // BaseActivity.invokeMethod itself.
        assertTrue(call(activity, "odoo_pda_app/unknown", "other").notImplemented);

        activity.listen(activity.scannerEventsChannel, event -> { });
        assertNotNull(activity.getPlugin().eventSink);
    }
}
