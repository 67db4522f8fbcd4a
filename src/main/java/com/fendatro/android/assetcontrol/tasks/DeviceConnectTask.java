/*
 * Connects one device on a worker thread while a progress dialog taken from the handler is shown.
 * onPreExecute runs first on the UI thread and shows the dialog. doInBackground then passes the
 * device to the shared device handler. Cancelling either the dialog or the task leads back to the
 * handler's cancelConnectTask.
 */
package com.fendatro.android.assetcontrol.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.devices.ConnectableDevice;
import com.fendatro.android.assetcontrol.dialogs.CustomProgressDialog;

public class DeviceConnectTask extends AsyncTask<Void, String, Void> {

    public interface DeviceConnectionHandler {
        Activity getActivity();

        CustomProgressDialog getProgressDialog();

        void cancelConnectTask();
    }

    private final ConnectableDevice connectingDevice;
    private DeviceConnectionHandler deviceConnectionHandler;

    private CustomProgressDialog progressDialog;

    public DeviceConnectTask(DeviceConnectionHandler deviceConnectionHandler, ConnectableDevice connectingDevice) {
        this.deviceConnectionHandler = deviceConnectionHandler;
        this.connectingDevice = connectingDevice;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = deviceConnectionHandler.getProgressDialog();
        progressDialog.setCancelable(true);
        // The dialog does not cancel the task itself; it hands cancellation to the handler.
        progressDialog.setOnCancelListener(dialog -> deviceConnectionHandler.cancelConnectTask());
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Application.DEVICE_HANDLER.connect(connectingDevice);
        return null;
    }

    /**
     * Lets the handler tell which device this task is connecting.
     */
    public ConnectableDevice getConnectingDevice() {
        return connectingDevice;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Runs on the UI thread after the task is cancelled. If the handler's cancelConnectTask
        // cancels this task, a dialog cancel reaches the handler twice, so that method must allow
        // repeat calls.
        deviceConnectionHandler.cancelConnectTask();
    }
}
