// Stand-in for the Alien barcode SDK: no scanner hardware; only the members the app calls.
package com.alien.barcode;

import android.content.Context;

public class BarcodeReader {
    public BarcodeReader(Context context) {
    }

    public boolean isRunning() { return false; }

    public void start(BarcodeCallback callback) {
    }

    public void stop() {
    }
}
