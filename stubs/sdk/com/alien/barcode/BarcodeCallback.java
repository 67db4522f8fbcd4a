// Stand-in for the Alien barcode SDK: no scanner hardware; only the members the app calls.
package com.alien.barcode;

public interface BarcodeCallback {
    void onBarcodeRead(String barcode);
}
