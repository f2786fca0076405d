/*
 * Acts as a channel callback in two roles, depending on what the constructor receives as target.
 * As a reply handler it reads the "handled" flag from a JSON reply and passes it to the
 * ReplyCallback held by the outer handler. As a method handler it answers three install-related
 * methods. It reports the install permission, or opens the settings screen to request it, and it
 * opens the system installer for an APK held in the app's cache directories. Any other or null
 * method name gets notImplemented.
 */
package app.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import calls.MethodCall;
import handlers.ReplyCallback;
import kotlin.text.StringsKt;
import messaging.MessageHandler;
import messaging.ReplyHandler;
import results.MethodResult;

public final class ChannelHandler implements MessageHandler, ReplyHandler {
   public final Object target;

   public ChannelHandler(Object target) {
      this.target = target;
   }

   @Override
   public void handleKeyEventReply(Object reply) {
      // The target is another handler that wraps the reply callback.
      ChannelHandler outer = (ChannelHandler)this.target;
      // Stays false when the reply is null or getBoolean throws for a missing or non-boolean key,
      // so the callback always receives a value.
      boolean handled = false;
      if (reply != null) {
         try {
            handled = ((JSONObject)reply).getBoolean("handled");
         } catch (JSONException e) {
            Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
         }
      }

      ((ReplyCallback)outer.target).onReply(handled);
   }

   @Override
   public void onMethodCall(MethodCall call, MethodResult result) {
      // Here the target is a MethodCall whose data field holds the Activity used to start intents
      // and find the cache directories.
      MethodCall installer = (MethodCall)this.target;
      Activity activity = (Activity)installer.data;
      String method = (String)call.data;
      if (method != null) {
         switch (method) {
            case "requestInstallPermission":
               // With permission already granted this returns success(true) without opening
               // settings; otherwise it opens this package's settings screen and returns
               // success(false), because the permission is not yet granted at the time of the
               // call.
               if (installer.canInstallPackages()) {
                  result.success(Boolean.TRUE);
               } else {
                  try {
                     activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                           Uri.parse("package:" + activity.getPackageName())));
                     result.success(Boolean.FALSE);
                  } catch (Exception e) {
                     result.error("INSTALL_PERMISSION", "No se pudo abrir el permiso de instalaci\u00f3n.", e.getMessage());
                  }
               }
               return;
            case "canInstallPackages":
               result.success(installer.canInstallPackages());
               return;
            case "installApk":
               // Permission is checked before the path, so a missing permission wins over a null
               // or blank path, which gets the last INVALID_APK error.
               String path = (String)call.argument("path");
               if (!installer.canInstallPackages()) {
                  result.error("INSTALL_PERMISSION_REQUIRED",
                        "Android requiere autorizar la instalaci\u00f3n desde esta aplicaci\u00f3n.", null);
               } else if (path != null && !StringsKt.isBlank(path)) {
                  try {
                     // Canonical paths resolve symlinks and ".." before the containment check, so
                     // a path like cache/../files/app.apk is compared as files/app.apk and
                     // rejected.
                     File apkFile = new File(path).getCanonicalFile();
                     File cacheDir = activity.getCacheDir().getCanonicalFile();
                     // getExternalCacheDir can return null when external storage is unavailable;
                     // then only the internal cache directory is accepted.
                     File externalCacheDir = activity.getExternalCacheDir();
                     File externalCache;
                     if (externalCacheDir != null) {
                        externalCache = externalCacheDir.getCanonicalFile();
                     } else {
                        externalCache = null;
                     }

                     // Only files inside the app's cache directories are accepted.
                     if ((MethodCall.isWithin(apkFile, cacheDir)
                           || externalCache != null && MethodCall.isWithin(apkFile, externalCache))
                           && apkFile.isFile()) {
                        String name = apkFile.getName();
                        String extension = "";
                        // The extension is taken after the last dot and compared
                        // case-insensitively: "update.v2.APK" gives "APK" and is accepted, while a
                        // name with no dot gives "" and falls through to INVALID_APK.
                        int lastDot = name.lastIndexOf('.');
                        if (lastDot != -1) {
                           extension = name.substring(lastDot + 1);
                        }

                        if (extension.toLowerCase(Locale.ROOT).equals("apk")) {
                           // The authority is the package name plus ".fileprovider"; getUriForFile
                           // throws when the file is outside the provider's configured paths, and
                           // that ends in INSTALL_FAILED.
                           Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
                           Intent intent = new Intent("android.intent.action.VIEW");
                           intent.setDataAndType(uri, "application/vnd.android.package-archive");
                           // The read grant lets the installer open the content URI; NEW_TASK
                           // starts it in its own task.
                           intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                           // Resolving first turns a missing installer into an error result rather
                           // than an exception from startActivity.
                           if (intent.resolveActivity(activity.getPackageManager()) == null) {
                              result.error("INSTALLER_UNAVAILABLE", "Android no encontr\u00f3 un instalador.", null);
                              return;
                           }

                           activity.startActivity(intent);
                           result.success(Boolean.TRUE);
                           return;
                        }
                     }

                     result.error("INVALID_APK", "El archivo APK no es v\u00e1lido.", null);
                  } catch (Exception e) {
                     result.error("INSTALL_FAILED", "No se pudo abrir el instalador.", e.getMessage());
                  }
               } else {
                  result.error("INVALID_APK", "No se recibi\u00f3 el archivo APK.", null);
               }
               return;
            default:
               break;
         }
      }

      result.notImplemented();
   }
}
