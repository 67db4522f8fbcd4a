/*
 * Base for reader-driven screens: it makes the visible activity the context and listener of the
 * shared device handler, and on pause unhooks it, removes reader filters and stops any running
 * RFID read. It keeps visibility and destruction flags that subclasses check before acting on
 * reader callbacks. Device notifications become a battery dialog while the screen is visible or
 * are passed to NotificationsService otherwise, and key presses are forwarded to an optional
 * KeyListener.
 */
package com.fendatro.android.assetcontrol.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.dialogs.BatteryLowDialog;
import com.fendatro.android.assetcontrol.dialogs.CustomProgressDialog;
import com.fendatro.android.assetcontrol.dialogs.PasswordDialog;
import com.fendatro.android.assetcontrol.interfaces.MessagingListener;
import com.fendatro.android.assetcontrol.services.NotificationsService;

public abstract class BaseReceiverActivity extends AppCompatActivity implements MessagingListener {

    /**
     * isActivityVisible is true between onResume and onPause; isActivityDestroyed becomes true in
     * onDestroy and is never reset.
     */
    public boolean isActivityVisible;
    public boolean isActivityDestroyed;

    protected CustomProgressDialog progressDialog;
    protected Menu menu;
    private KeyListener keyListener;

    // region Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here so the handler points at this activity before its first resume.
        Application.DEVICE_HANDLER.setContext(this);
        Application.DEVICE_HANDLER.setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered again on every resume because another screen may have taken over the
        // handler's context and listener in the meantime.
        Application.DEVICE_HANDLER.setContext(this);
        Application.DEVICE_HANDLER.setListener(this);
        isActivityVisible = true;

        // Clears all of this app's notifications once it is in front, including any posted while
        // it was hidden.
        cancelAllNotifications();

    }

    private void cancelAllNotifications() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The listener is dropped, filters removed and any read stopped, so a paused screen leaves
        // the reader idle and unfiltered for the next one.
        Application.DEVICE_HANDLER.unsetListener();
        isActivityVisible = false;

        // Cancelar solicitud RFID / Remover filtros
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.removeFilters();

            if (Application.IS_RFID_STARTED) {
                Application.DEVICE_HANDLER.stopRfid();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityDestroyed = true;
    }
    // endregion


    // region Receiver
    public void sendNotification(String intentAction, String intentData) {
        // While visible, only the battery critical and low actions produce a dialog and other
        // actions are dropped; while hidden, every action is passed with its data to
        // NotificationsService.
        if (isActivityVisible) {
            if (intentAction.equalsIgnoreCase("com.rfidreader.battery.critical") || intentAction.equalsIgnoreCase("com.rfidreader.battery.low")) {
                BatteryLowDialog dialog = new BatteryLowDialog(this, intentData);
                dialog.show();
            }
        } else {
            Intent intent = new Intent(this, NotificationsService.class);
            intent.putExtra("intent_action", intentAction);
            intent.putExtra("intent_data", intentData);
            startService(intent);
        }
    }

    @Override
    public void onNotification(int id) {

    }

    @Override
    public void onDialog(int id) {

    }
    // endregion


    // region Dialogs
    @Override
    public void onPasswordDialog(PasswordDialog.PasswordObtainedListener listener) {

    }

    @Override
    public void onConfigurationUpdate() {

    }

    @Override
    public void onMessage(int message) {
        // Needs a view with id main_layout in the subclass layout; message is a string resource
        // id.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_layout), getResources().getText(message), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void onDialogDismiss() {
        // Closes the progress dialog only if a subclass created it and it is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    // endregion


    public interface KeyListener {
        void onKeyPressed(int keyCode, KeyEvent keyEvent);

        void onKeyReleased(int keyCode, KeyEvent keyEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener sees the key first, then default handling runs and its result is returned,
        // so the listener cannot consume the event.
        if (keyListener != null) {
            keyListener.onKeyPressed(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyListener != null) {
            keyListener.onKeyReleased(keyCode, event);
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Holds a single listener; setting a new one replaces the previous, and null stops forwarding.
     */
    public void setKeyListener(KeyListener keyListener) {
        this.keyListener = keyListener;
    }
}
