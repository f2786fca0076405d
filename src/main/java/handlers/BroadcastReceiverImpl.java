package handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.platform.BarcodeScannerController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

/**
 * Receives the hardware scanners' broadcasts and hands each barcode to the Dart side through the
 * controller's eventSink, when one is listening.
 */
public final class BroadcastReceiverImpl extends BroadcastReceiver {
    public final BarcodeScannerController controller;

    // kind is the receiver the controller asks for; it asks only for the scan receiver.
    public BroadcastReceiverImpl(int kind, BarcodeScannerController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BarcodeScannerController controller = this.controller;
        String action = intent.getAction();
        Map<String, List<String>> scanActions = controller.scanActions;
        List<String> extras = scanActions.get(action);
        if (controller.customAction.length() > 0 && controller.customAction.equals(action)) {
            if (controller.extraAction.length() > 0) {
                extras = CollectionsKt.listOf(controller.extraAction);
            } else if (extras == null) {
                // With no extra configured, the custom action is read like the known ones.
                extras = new ArrayList<>();
                for (Collection<String> known : scanActions.values()) {
                    extras.addAll(known);
                }
            }
        }
        if (extras == null) {
            return;
        }

        for (String extra : extras) {
            String barcode = intent.getStringExtra(extra);
            if (barcode != null && barcode.length() > 0) {
                if (controller.eventSink != null) {
                    controller.eventSink.success(barcode);
                }
                return;
            }
        }
    }
}
