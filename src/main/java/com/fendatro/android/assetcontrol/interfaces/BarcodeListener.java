/*
 * Callback that receives barcode data as a string together with an integer type.
 */
package com.fendatro.android.assetcontrol.interfaces;

public interface BarcodeListener {
    void onBarcodeListened(String data, int type);
}
