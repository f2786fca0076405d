/*
 * Runnable that reports a failure to a MethodResult with the exception's message: code 0 gives
 * CAPTURE_PHOTO_ERROR, any other code gives PICK_FILE_ERROR, and a null result is skipped.
 */
package app.platform;

import results.MethodResult;

public final class ResultReporter implements Runnable {
   public final Exception error;
   public final MethodResult result;
   public final int code;

   public ResultReporter(MethodResult result, Exception error, int code) {
      this.code = code;
      this.result = result;
      this.error = error;
   }

   @Override
   public final void run() {
      switch(this.code) {
      case 0:
         // Photo capture failed.
         if (result != null) {
            // error must not be null, since its message is read here and below.
            result.error("CAPTURE_PHOTO_ERROR", error.getMessage(), null);
         }
         return;
      default:
         // Picking a file failed.
         if (result != null) {
            result.error("PICK_FILE_ERROR", error.getMessage(), null);
         }
         return;
      }
   }
}
