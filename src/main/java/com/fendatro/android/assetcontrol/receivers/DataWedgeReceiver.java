/*
 * Forwards each DataWedge scan broadcast to a BarcodeListener, passing the intent's data string
 * extra and a fixed 0 as the second argument; with no listener the broadcast is dropped.
 */
package com.fendatro.android.assetcontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendatro.android.assetcontrol.interfaces.BarcodeListener;

public class DataWedgeReceiver extends BroadcastReceiver {
    BarcodeListener listener;

    public DataWedgeReceiver(BarcodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null)
            listener.onBarcodeListened(intent.getStringExtra("com.symbol.datawedge.data_string"),0);
    }
}
