package scan;

import android.app.Activity;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.HashMap;

/**
 * What MainActivity.startBarcodeScan fills in to build the scan intent: the activity that starts
 * it, the scanner activity it targets, the extras it carries and the request code its result
 * comes back with.
 */
public final class ScanIntentBuilder {
    public final Activity activity;
    public Class<?> targetClass;
    public final HashMap<String, Object> extras = new HashMap<>();
    public final int requestCode = IntentIntegrator.REQUEST_CODE;

    public ScanIntentBuilder(Activity activity) {
        this.activity = activity;
    }
}
