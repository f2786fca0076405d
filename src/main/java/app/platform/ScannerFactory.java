package app.platform;

import com.evlavex.compras.MainActivity;

import functions.Factory;

public final class ScannerFactory implements Factory {
   public final MainActivity activity;

   public ScannerFactory(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final Object create() {
      return new BarcodeScannerController(this.activity);
   }
}
