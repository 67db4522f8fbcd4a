/*
 * Relays incoming intents as ordered broadcasts. An intent carrying the bluetooth device extra is
 * re-sent under its own action with that extra; any other is rebuilt from its intent_action and
 * intent_data string extras and stamped with a notifications_id from the shared
 * Application.INTENT_ID counter.
 */
package com.fendatro.android.assetcontrol.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.fendatro.android.assetcontrol.core.Application;

public class NotificationsService extends IntentService {

    public NotificationsService() {
        super("NotificationsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if (intent.getParcelableExtra("com.rfidreader.data.bluetooth.device") != null) {
                sendCustomBroadcast(intent);
            }
            else sendCustomBroadcast(intent.getStringExtra("intent_action"), intent.getStringExtra("intent_data"));
        }
    }

    private void sendCustomBroadcast(String action, String intentData) {
        Intent intent = new Intent(action);
        intent.putExtra("notifications_text", intentData);
        // Post-increment: this broadcast carries the current counter value and the next one gets
        // that value plus one.
        intent.putExtra("notifications_id", Application.INTENT_ID++);
        // A null permission means receivers need no permission to get it.
        sendOrderedBroadcast(intent, null);
    }

    private void sendCustomBroadcast(Intent incomingIntent) {
        Intent intent = new Intent(incomingIntent.getAction());
        intent.putExtra("com.rfidreader.data.bluetooth.device", (Bundle) incomingIntent.getParcelableExtra("com.rfidreader.data.bluetooth.device"));
        sendOrderedBroadcast(intent, null);
    }
}
