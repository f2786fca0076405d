/*
 * Dispatches method calls from the activity's channels to a set of methods chosen by mode. Scan,
 * document pick and photo capture do not answer at once. They store the MethodResult in the
 * activity's scanCallback or pickCallback, and a non-null stored result makes later requests fail
 * with an "in progress" error. When the camera permission is missing, an awaiting flag on the
 * activity records whether a scan or a capture requested it. Other methods answer before
 * returning, and any method name not recognised by the current mode gets notImplemented.
 */
package app.platform;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import calls.MethodCall;

import com.evlavex.compras.MainActivity;

import kotlin.text.StringsKt;

import messaging.MessageHandler;

import results.MethodResult;

/**
 * Method-call handler shared by the activity's channels.
 *
 * <p>{@code mode} selects the methods served: 0 for scanning and scanner hardware
 * (`scan`/`scanBarcode`, `configureHardware`, `feedback`), 1 for sharing and the files directory
 * (`shareText`, `sharePdf`, `getAppFilesDir`), any other value for document pick and photo capture
 * (`pickDocument`, `capturePhoto`).
 */
public final class MainChannelHandler implements MessageHandler {
    /**
     * Read on every call, so one class can serve several channels with different method sets.
     */
    public final int mode;
    /**
     * Holds the pending callbacks, permission flags and request codes that the handler instances
     * share.
     */
    public final MainActivity activity;

    public MainChannelHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult result) {
        // The method name travels in call.data. A non-String value there would throw
        // ClassCastException here.
        String method = (String) call.data;
        switch (mode) {
            case 0:
                // A switch on a null String throws NullPointerException, so null is answered
                // before the switch.
                if (method == null) {
                    result.notImplemented();
                    return;
                }
                switch (method) {
                    case "scanBarcode":
                    case "scan":
                        // While a scan is pending, a second request gets an error and the first
                        // stored result stays in place.
                        if (activity.scanCallback != null) {
                            result.error("SCAN_IN_PROGRESS", "Ya existe un escaneo en progreso.", null);
                            return;
                        }
                        // Stored before the permission check so both the immediate path and the
                        // permission path find the same result.
                        activity.scanCallback = result;
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            activity.startBarcodeScan();
                        } else {
                            // The scan and capturePhoto permission requests use the same request
                            // code. This flag and awaitingCameraPermission record which one asked.
                            activity.awaitingScanPermission = true;
                            ActivityCompat.requestPermissions(activity,
                                new String[] { Manifest.permission.CAMERA }, activity.permissionRequestCode);
                        }
                        break;
                    case "configureHardware": {
                        // Guarda acción/extra/auto del escáner y vuelve a registrar su receptor.
                        BarcodeScannerController plugin = activity.getPlugin();
                        String action = (String) call.argument("action");
                        if (action == null) action = "";
                        String extra = (String) call.argument("extra");
                        if (extra == null) extra = "";
                        Boolean autoB = (Boolean) call.argument("auto");
                        // A missing "auto" argument counts as true. Only an explicit false turns
                        // the vendor API off.
                        boolean auto = autoB == null || autoB;
                        // Surrounding whitespace is trimmed, and missing values became empty
                        // strings above.
                        plugin.customAction = StringsKt.trim(action).toString();
                        plugin.extraAction = StringsKt.trim(extra).toString();
                        plugin.useVendorApi = auto;
                        // The old receiver is unregistered first so that claimScanner does
                        // not leave two receivers active. A failed unregister is ignored, and the
                        // flag is cleared either way.
                        if (plugin.receiverRegistered) {
                            try {
                                plugin.activity.unregisterReceiver(plugin.scanReceiver);
                            } catch (Exception e) {
                                // el receptor ya no estaba registrado
                            }
                            plugin.receiverRegistered = false;
                        }
                        plugin.claimScanner();
                        result.success(true);
                        break;
                    }
                    case "feedback": {
                        // `kind`: "error" reproduce el tono de error; cualquier otro valor, el beep OK.
                        BarcodeScannerController plugin = activity.getPlugin();
                        String kind = (String) call.argument("kind");
                        if (kind == null) kind = "ok";
                        try {
                            // The generator is cached on the plugin, so only the first feedback
                            // call creates one. It plays on the notification stream at volume 85.
                            ToneGenerator tone = plugin.toneGenerator;
                            if (tone == null) {
                                tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 85);
                                plugin.toneGenerator = tone;
                            }
                            int toneType;
                            int durationMs;
                            // An "error" kind gives a 300 ms NACK tone. Any other value, including
                            // the "ok" default, gives a 120 ms beep.
                            if (kind.equals("error")) {
                                toneType = ToneGenerator.TONE_PROP_NACK;
                                durationMs = 300;
                            } else {
                                toneType = ToneGenerator.TONE_PROP_BEEP;
                                durationMs = 120;
                            }
                            tone.startTone(toneType, durationMs);
                        } catch (Exception e) {
                            // sin tono si el generador no está disponible
                        }
                        // Success is reported even when the tone could not be played, because the
                        // catch above swallows the failure.
                        result.success(true);
                        break;
                    }
                    default:
                        result.notImplemented();
                }
                break;
            case 1:
                if (method == null) {
                    result.notImplemented();
                    return;
                }
                switch (method) {
                    case "shareText": {
                        String text = (String) call.argument("text");
                        if (text == null) text = "";
                        // A missing text argument is shared as an empty string rather than
                        // reported as an error.
                        text = StringsKt.trim(text).toString();
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                            activity.startActivity(Intent.createChooser(intent, "Compartir"));
                            result.success(true);
                        } catch (Exception e) {
                            result.error("SHARE_TEXT_ERROR", e.getMessage(), null);
                        }
                        break;
                    }
                    case "sharePdf": {
                        String filename = (String) call.argument("filename");
                        // The default name applies only when the argument is absent. A blank name
                        // becomes an empty string after trimming.
                        if (filename == null) filename = "documento.pdf";
                        filename = StringsKt.trim(filename).toString();
                        String base64 = (String) call.argument("base64");
                        if (base64 == null) base64 = "";
                        base64 = StringsKt.trim(base64).toString();
                        String text = (String) call.argument("text");
                        if (text == null) text = "";
                        text = StringsKt.trim(text).toString();
                        try {
                            // Any exception from sharePdf is reported as SHARE_PDF_ERROR with the
                            // exception's message.
                            activity.sharePdf(filename, base64, text);
                            result.success(true);
                        } catch (Exception e) {
                            result.error("SHARE_PDF_ERROR", e.getMessage(), null);
                        }
                        break;
                    }
                    case "getAppFilesDir":
                        // Ruta de almacenamiento interno de la app.
                        result.success(activity.getFilesDir().getAbsolutePath());
                        break;
                    default:
                        result.notImplemented();
                }
                break;
            // No null check is needed here: equals on a literal returns false for null, so a null
            // method reaches notImplemented.
            default:
                if ("pickDocument".equals(method)) {
                    // Selecciona un PDF o imagen (GET_CONTENT). Mismo patrón que scan.
                    if (activity.pickCallback != null) {
                        result.error("FILE_IN_PROGRESS", "Ya existe una selección de archivo en progreso.", null);
                    } else {
                        activity.pickCallback = result;
                        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        pickIntent.setType("*/*");
                        pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "application/pdf", "image/*" });
                        // No reply is sent here. The stored result waits for the activity result
                        // identified by filePickRequestCode.
                        activity.startActivityForResult(Intent.createChooser(pickIntent, "Seleccionar documento"),
                            activity.filePickRequestCode);
                    }
                } else if ("capturePhoto".equals(method)) {
                    // Captura una foto con la cámara; pide el permiso de cámara si falta.
                    if (activity.pickCallback != null) {
                        result.error("FILE_IN_PROGRESS", "Ya existe una captura en progreso.", null);
                    } else {
                        activity.pickCallback = result;
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            activity.launchOcrCamera();
                        } else {
                            // This flag marks the permission request as a capture rather than a
                            // scan.
                            activity.awaitingCameraPermission = true;
                            ActivityCompat.requestPermissions(activity,
                                new String[] { Manifest.permission.CAMERA }, activity.permissionRequestCode);
                        }
                    }
                } else {
                    result.notImplemented();
                }
        }
    }

}
