/*
 * Static one-line wrappers around framework calls; callers do any API-level check themselves, as
 * BarcodeScannerController does before registerExportedReceiver.
 */
package app.platform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.ColorSpace;
import android.view.View;

import views.AccessibleView;

import java.util.Locale;

public abstract class PlatformCompat {
   public static ColorSpace srgbColorSpace() {
      return ColorSpace.get(ColorSpace.Named.SRGB);
   }

   public static Locale.LanguageRange languageRange(String range) {
      return new Locale.LanguageRange(range);
   }

   public static void noop() {
   }

   public static void registerExportedReceiver(Activity activity, BroadcastReceiver receiver, IntentFilter filter) {
      // RECEIVER_EXPORTED lets broadcasts sent by other apps, such as scanner services, reach this
      // receiver.
      activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
   }

   public static void makeImportantForAutofill(AccessibleView view) {
      view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
   }
}
