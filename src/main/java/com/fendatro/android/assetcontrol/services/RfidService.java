/*
 * Starts and stops the RFID reader through Application.DEVICE_HANDLER on the IntentService worker
 * thread, so start and stop requests run one at a time in the order they were sent.
 * Application.IS_RFID_STARTED tracks the state: it is set before startRfid is called and cleared
 * only after stopRfid returns, so it reads true for the whole time the reader may be running.
 */
package com.fendatro.android.assetcontrol.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.fendatro.android.assetcontrol.core.Application;

public class RfidService extends IntentService {
    private static final String ACTION_START = "com.fendatro.android.rfidmobile.services.action.START";
    private static final String ACTION_STOP = "com.fendatro.android.rfidmobile.services.action.STOP";

    public RfidService() {
        super("RfidService");
    }

    public static void startAction(Context context) {
        Intent intent = new Intent(context, RfidService.class);
        intent.setAction(ACTION_START);
        context.startService(intent);
    }

    public static void stopAction(Context context) {
        Intent intent = new Intent(context, RfidService.class);
        intent.setAction(ACTION_STOP);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Any other action, including null, is ignored.
            if (ACTION_START.equals(action)) {
                handleActionStart();
            } else if (ACTION_STOP.equals(action)) {
                handleActionStop();
            }
        }
    }

    private void handleActionStart() {
        Application.IS_RFID_STARTED = true;
        Application.DEVICE_HANDLER.startRfid();
    }

    private void handleActionStop() {
        Application.DEVICE_HANDLER.stopRfid();
        Application.IS_RFID_STARTED = false;
    }
}
