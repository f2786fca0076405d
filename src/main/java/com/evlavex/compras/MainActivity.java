/*
 * Hosts the app's platform side: it registers handlers on several named method channels and on one
 * event stream, and serves barcode scans, PDF sharing, document picking and camera capture for
 * OCR. Each request that needs another activity stores a pending MethodResult (scanCallback or
 * pickCallback), starts that activity, and onActivityResult routes the reply by request code,
 * answers the callback once and clears it. A permission prompt first sets an awaiting flag, and
 * onRequestPermissionsResult uses it to resume or refuse the request. The lazily built
 * BarcodeScannerController is claimed on resume, disabled and unhooked on pause, and has its tone
 * generator released on destroy. compressImage is a static helper that straightens and shrinks
 * captured images.
 */
package com.evlavex.compras;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;

import scan.ScanIntentBuilder;
import scan.ScanResult;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import androidx.core.content.FileProvider;

import app.platform.BarcodeScannerController;
import app.platform.ChannelHandler;
import app.platform.DeviceInfoHandler;
import app.platform.DocumentCopyTask;
import app.platform.ImageResultTask;
import app.platform.MainChannelHandler;
import app.platform.ScannerFactory;

import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;

import base.BaseActivity;

import calls.MethodCall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import messaging.EventSink;

import results.MethodResult;

public final class MainActivity extends BaseActivity {
    /**
     * Copied from PackageManager so grant results can be compared against a field of this class.
     */
    public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;
    public final String barcodeChannel = "odoo_pda_app/barcode_scanner";
    public final String deviceChannel = "odoo_pda_app/device";
    public final String nativeShareChannel = "odoo_pda_app/native_share";
    public final String fileChannel = "odoo_pda_app/file";
    public final String scannerEventsChannel = "odoo_pda_app/scanner_events";
    public final String installerChannel = "odoo_pda_app/installer";
    /**
     * Kotlin's lazy builds the controller from ScannerFactory on the first getPlugin call and
     * returns that same instance afterwards, so every lifecycle method works on one shared
     * controller.
     */
    public final Lazy<BarcodeScannerController> lazyPlugin = LazyKt.lazy(new ScannerFactory(this));
    /**
     * Pending reply for a barcode scan; each path that answers it sets it back to null, so it is
     * answered at most once.
     */
    public MethodResult scanCallback;
    /**
     * Shared by the file-pick and OCR-capture flows, so only one of them can be pending at a time;
     * both onActivityResult branches read it and clear it before replying.
     */
    public MethodResult pickCallback;
    /**
     * Tells onRequestPermissionsResult that the permission answer belongs to a scan, which is then
     * started or answered with null.
     */
    public boolean awaitingScanPermission;
    /**
     * Same role as the scan flag, but for the OCR camera; both flags can be handled by one
     * permission answer.
     */
    public boolean awaitingCameraPermission;
    /**
     * Request code matched in onRequestPermissionsResult; the two codes below are matched in
     * onActivityResult to tell a picked document from a camera capture.
     */
    public final int permissionRequestCode = 1101;
    public final int filePickRequestCode = 1201;
    public final int ocrRequestCode = 1202;
    /**
     * Absolute path of the temp file the camera writes into; onActivityResult reads it and resets
     * it to null.
     */
    public String ocrImagePath;

    public final BarcodeScannerController getPlugin() {
        return this.lazyPlugin.getValue();
    }

    /** Registers each channel's handler once the Flutter engine has started. */
    @Override
    protected final void configureChannels() {
        // The same MainChannelHandler class serves three channels; they are told apart only by the
        // number passed with the activity.
        this.setMethodCallHandler(this.barcodeChannel, new MainChannelHandler(this, 0));
        this.setMethodCallHandler(this.deviceChannel, new DeviceInfoHandler());
        this.setMethodCallHandler(this.nativeShareChannel, new MainChannelHandler(this, 1));
        this.setMethodCallHandler(this.fileChannel, new MainChannelHandler(this, 2));
        this.setMethodCallHandler(this.installerChannel, new ChannelHandler(new MethodCall(this, null)));
        // Scanner events reach the Dart side only while it listens.
        this.setStreamHandler(this.scannerEventsChannel, new StreamHandler() {
            @Override
            public void onListen(Object arguments, EventSink events) {
                // Keeping the sink on the controller lets it push scanner events; clearing it on
                // cancel leaves it without a sink once the Dart listener is gone.
                MainActivity.this.getPlugin().eventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                MainActivity.this.getPlugin().eventSink = null;
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Claims the scanner again on every resume, pairing with onPause, which disables it and
        // drops the receiver.
        this.getPlugin().claimScanner();
    }

    @Override
    public final void onPause() {
        BarcodeScannerController controller = this.getPlugin();
        // The app scanner is disabled before the receiver is removed and before super.onPause
        // runs.
        controller.disableAppScanner();

        if (controller.receiverRegistered) {
            try {
                controller.activity.unregisterReceiver(controller.scanReceiver);
            } catch (Exception e) {
                // receiver may already be unregistered
            }

            // Reset even if unregistering threw, so a later pause does not try to unregister the
            // same receiver again.
            controller.receiverRegistered = false;
        }

        super.onPause();
    }

    @Override
    public final void onDestroy() {
        BarcodeScannerController controller = this.getPlugin();
        ToneGenerator toneGenerator = controller.toneGenerator;
        // The tone generator may never have been created; it is nulled after release so nothing
        // uses a released instance.
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        controller.toneGenerator = null;
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.permissionRequestCode) {
            // An empty grantResults array means the request was cancelled and counts as denied.
            boolean granted = grantResults.length != 0 && grantResults[0] == PERMISSION_GRANTED;
            // The two flags are checked separately, so if both are set one grant starts both the
            // scan and the camera, and one denial answers both callbacks with null.
            if (this.awaitingScanPermission) {
                this.awaitingScanPermission = false;
                if (granted) {
                    this.startBarcodeScan();
                } else {
                    MethodResult callback = this.scanCallback;
                    if (callback != null) {
                        // A denial answers the scan with null, the same value a cancelled scan
                        // returns.
                        callback.success(null);
                    }
                    this.scanCallback = null;
                }
            }

            if (this.awaitingCameraPermission) {
                this.awaitingCameraPermission = false;
                if (granted) {
                    this.launchOcrCamera();
                } else {
                    MethodResult callback = this.pickCallback;
                    if (callback != null) {
                        callback.success(null);
                    }
                    this.pickCallback = null;
                }
            }
        }
    }

    public final void launchOcrCamera() {
        try {
            // Cleared here as well because this can be called directly, without going through the
            // permission callback.
            this.awaitingCameraPermission = false;
            File dir = new File(this.getCacheDir(), "acme_ocr");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // createTempFile gives each capture a unique name such as ocr_<random>.jpg inside the
            // cache folder, so captures do not overwrite each other.
            File file = File.createTempFile("ocr_", ".jpg", dir);
            // Stored because the camera is given an output URI, so onActivityResult has to find
            // the image through this path rather than through the returned intent.
            this.ocrImagePath = file.getAbsolutePath();
            // FileProvider needs this authority to match a provider declared by the app; a
            // mismatch throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // "output" is the key the image-capture action reads for where to write the full-size
            // photo.
            intent.putExtra("output", uri);
            // The flags grant the camera read and write access to the content URI. Without the
            // write grant the capture cannot fill the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            this.startActivityForResult(intent, this.ocrRequestCode);
        } catch (Throwable throwable) {
            // the IOException from createTempFile propagates unchecked
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Writes the decoded PDF to the share cache folder under a sanitised name and opens a chooser.
     * An empty base64 string throws before any file is touched; data that is not valid base64
     * makes Base64.decode throw.
     */
    public final void sharePdf(String filename, String base64Data, String shareText) throws Exception {
        if (base64Data.length() == 0) {
            throw new Exception("PDF vac\u00edo (base64).");
        } else {
            Pattern invalidChars = Pattern.compile("[^A-Za-z0-9._-]");
            // Each character outside letters, digits, dot, underscore and hyphen becomes an
            // underscore, so "Factura 12/3.pdf" becomes "Factura_12_3.pdf". Sharing the same name
            // again overwrites the earlier file.
            String stableName = invalidChars.matcher(filename).replaceAll("_");
            File dir = new File(this.getCacheDir(), "acme_share");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File out = new File(dir, stableName);
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            FileOutputStream stream = new FileOutputStream(out);

            // If the write fails, closeFinally closes the stream and keeps the original failure as
            // the one thrown; on success the stream is closed just after.
            try {
                stream.write(bytes);
            } catch (Throwable failure) {
                try {
                    throw failure;
                } finally {
                    CloseableKt.closeFinally(stream, failure);
                }
            }
            stream.close();

            Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", out);
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.setType("application/pdf");
            sendIntent.putExtra("android.intent.extra.STREAM", uri);
            // An empty shareText adds no text extra, so only the PDF is sent.
            if (shareText.length() > 0) {
                sendIntent.putExtra("android.intent.extra.TEXT", shareText);
            }

            // The flag grants the receiving app read access to the content URI.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(Intent.createChooser(sendIntent, "Compartir PDF"));
        }
    }

    /**
     * Builds the scan intent directly, targeting EvlavexCaptureActivity with GS1 parsing and a
     * beep, in any orientation and without saving the barcode image.
     */
    public final void startBarcodeScan() {
        this.awaitingScanPermission = false;
        ScanIntentBuilder builder = new ScanIntentBuilder(this);
        // Set before the null check below, so the intent opens EvlavexCaptureActivity.
        builder.targetClass = EvlavexCaptureActivity.class;
        HashMap<String, Object> extras = builder.extras;
        extras.put("PROMPT_MESSAGE", "Escanear");
        extras.put("BEEP_ENABLED", Boolean.TRUE);
        extras.put("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);
        extras.put("BARCODE_IMAGE_ENABLED", Boolean.FALSE);
        extras.put("ASSUME_GS1", Boolean.TRUE);
        if (builder.targetClass == null) {
            builder.targetClass = CaptureActivity.class;
        }
        Intent intent = new Intent(builder.activity, builder.targetClass);
        intent.setAction("com.google.zxing.client.android.SCAN");
        // CLEAR_TOP and CLEAR_WHEN_TASK_RESET keep a stale scanner screen from staying in the
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // copy each extra with the putExtra overload matching its type
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // With the extras above, the booleans take the Boolean branch and the prompt text
            // reaches the final toString fallback; an extra of any other type is also sent as its
            // string form.
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
                continue;
            }
            if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
                continue;
            }
            if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
                continue;
            }
            if (value instanceof Double) {
                intent.putExtra(key, (Double) value);
                continue;
            }
            if (value instanceof Float) {
                intent.putExtra(key, (Float) value);
                continue;
            }
            if (value instanceof Bundle) {
                intent.putExtra(key, (Bundle) value);
                continue;
            }
            if (value instanceof int[]) {
                intent.putExtra(key, (int[]) value);
                continue;
            }
            if (value instanceof long[]) {
                intent.putExtra(key, (long[]) value);
                continue;
            }
            if (value instanceof boolean[]) {
                intent.putExtra(key, (boolean[]) value);
                continue;
            }
            if (value instanceof double[]) {
                intent.putExtra(key, (double[]) value);
                continue;
            }
            if (value instanceof float[]) {
                intent.putExtra(key, (float[]) value);
                continue;
            }
            if (value instanceof String[]) {
                intent.putExtra(key, (String[]) value);
                continue;
            }
            intent.putExtra(key, value.toString());
        }
        // onActivityResult recognises a scan only by IntentIntegrator.REQUEST_CODE, so
        // builder.requestCode has to carry that value for the reply to reach scanCallback.
        builder.activity.startActivityForResult(intent, builder.requestCode);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        ScanResult result;
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // Any result code other than RESULT_OK still builds a result with null
            // contents, so the scan callback gets null.
            if (resultCode == Activity.RESULT_OK) {
                String scanContents = data.getStringExtra("SCAN_RESULT");
                String formatName = data.getStringExtra("SCAN_RESULT_FORMAT");
                byte[] rawBytes = data.getByteArrayExtra("SCAN_RESULT_BYTES");
                // Integer.MIN_VALUE marks a missing orientation extra, which is then stored as
                // null.
                int orientationExtra = data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
                Integer orientation = orientationExtra == Integer.MIN_VALUE ? null : Integer.valueOf(orientationExtra);
                String errorCorrectionLevel = data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
                String barcodeImagePath = data.getStringExtra("SCAN_RESULT_IMAGE_PATH");
                result = new ScanResult(scanContents, formatName, rawBytes, orientation, errorCorrectionLevel,
                        barcodeImagePath, data);
            } else {
                result = new ScanResult(null, null, null, null, null, null, data);
            }
        } else {
            result = null;
        }
        // result is non-null only for the scan request code, so the other codes fall through to
        // the branches below.
        if (result != null) {
            MethodResult callback = this.scanCallback;
            if (callback != null) {
                // Only the scanned text goes back; format, raw bytes and the other fields are
                // dropped.
                callback.success(result.contents);
            }
            this.scanCallback = null;
        } else if (requestCode == this.filePickRequestCode) {
            // The callback is taken and cleared before any work, so a second result cannot answer
            // the same request twice.
            final MethodResult cbRef = this.pickCallback;
            this.pickCallback = null;
            if (resultCode != Activity.RESULT_OK) {
                if (cbRef != null) {
                    cbRef.success(null);
                }
            } else {
                // A cancelled picker or a provider that returns no intent leaves data null; both
                // cases answer null.
                Uri uri = data != null ? data.getData() : null;
                if (uri == null) {
                    if (cbRef != null) {
                        cbRef.success(null);
                    }
                } else {
                    String mimeType = this.getContentResolver().getType(uri);
                    if (mimeType == null) {
                        // A provider that reports no type falls back to the generic binary MIME
                        // type.
                        mimeType = "application/octet-stream";
                    }

                    String originalName = null;

                    try {
                        // "_display_name" is the standard column for the name shown for a
                        // document; providers may lack it or fail the query.
                        String[] projection = new String[]{"_display_name"};
                        Cursor metaCursor = this.getContentResolver().query(uri, projection, null, null, null);
                        if (metaCursor != null) {
                            try {
                                int idx = metaCursor.getColumnIndex("_display_name");
                                // getColumnIndex returns -1 when the provider lacks the column,
                                // and moveToFirst is false on an empty cursor; both leave the name
                                // null.
                                if (idx >= 0 && metaCursor.moveToFirst()) {
                                    originalName = metaCursor.getString(idx);
                                }
                            } catch (Throwable failure) {
                                try {
                                    throw failure;
                                } finally {
                                    CloseableKt.closeFinally(metaCursor, failure);
                                }
                            }
                            metaCursor.close();
                        }
                    } catch (Exception e) {
                        // the display name is optional; fall back to the default below
                    }

                    if (originalName == null) {
                        // Default name when none was found; it has no extension.
                        originalName = "documento";
                    }

                    Pattern invalidChars = Pattern.compile("[^A-Za-z0-9._-]");
                    // Uses the same sanitising rule as sharePdf, so "mi foto (1).jpg" becomes
                    // "mi_foto__1_.jpg".
                    String stableName = invalidChars.matcher(originalName).replaceAll("_");
                    // The copy runs off the main thread. DocumentCopyTask receives the callback and
                    // is responsible for answering it.
                    new Thread(new DocumentCopyTask(this, stableName, uri, mimeType, cbRef)).start();
                }
            }
        } else {
            if (requestCode == this.ocrRequestCode) {
                final MethodResult cbRef = this.pickCallback;
                this.pickCallback = null;
                // The path is read and cleared together with the callback, so one capture result
                // cannot be processed twice.
                final String capturedPath = this.ocrImagePath;
                this.ocrImagePath = null;
                if (resultCode != Activity.RESULT_OK) {
                    if (cbRef != null) {
                        cbRef.success(null);
                    }
                } else if (capturedPath != null) {
                    File imageFile = new File(capturedPath);
                    // The camera can report RESULT_OK without writing anything; a missing or
                    // zero-length file answers null instead of starting the task.
                    if (imageFile.exists() && imageFile.length() > 0L) {
                        // The image is handled off the main thread; ImageResultTask receives the
                        // callback and answers it.
                        new Thread(new ImageResultTask(this, imageFile, cbRef)).start();
                    } else {
                        if (cbRef != null) {
                            cbRef.success(null);
                        }
                    }
                } else {
                    if (cbRef != null) {
                        cbRef.success(null);
                    }
                }
            } else {
                // Request codes not handled here are passed to the base activity.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Rotates the image upright from its EXIF orientation and limits its longer side to 3000 px,
     * writing it as a JPEG named "&lt;name&gt;_ocr.jpg" beside the source. Returns the source file
     * when nothing needs to change or the image cannot be decoded.
     */
    public static File compressImage(File sourceFile, String mimeType) throws IOException {
        // The first decode only reads the size, so no pixels are allocated; an unreadable file
        // leaves outWidth at -1 and the method returns the source.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), opts);
        if (opts.outWidth > 0) {
            if (opts.outHeight > 0) {
                float orientation = 0.0F;

                try {
                    ExifInterface exif = new ExifInterface(sourceFile.getAbsolutePath());
                    // EXIF orientation 3, 6 and 8 map to rotations of 180, 90 and 270 degrees; any
                    // other value, including the mirrored ones, leads to no rotation.
                    int orientationTag = exif.getAttributeInt("Orientation", 1);
                    switch (orientationTag) {
                        case 3:
                            orientation = 180.0F;
                            break;
                        case 6:
                            orientation = 90.0F;
                            break;
                        case 8:
                            orientation = 270.0F;
                            break;
                        default:
                            orientation = 0.0F;
                    }
                } catch (Exception e) {
                    // Unreadable EXIF data is treated as already upright.
                    orientation = 0.0F;
                }

                int maxDim = Math.max(opts.outWidth, opts.outHeight);
                boolean isSupportedMime = mimeType.equals("image/jpeg") || mimeType.equals("image/png");
                // A file that is upright, at most 3000 px and JPEG or PNG is returned untouched;
                // any other type, for example WebP, is always re-encoded as JPEG.
                if (orientation != 0.0F || maxDim > 3000 || !isSupportedMime) {
                    int sampleSize;
                    // Picks the largest power-of-two sample size that still leaves the longer side
                    // at least 3000 px. For 8000 px: 8000/2 = 4000 passes and 8000/4 = 2000 stops,
                    // so the sample size is 2 and the decode is about 4000 px.
                    for (sampleSize = 1; maxDim / (sampleSize * 2) >= 3000; sampleSize *= 2) {
                    }

                    BitmapFactory.Options sampleOpts = new BitmapFactory.Options();
                    sampleOpts.inSampleSize = sampleSize;
                    Bitmap bmp = BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), sampleOpts);
                    if (bmp == null) {
                        return sourceFile;
                    }

                    maxDim = Math.max(bmp.getWidth(), bmp.getHeight());
                    // Exact scaling after sampling: a 4000 px side gives 3000/4000 = 0.75, which
                    // brings it to 3000 px.
                    float scale = maxDim > 3000 ? 3000F / maxDim : 1.0F;
                    if (orientation != 0.0F || scale < 1.0F) {
                        Matrix matrix = new Matrix();
                        if (scale < 1.0F) {
                            matrix.postScale(scale, scale);
                        }

                        if (orientation != 0.0F) {
                            // Rotation is added after scaling, so the scale applies on the
                            // unrotated axes before the image is turned.
                            matrix.postRotate(orientation);
                        }

                        Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                        // createBitmap can return the same instance when the matrix changes
                        // nothing; recycling it then would destroy the bitmap still in use.
                        if (!rotated.equals(bmp)) {
                            bmp.recycle();
                        }

                        bmp = rotated;
                    }

                    File parentDir = sourceFile.getParentFile();
                    String baseName = sourceFile.getName();
                    int lastDot = baseName.lastIndexOf(".");
                    if (lastDot != -1) {
                        baseName = baseName.substring(0, lastDot);
                    }

                    // "IMG_1.png" becomes "IMG_1_ocr.jpg" in the same folder; the output is always
                    // JPEG whatever the input type.
                    File outFile = new File(parentDir, baseName.concat("_ocr.jpg"));
                    FileOutputStream stream = new FileOutputStream(outFile);

                    try {
                        // Quality 90 is used, and the same close-on-failure pattern as in sharePdf
                        // applies to the stream.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    } catch (Throwable failure) {
                        try {
                            throw failure;
                        } finally {
                            CloseableKt.closeFinally(stream, failure);
                        }
                    }
                    stream.close();

                    bmp.recycle();
                    if (outFile.length() <= 0L) {
                        // An empty output means compression wrote nothing, so the source is kept
                        // and returned instead.
                        return sourceFile;
                    }
                    if (!outFile.getAbsolutePath().equals(sourceFile.getAbsolutePath())) {
                        // The source is deleted once a non-empty replacement exists, so the caller
                        // is left with a single file.
                        sourceFile.delete();
                    }
                    return outFile;
                } else {
                    return sourceFile;
                }
            }
        }

        return sourceFile;
    }

    /**
     * T is inferred at the call site as an unchecked type, so the erased cast lets any Throwable
     * be thrown without a throws clause; the return type lets callers write "throw
     * rethrowUnchecked(...)".
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
