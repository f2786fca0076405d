package app.platform;

import com.evlavex.compras.MainActivity;

import java.io.File;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import results.MethodResult;

public final class ImageResultTask implements Runnable {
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
      this.payload = mimeType;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      Object payload = this.payload;
      File file = this.file;
      MethodResult callback = this.callback;
      switch(kind) {
      case 0:
         // Re-encode the captured photo as JPEG off the UI thread.
         MainActivity activity = (MainActivity)payload;
         try {
            File compressed = MainActivity.compressImage(file, "image/jpeg");
            activity.runOnUiThread(new ImageResultTask(callback, compressed, "image/jpeg"));
         } catch (Exception e) {
            activity.runOnUiThread(new ResultReporter(callback, e, 0));
         }
         return;
      default:
         // Report the file's path, name and mime type.
         String mimeType = (String)payload;
         if (callback != null) {
            Pair[] entries = new Pair[3];
            entries[0] = new Pair("path", file.getAbsolutePath());
            entries[1] = new Pair("name", file.getName());
            entries[2] = new Pair("mime", mimeType);
            callback.success(MapsKt.mapOf(entries));
         }
         return;
      }
   }
}
