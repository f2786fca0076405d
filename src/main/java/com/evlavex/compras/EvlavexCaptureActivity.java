/*
 * Adds nothing to CaptureActivity; it gives scan intents their own activity class to target.
 */
package com.evlavex.compras;

import com.journeyapps.barcodescanner.CaptureActivity;

public final class EvlavexCaptureActivity extends CaptureActivity {
}
