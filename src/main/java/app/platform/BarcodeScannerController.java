/*
 * Routes hardware barcode scans into the app as broadcasts. The constructor maps each known
 * broadcast action to the extras that may carry the scanned text. claimScanner registers
 * scanReceiver for all of those actions plus an optional custom one. It then checks the
 * manufacturer and, for two vendor families, asks the device's scan service to emit broadcasts:
 * one family gets a profile pushed once, the other a claim that disableAppScanner later releases.
 * Flags on the instance stop registration and profile setup from repeating and record whether a
 * claim is pending.
 */
package app.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import handlers.BroadcastReceiverImpl;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import messaging.EventSink;

public final class BarcodeScannerController {
   public EventSink eventSink;
   /**
    * Set only after registration succeeds; claimScanner builds and registers the filter only while
    * this is false, so the receiver is registered once per controller.
    */
   public boolean receiverRegistered;
   /**
    * True after a claim broadcast was sent; disableAppScanner sends the release only while this is
    * set.
    */
   public boolean scanReleasePending;
   /**
    * Set after the profile broadcast is sent, so the profile is pushed at most once per
    * controller.
    */
   public boolean datawedgeConfigured;
   public ToneGenerator toneGenerator;
   public final Activity activity;
   /**
    * Keys are broadcast actions, each added to the receiver's filter; values are the extra names
    * that may hold the barcode for that action.
    */
   public final Map<String, List<String>> scanActions;
   /**
    * Extra action added to the filter only when non-empty; it starts empty.
    */
   public String customAction;
   public String extraAction;
   /**
    * When false, claimScanner skips all vendor setup and releases any pending claim instead.
    */
   public boolean useVendorApi;
   public final BroadcastReceiverImpl scanReceiver;

   public BarcodeScannerController(Activity activity) {
      this.activity = activity;
      // Broadcast actions of known scanner vendors, each with the extras that may carry the barcode.
      Pair datawedgeScan = new Pair("com.evlavex.compras.SCAN", CollectionsKt.listOf(new String[]{"com.symbol.datawedge.data_string", "data", "barcode_string"}));
      Pair decodeData = new Pair("android.intent.ACTION_DECODE_DATA", CollectionsKt.listOf(new String[]{"barcode_string", "barcode"}));
      Pair sunmiScan = new Pair("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED", CollectionsKt.listOf("data"));
      Pair newlandScan = new Pair("nlscan.action.SCANNER_RESULT", CollectionsKt.listOf("SCAN_BARCODE1"));
      Pair scanResult = new Pair("android.intent.action.SCANRESULT", CollectionsKt.listOf("value"));
      Pair scannerService = new Pair("com.android.server.scannerservice.broadcast", CollectionsKt.listOf("scannerdata"));
      Pair rcvMessage = new Pair("scan.rcv.message", CollectionsKt.listOf(new String[]{"barocode", "barcode"}));
      Pair scannerBroadcast = new Pair("com.scanner.broadcast", CollectionsKt.listOf("data"));
      Pair honeywellEdit = new Pair("com.honeywell.decode.intent.action.EDIT_DATA", CollectionsKt.listOf("data"));
      Pair honeywellSample = new Pair("com.honeywell.sample.action.BARCODE_DATA", CollectionsKt.listOf("data"));
      Pair xchengDecoding = new Pair("com.xcheng.scanner.action.BARCODE_DECODING_BROADCAST", CollectionsKt.listOf("EXTRA_BARCODE_DECODING_DATA"));
      Pair barcodeBroadcast = new Pair("com.barcode.sendBroadcast", CollectionsKt.listOf("BARCODE"));
      this.scanActions = MapsKt.mapOf(new Pair[]{datawedgeScan, decodeData, sunmiScan, newlandScan, scanResult, scannerService, rcvMessage, scannerBroadcast, honeywellEdit, honeywellSample, xchengDecoding, barcodeBroadcast});
      this.customAction = "";
      this.extraAction = "";
      this.useVendorApi = true;
      // One receiver instance is created here and reused for every registration.
      this.scanReceiver = new BroadcastReceiverImpl(1, this);
   }

   public final void disableAppScanner() {
      if (this.scanReleasePending) {
         try {
            // The release is addressed to the same service package that received the claim.
            Intent intent = new Intent("com.honeywell.aidc.action.ACTION_RELEASE_SCANNER");
            intent.setPackage("com.intermec.datacollectionservice");
            this.activity.sendBroadcast(intent);
         } catch (Exception e) {
         }

         // Cleared even when the broadcast throws, so a failed release is not retried.
         this.scanReleasePending = false;
      }
   }

   public final void claimScanner() {
      if (!this.receiverRegistered) {
         IntentFilter filter = new IntentFilter();
         Iterator<String> iterator = this.scanActions.keySet().iterator();

         while(iterator.hasNext()) {
            filter.addAction(iterator.next());
         }

         // A customAction set after the first successful registration is never added, because the
         // filter is built only while receiverRegistered is false.
         if (this.customAction.length() > 0) {
            filter.addAction(this.customAction);
         }

         try {
            // From TIRAMISU on, registration goes through the exported-flag overload so that
            // broadcasts sent by other apps' scanner services are delivered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
               PlatformCompat.registerExportedReceiver(this.activity, this.scanReceiver, filter);
            } else {
               this.activity.registerReceiver(this.scanReceiver, filter);
            }

            this.receiverRegistered = true;
         } catch (Exception e) {
            // Left false on failure, so the next claimScanner call rebuilds the filter and tries
            // again.
            this.receiverRegistered = false;
         }
      }

      // This check runs on every call, whether or not the receiver was already registered.
      if (!this.useVendorApi) {
         this.disableAppScanner();
      } else {
         String name = Build.MANUFACTURER;
         // A null manufacturer becomes "", which contains neither family's names, so only the
         // receiver setup applies.
         if (name == null) {
            name = "";
         }

         // Locale.ROOT keeps the lowercasing independent of the device's locale, so the plain
         // ASCII substrings below match reliably.
         String lowered = name.toLowerCase(Locale.ROOT);
         // A match on the first pair of names goes to the profile branch through the else-if;
         // every other manufacturer is tested against the claim branch, and a match on neither
         // does nothing more.
         if (!lowered.contains("zebra") && !lowered.contains("symbol")) {
            if (lowered.contains("honeywell") || lowered.contains("intermec")) {
               // Honeywell/Intermec: claim the scanner and have it deliver scans as broadcasts.
               try {
                  Bundle properties = new Bundle();
                  properties.putBoolean("DPR_DATA_INTENT", true);
                  // This action equals the first key of scanActions, so claimed scans arrive
                  // through scanReceiver.
                  properties.putString("DPR_DATA_INTENT_ACTION", "com.evlavex.compras.SCAN");
                  properties.putBoolean("DPR_WEDGE", false);
                  Intent claim = new Intent("com.honeywell.aidc.action.ACTION_CLAIM_SCANNER");
                  claim.setPackage("com.intermec.datacollectionservice");
                  claim.putExtra("com.honeywell.aidc.extra.EXTRA_SCANNER", "dcs.scanner.imager");
                  claim.putExtra("com.honeywell.aidc.extra.EXTRA_PROFILE", "DEFAULT");
                  claim.putExtra("com.honeywell.aidc.extra.EXTRA_PROPERTIES", properties);
                  this.activity.sendBroadcast(claim);
                  // This branch has no one-time guard, so the claim is re-sent and the flag set
                  // again on every call.
                  this.scanReleasePending = true;
               } catch (Exception e) {
               }
            }
         } else if (!this.datawedgeConfigured) {
            // Zebra/Symbol: create a DataWedge profile that sends scans as intents instead of keystrokes.
            try {
               Bundle[] appList = new Bundle[1];
               Bundle appConfig = new Bundle();
               appList[0] = appConfig;
               appConfig.putString("PACKAGE_NAME", this.activity.getPackageName());
               // "*" associates the profile with every activity of this package.
               appConfig.putStringArray("ACTIVITY_LIST", new String[]{"*"});
               Bundle intentPlugin = new Bundle();
               intentPlugin.putString("PLUGIN_NAME", "INTENT");
               intentPlugin.putString("RESET_CONFIG", "true");
               Bundle intentParams = new Bundle();
               intentParams.putString("intent_output_enabled", "true");
               // Same action as the first key of scanActions, so the profile's output reaches
               // scanReceiver.
               intentParams.putString("intent_action", "com.evlavex.compras.SCAN");
               intentParams.putString("intent_delivery", "2");
               intentPlugin.putBundle("PARAM_LIST", intentParams);
               Bundle keystrokePlugin = new Bundle();
               keystrokePlugin.putString("PLUGIN_NAME", "KEYSTROKE");
               keystrokePlugin.putString("RESET_CONFIG", "true");
               Bundle keystrokeParams = new Bundle();
               keystrokeParams.putString("keystroke_output_enabled", "false");
               keystrokePlugin.putBundle("PARAM_LIST", keystrokeParams);
               Bundle barcodePlugin = new Bundle();
               barcodePlugin.putString("PLUGIN_NAME", "BARCODE");
               barcodePlugin.putString("RESET_CONFIG", "false");
               Bundle barcodeParams = new Bundle();
               barcodeParams.putString("scanner_input_enabled", "true");
               barcodePlugin.putBundle("PARAM_LIST", barcodeParams);
               Bundle profile = new Bundle();
               profile.putString("PROFILE_NAME", "EvlavexCompras");
               profile.putString("PROFILE_ENABLED", "true");
               profile.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST");
               profile.putParcelableArray("APP_LIST", appList);
               Bundle[] pluginConfigs = new Bundle[]{barcodePlugin, intentPlugin, keystrokePlugin};
               profile.putParcelableArrayList("PLUGIN_CONFIG", new ArrayList(CollectionsKt.listOf(pluginConfigs)));
               Intent setConfig = new Intent("com.symbol.datawedge.api.ACTION");
               setConfig.putExtra("com.symbol.datawedge.api.SET_CONFIG", profile);
               this.activity.sendBroadcast(setConfig);
               // Set only if sendBroadcast returns normally; after an exception the flag stays
               // false and the next call resends the profile.
               this.datawedgeConfigured = true;
            } catch (Exception e) {
            }
         }
      }
   }
}
