/*
 * Static wrappers that forward to a NotificationManager: whether this app's notifications are
 * enabled, and its importance value.
 */
package app.notify;

import android.app.NotificationManager;

public abstract class NotificationUtils {
   public static boolean areNotificationsEnabled(NotificationManager manager) {
      return manager.areNotificationsEnabled();
   }

   public static int importanceOf(NotificationManager manager) {
      return manager.getImportance();
   }
}
