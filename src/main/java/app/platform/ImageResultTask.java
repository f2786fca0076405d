/*
 * Runnable with two modes, chosen by the constructor. The activity constructor builds a task that
 * compresses a file to JPEG and then posts a second task to the UI thread. That second task
 * reports the result; if compression fails, a ResultReporter reports the error on the UI thread
 * instead.
 */
package app.platform;

import com.evlavex.compras.MainActivity;

import java.io.File;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import results.MethodResult;

public final class ImageResultTask implements Runnable {
   /**
    * 0 marks the compress step and 1 the report step; run treats any value other than 0 as a
    * report.
    */
   public final int kind;
   public final Object payload;
   public final File file;
   public final MethodResult callback;

   public ImageResultTask(MainActivity activity, File file, MethodResult callback) {
      this.kind = 0;
      this.payload = activity;
      this.file = file;
      this.callback = callback;
   }

   public ImageResultTask(MethodResult callback, File file, String mimeType) {
      this.kind = 1;
      this.callback = callback;
      this.file = file;
      // In this mode payload holds the mime type, while in mode 0 it holds the activity.
      this.payload = mimeType;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         // Re-encode the captured photo as JPEG off the UI thread.
         MainActivity activity = (MainActivity)this.payload;
         try {
            File compressed = MainActivity.compressImage(this.file, "image/jpeg");
            activity.runOnUiThread(new ImageResultTask(this.callback, compressed, "image/jpeg"));
         } catch (Exception e) {
            activity.runOnUiThread(new ResultReporter(this.callback, e, 0));
         }
         return;
      default:
         // Report the file's path, name and mime type.
         if (this.callback != null) {
            this.callback.success(MapsKt.mapOf(new Pair[] {
               new Pair("path", this.file.getAbsolutePath()),
               new Pair("name", this.file.getName()),
               new Pair("mime", this.payload)
            }));
         }
         return;
      }
   }
}
