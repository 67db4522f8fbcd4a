/*
 * The reconnect runs only when DEVICE_HANDLER allows it. It runs as a DeviceConnectTask on the
 * thread pool behind a progress dialog, and onPostExecute asks the handler again to choose between
 * home and a failure message. This screen is also the task's DeviceConnectionHandler: it returns
 * itself and the progress dialog, and its cancel dismisses the dialog and cancels the task.
 */
package com.fendatro.android.assetcontrol.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.devices.ConnectableDevice;
import com.fendatro.android.assetcontrol.dialogs.CustomProgressDialog;
import com.fendatro.android.assetcontrol.tasks.DeviceConnectTask;

/**
 * Reconnects the last reader when the device handler allows it and then opens the home. Otherwise
 * the user chooses a reader in the settings or goes on without one.
 */
public class PreConnectActivity extends BaseReceiverActivity implements DeviceConnectTask.DeviceConnectionHandler {

    private TextView messageText;
    private DeviceConnectTask deviceConnectTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_connect);

        messageText = findViewById(R.id.pre_connect_message);

        findViewById(R.id.pre_connect_settings_button).setOnClickListener(v -> {
            Intent intent = new Intent(this, SettingsDetailActivity.class);
            // Passes the id of the model selection control as settingItemId.
            intent.putExtra("settingItemId", R.id.button_select_model);
            startActivity(intent);
        });

        findViewById(R.id.pre_connect_continue_button).setOnClickListener(v -> goToMain());

        if (Application.DEVICE_HANDLER.canConnectToLastDevice())
            connectToLastDevice();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from settings, so a reader connected there is
        // shown by name.
        if (Application.CONNECTED_DEVICE != null)
            messageText.setText(getString(R.string.reader_connect_ok) + ": " + Application.CONNECTED_DEVICE.getName());
    }

    private void connectToLastDevice() {
        // Restores the saved model, so the new device takes this screen as its context and listener.
        ConnectableDevice device = Application.DEVICE_HANDLER.getLastConnectedDevice();
        Application.DEVICE_HANDLER.setContext(this);
        Application.DEVICE_HANDLER.setListener(this);

        // With no saved device no task starts and the user picks a reader or continues.
        if (device == null) {
            messageText.setText(R.string.reader_unavailable);
            return;
        }

        // Set before the task starts, while the connect is pending.
        Application.IS_CONNECTION_REQUESTED = true;
        progressDialog = new CustomProgressDialog(this, getString(R.string.connecting_with) + " " + device.getName());
        deviceConnectTask = new DeviceConnectTask(this, device) {
            @Override
            protected void onPostExecute(Void result) {
                progressDialog.dismiss();
                // DeviceHandler.connect keeps the reconnect flag only when the reader opened.
                if (Application.DEVICE_HANDLER.canConnectToLastDevice())
                    goToMain();
                else
                    messageText.setText(R.string.reader_connect_failed);
            }
        };
        // The thread pool executor keeps the connect from queuing behind other AsyncTasks on the
        // default serial executor.
        deviceConnectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public CustomProgressDialog getProgressDialog() {
        return progressDialog;
    }

    @Override
    public void cancelConnectTask() {
        // Both guards are needed: the dialog may already be closed, and the task is null when no
        // reconnect was started.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (deviceConnectTask != null)
            deviceConnectTask.cancel(true);
    }
}
