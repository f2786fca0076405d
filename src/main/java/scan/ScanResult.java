/*
 * Holds one answer from the scanner activity in final fields. The constructor stores each argument
 * as given, so any field may be null, and rawBytes keeps the caller's array rather than a copy.
 */
package scan;

import android.content.Intent;

/**
 * The scanner activity's answer to a scan intent. A cancelled scan keeps only its intent.
 */
public final class ScanResult {
    public final String contents;
    public final String formatName;
    public final byte[] rawBytes;
    /**
     * Boxed, so it can be null when no orientation came back.
     */
    public final Integer orientation;
    public final String errorCorrectionLevel;
    public final String barcodeImagePath;
    public final Intent originalIntent;

    public ScanResult(String contents, String formatName, byte[] rawBytes, Integer orientation,
            String errorCorrectionLevel, String barcodeImagePath, Intent originalIntent) {
        this.contents = contents;
        this.formatName = formatName;
        this.rawBytes = rawBytes;
        this.orientation = orientation;
        this.errorCorrectionLevel = errorCorrectionLevel;
        this.barcodeImagePath = barcodeImagePath;
        this.originalIntent = originalIntent;
    }
}
