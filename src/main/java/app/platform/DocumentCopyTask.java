/*
 * Copies one picked document from a content URI into the cache folder evlavex_ocr under the given
 * name, on whatever thread runs it. Images then pass through MainActivity.compressImage. The
 * outcome always reaches the callback on the UI thread: the file and its MIME type go through
 * ImageResultTask, and any exception goes through ResultReporter instead.
 */
package app.platform;

import android.net.Uri;

import com.evlavex.compras.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import results.MethodResult;

public final class DocumentCopyTask implements Runnable {
   public final MainActivity activity;
   public final String fileName;
   public final Uri uri;
   public final String mimeType;
   public final MethodResult callback;

   public DocumentCopyTask(MainActivity activity, String fileName, Uri uri, String mimeType, MethodResult callback) {
      this.activity = activity;
      this.fileName = fileName;
      this.uri = uri;
      this.mimeType = mimeType;
      this.callback = callback;
   }

   @Override
   public final void run() {
      try {
         // Copy the picked content into the app cache, then re-encode images.
         File directory = new File(this.activity.getCacheDir(), "evlavex_ocr");
         if (!directory.exists()) {
            directory.mkdirs();
         }

         File file = new File(directory, this.fileName);
         try (InputStream input = this.activity.getContentResolver().openInputStream(this.uri)) {
            // A null stream becomes an exception, so it is reported through the same catch as any
            // other read failure.
            if (input == null) {
               throw new Exception("No se pudo leer el archivo.");
            }

            try (FileOutputStream output = new FileOutputStream(file)) {
               byte[] buffer = new byte[8192];
               for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
                  output.write(buffer, 0, read);
               }
            }
         }

         File resultFile;
         if (this.mimeType.startsWith("image/")) {
            resultFile = MainActivity.compressImage(file, this.mimeType);
         } else {
            resultFile = file;
         }

         // compressImage returns the same file when it leaves an image as it is, so a different
         // file means a re-encoded JPEG; a small upright PNG keeps image/png.
         String resultMime = !resultFile.equals(file) ? "image/jpeg" : this.mimeType;
         this.activity.runOnUiThread(new ImageResultTask(this.callback, resultFile, resultMime));
      } catch (Exception e) {
         this.activity.runOnUiThread(new ResultReporter(this.callback, e, 1));
      }
   }
}
