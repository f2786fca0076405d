package app.platform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.ColorSpace;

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

   // Flag 2 registers the receiver as exported.
   public static void registerExportedReceiver(Activity activity, BroadcastReceiver receiver, IntentFilter filter) {
      activity.registerReceiver(receiver, filter, 2);
   }

   public static void makeImportantForAutofill(AccessibleView view) {
      view.setImportantForAutofill(1);
   }
}
