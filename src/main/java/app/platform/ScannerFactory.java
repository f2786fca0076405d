/*
 * Function0 that builds a new BarcodeScannerController bound to the given activity on every invoke
 * call.
 */
package app.platform;

import com.evlavex.compras.MainActivity;

import kotlin.jvm.functions.Function0;

public final class ScannerFactory implements Function0<BarcodeScannerController> {
   public final MainActivity activity;

   public ScannerFactory(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final BarcodeScannerController invoke() {
      return new BarcodeScannerController(this.activity);
   }
}
