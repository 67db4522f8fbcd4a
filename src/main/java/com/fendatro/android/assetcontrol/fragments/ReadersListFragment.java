/*
 * Lists the readers reported by Application.DEVICE_HANDLER and starts a background
 * DeviceConnectTask when the user taps a reader that is not the connected one. onActivityCreated
 * builds the list and its adapter, and connects automatically when asked to and exactly one reader
 * exists. From then on, the public bluetooth methods and capabilitiesReceivedforDevice keep the
 * rows in step with pairing, connection and capability events. As the task's
 * DeviceConnectionHandler, the fragment supplies the progress dialog and the cancel method. The
 * static PasswordDialog.isDialogShowing flag carries a pending or interrupted password dialog
 * across pause and resume.
 */
package com.fendatro.android.assetcontrol.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.activities.BaseReceiverActivity;
import com.fendatro.android.assetcontrol.adapters.ReaderListAdapter;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.devices.ConnectableDevice;
import com.fendatro.android.assetcontrol.dialogs.CustomProgressDialog;
import com.fendatro.android.assetcontrol.dialogs.PasswordDialog;
import com.fendatro.android.assetcontrol.tasks.DeviceConnectTask;

import java.util.ArrayList;

public class ReadersListFragment extends Fragment implements DeviceConnectTask.DeviceConnectionHandler {

    /**
     * Filled once in onActivityCreated and handed to the adapter; later additions and removals go
     * through the adapter.
     */
    private ArrayList<ConnectableDevice> readersList = new ArrayList<>();
    private ReaderListAdapter readerListAdapter;

    private CustomProgressDialog progressDialog;
    /**
     * Only one connection attempt runs at a time: while this task exists and has not been
     * cancelled, connectToReader starts no other.
     */
    private DeviceConnectTask deviceConnectTask;

    private TextView tv_emptyView;
    private ListView pairedListView;

    public static final String PARAM_AUTO_CONNECT = "autoConnect";

    private PasswordDialog passwordDialog;
    /**
     * Kept so that onResume can re-create the dialog with the same callback after it was dismissed
     * on pause or put off while the activity was hidden.
     */
    private PasswordDialog.PasswordObtainedListener passwordObtainedListener;

    private void connectToReader(int pos, ConnectableDevice device) {
        // If the handler reports that it cannot connect, the Bluetooth-disabled message is shown
        // and the tapped row is unchecked, so the list shows no selection for a reader that was
        // never contacted.
        if (Application.DEVICE_HANDLER.canConnect()) {
            if (deviceConnectTask != null && !deviceConnectTask.isCancelled()) {
                return;
            }
            Application.IS_CONNECTION_REQUESTED = true;
            // The progress dialog is only created here, not shown; the task reaches it through
            // getProgressDialog.
            progressDialog = new CustomProgressDialog(getActivity(), getResources().getString(R.string.connecting_with) + " " + device.getName());
            deviceConnectTask = new DeviceConnectTask(this, device);
            deviceConnectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            if (getActivity() != null)
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.error_bluetooth_disabled), Toast.LENGTH_SHORT).show();
            pairedListView.setItemChecked(pos, false);
        }
    }

    private AdapterView.OnItemClickListener mDeviceClickListener = (parent, v, pos, id) -> {
        // Tapping the reader equal to Application.CONNECTED_DEVICE does nothing. Tapping any other
        // reader, or any reader while none is connected, starts a connection.
        ConnectableDevice connectableDevice = readerListAdapter.getItem(pos);
        if (Application.CONNECTED_DEVICE == null)
            connectToReader(pos, connectableDevice);
        else if (!Application.CONNECTED_DEVICE.equals(connectableDevice))
            connectToReader(pos, connectableDevice);
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_readers_list, container, false);
    }

    private void checkAndConnectToReader(int position) {
        ConnectableDevice connectableDevice = readerListAdapter.getItem(position);
        if (Application.CONNECTED_DEVICE == null)
            connectToReader(position, connectableDevice);
        else if (!Application.CONNECTED_DEVICE.equals(connectableDevice))
            connectToReader(position, connectableDevice);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setIcon(R.drawable.dl_rdl);
                actionBar.setTitle(R.string.title_readers_list);
            }
            this.readersList.clear();
            this.readersList.addAll(Application.DEVICE_HANDLER.getAvailableDevices());

            readerListAdapter = new ReaderListAdapter(activity, R.layout.item_reader, readersList);

            pairedListView = activity.findViewById(R.id.bondedReadersList);
            tv_emptyView = activity.findViewById(R.id.empty);

            // With no readers the adapter stays unset and the empty text view is shown instead.
            // bluetoothDevicePaired attaches the adapter once the first reader appears.
            if (readerListAdapter.getCount() == 0) {
                pairedListView.setEmptyView(tv_emptyView);
            }
            else {
                pairedListView.setAdapter(readerListAdapter);
            }

            pairedListView.setOnItemClickListener(mDeviceClickListener);

            Bundle extras = getArguments();
            if (extras != null) {
                boolean autoConnect = extras.getBoolean(PARAM_AUTO_CONNECT, false);
                // Auto-connect runs only when the argument asks for it and there is exactly one
                // reader. With zero readers or two, the user must choose.
                if (autoConnect && this.readersList.size() == 1)
                    checkAndConnectToReader(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A dialog dismissed in onPause, or put off by showPasswordDialog while the activity was
        // hidden, is shown again here with the stored listener.
        if (PasswordDialog.isDialogShowing) {
            if (passwordDialog == null || !passwordDialog.isShowing()) {
                showPasswordDialog(this.passwordObtainedListener);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (passwordDialog != null && passwordDialog.isShowing()) {
            PasswordDialog.isDialogShowing = true;
            passwordDialog.dismiss();
        }
    }

    public void bluetoothDevicePaired(ConnectableDevice device) {
        if (readerListAdapter != null && device != null) {
            // The count is checked before the add. A count of 0 means the adapter was never
            // attached, or the list was emptied, so the adapter is attached and the empty text
            // hidden first.
            if (readerListAdapter.getCount() == 0) {
                tv_emptyView.setVisibility(View.GONE);
                pairedListView.setAdapter(readerListAdapter);
            }
            readerListAdapter.add(device);
            readerListAdapter.notifyDataSetChanged();
        }
    }

    public void bluetoothDeviceConnected(ConnectableDevice device) {
        if (device != null)
            changeTextStyle(device, true);
    }

    public void bluetoothDeviceDisConnected(ConnectableDevice device) {
        // A pending connect is cancelled only when the disconnected device has the same name,
        // ignoring case, as the one the task is connecting to. A disconnect of another reader
        // leaves the task running.
        if (device != null && deviceConnectTask != null && !deviceConnectTask.isCancelled() && deviceConnectTask.getConnectingDevice().getName().equalsIgnoreCase(device.getName()))
            cancelConnectTask();
        if (passwordDialog != null && passwordDialog.isShowing()) {
            PasswordDialog.isDialogShowing = true;
            passwordDialog.dismiss();
        }
        if (device != null)
            changeTextStyle(device, false);
    }

    public void bluetoothDeviceConnFailed(ConnectableDevice device) {
        cancelConnectTask();
        if (device != null)
            changeTextStyle(device, false);
    }

    public void bluetoothDeviceUnPaired(ConnectableDevice device) {
        if (readerListAdapter != null && device != null) {
            readerListAdapter.remove(device);
            if (readerListAdapter.getCount() == 0) {
                pairedListView.setEmptyView(tv_emptyView);
            }
            readerListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the stored device state and refreshes the rows. Connecting only sets the flag.
     * Disconnecting also blanks model and serial, which capabilitiesReceivedforDevice fills again
     * after the next connection. A device the adapter does not hold gives position -1 and is
     * ignored.
     */
    private void changeTextStyle(ConnectableDevice device, boolean connected) {
        int position = readerListAdapter.getPosition(device);
        if (position >= 0) {
            ConnectableDevice connectableDevice = readerListAdapter.getItem(position);
            if (connectableDevice != null) {
                if (connected) {
                    connectableDevice.setConnected(true);
                }
                else {
                    connectableDevice.setModel("");
                    connectableDevice.setSerial("");
                    connectableDevice.setConnected(false);
                }
                readerListAdapter.notifyDataSetChanged();
            }
        }
    }

    public void capabilitiesReceivedforDevice() {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                int positionInList = readerListAdapter.getPosition(Application.CONNECTED_DEVICE);
                if (positionInList >= 0) {
                    ConnectableDevice device = readerListAdapter.getItem(readerListAdapter.getPosition(Application.CONNECTED_DEVICE));
                    if (device != null) {
                        // The adapter's entry is found by equality with CONNECTED_DEVICE and gets
                        // its model and serial copied over, so the row shows them even if the two
                        // are separate objects.
                        device.setModel(Application.CONNECTED_DEVICE.getModel());
                        device.setSerial(Application.CONNECTED_DEVICE.getSerial());
                        device.setConnected(true);
                    }
                    readerListAdapter.notifyDataSetChanged();
                }
            });
    }

    public void showPasswordDialog(PasswordDialog.PasswordObtainedListener listener) {
        this.passwordObtainedListener = listener;
        // The dialog is shown only while the host is a BaseReceiverActivity marked visible.
        // Otherwise the request is only recorded in the static flag, and onResume shows the dialog
        // later.
        if (getActivity() instanceof BaseReceiverActivity && ((BaseReceiverActivity)getActivity()).isActivityVisible) {
            passwordDialog = new PasswordDialog(getContext(), this.passwordObtainedListener);
            passwordDialog.show();
        }
        else {
            PasswordDialog.isDialogShowing = true;
        }
    }

    @Override
    public CustomProgressDialog getProgressDialog() {
        return progressDialog;
    }

    @Override
    public void cancelConnectTask() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (deviceConnectTask != null)
            deviceConnectTask.cancel(true);
    }
}
