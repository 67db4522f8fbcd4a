/*
 * Base for the shipping list screens: it sets the shared layout, finds the list and its two info
 * texts, and leaves the texts, the list contents and the item click to each subclass. onCreate
 * fills the view fields before it calls setInitialTexts and setListClickListener, so subclasses
 * may use those fields there. The list is reloaded on every resume and whenever a "BroadSyncError"
 * broadcast arrives while the screen is resumed.
 */
package com.fendatro.android.assetcontrol.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.managers.DownloadManager;
import com.fendatro.android.assetcontrol.managers.ShippingManager;

public abstract class ShippingListActivity extends BaseSyncActivity {

    private BroadcastReceiver syncErrorReceiver;
    protected ListView shippingConsultList;
    protected TextView shippingConsultNotFoundTextView;
    protected TextView shippingConsultSelectionTextView;

    protected ShippingManager shippingManager = new ShippingManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_list);
        downloadManager = new DownloadManager(this);

        shippingConsultList = findViewById(R.id.shipping_consult_list);
        shippingConsultNotFoundTextView = findViewById(R.id.shipping_consult_not_found_info);
        shippingConsultSelectionTextView = findViewById(R.id.shipping_consult_selection);

        setInitialTexts();

        // A sync error broadcast makes the subclass reload its list.
        syncErrorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("BroadSyncError")) {
                        loadShippingList();
                    }
                }
            }
        };

        setListClickListener();

    }

    @Override
    public void onResume() {
        super.onResume();
        loadShippingList();
        // The receiver is registered in onResume and unregistered in onPause, so it listens only
        // while the screen is resumed and each registration is paired with one removal.
        registerReceiver(syncErrorReceiver, new IntentFilter("BroadSyncError"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(syncErrorReceiver);
    }

    protected abstract void loadShippingList();

    protected abstract void setListClickListener();

    protected abstract void setInitialTexts();

}
