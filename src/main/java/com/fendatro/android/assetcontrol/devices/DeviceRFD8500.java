/*
 * Drives a handheld reader that offers both RFID and barcode scanning, over two channels: the
 * scanner SDK (SDKHandler) for barcode events and communication sessions, and a Bluetooth serial
 * link through BluetoothManager that carries ASCII protocol commands built with the ASCII SDK.
 * Connecting runs as a chain. open() sets up the SDK session and then asks BluetoothManager to
 * connect. The handler's MESSAGE_CONNECTED branch sends a connect or admconnect command. A
 * "Connection Successful" status starts RetrieveReaderSettingsTask, and a regulatory reply can
 * trigger getReaderDefaultSetting. Outgoing calls are serialized to text in sendCommand. Incoming
 * text enters dataReceivedFromBluetooth, and getReplyDetails routes it to the configuration cache,
 * response handling or notification handling. State is shared through Application statics and a
 * few static fields, and disconnects go through a polling task and a bounded number of automatic
 * reconnects.
 */
package com.fendatro.android.assetcontrol.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.core.Constants;
import com.fendatro.android.assetcontrol.dialogs.PasswordDialog;
import com.fendatro.android.assetcontrol.enumerators.OPERATING_MODE;
import com.fendatro.android.assetcontrol.enumerators.POWER_LEVEL;
import com.fendatro.android.assetcontrol.enumerators.RFID_MEMORY_BANK;
import com.fendatro.android.assetcontrol.enumerators.RFID_SESSION;
import com.fendatro.android.assetcontrol.enumerators.TAG_ACCESS_OPERATION;
import com.fendatro.android.assetcontrol.enumerators.TAG_ACCESS_OPERATION_RESULT;
import com.fendatro.android.assetcontrol.interfaces.BluetoothDeviceFoundHandler;
import com.fendatro.android.assetcontrol.interfaces.RFD8500DisconnectHandler;
import com.fendatro.android.assetcontrol.managers.BluetoothManager;
import com.fendatro.android.assetcontrol.receivers.BluetoothReceiver;
import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.ASCIIUtil;
import com.zebra.ASCII_SDK.AcessOperation;
import com.zebra.ASCII_SDK.COMMAND_TYPE;
import com.zebra.ASCII_SDK.CONFIG_TYPE;
import com.zebra.ASCII_SDK.Command;
import com.zebra.ASCII_SDK.Command_BeginAccessSequence;
import com.zebra.ASCII_SDK.Command_Connect;
import com.zebra.ASCII_SDK.Command_EndAccessSequence;
import com.zebra.ASCII_SDK.Command_ExecAccessSequence;
import com.zebra.ASCII_SDK.Command_GetAllSupportedRegions;
import com.zebra.ASCII_SDK.Command_GetAttrInfo;
import com.zebra.ASCII_SDK.Command_GetCapabilities;
import com.zebra.ASCII_SDK.Command_GetDeviceInfo;
import com.zebra.ASCII_SDK.Command_GetRegion;
import com.zebra.ASCII_SDK.Command_GetSupportedLinkprofiles;
import com.zebra.ASCII_SDK.Command_GetVersion;
import com.zebra.ASCII_SDK.Command_Inventory;
import com.zebra.ASCII_SDK.Command_Lock;
import com.zebra.ASCII_SDK.Command_ProtocolConfig;
import com.zebra.ASCII_SDK.Command_Read;
import com.zebra.ASCII_SDK.Command_SetAccessCriteria;
import com.zebra.ASCII_SDK.Command_SetAntennaConfiguration;
import com.zebra.ASCII_SDK.Command_SetAttr;
import com.zebra.ASCII_SDK.Command_SetDynamicPower;
import com.zebra.ASCII_SDK.Command_SetQueryParams;
import com.zebra.ASCII_SDK.Command_SetRegulatory;
import com.zebra.ASCII_SDK.Command_SetReportConfig;
import com.zebra.ASCII_SDK.Command_SetSelectRecords;
import com.zebra.ASCII_SDK.Command_SetStartTrigger;
import com.zebra.ASCII_SDK.Command_SetStopTrigger;
import com.zebra.ASCII_SDK.Command_Write;
import com.zebra.ASCII_SDK.Command_abort;
import com.zebra.ASCII_SDK.Command_admconnect;
import com.zebra.ASCII_SDK.Command_admdisconnect;
import com.zebra.ASCII_SDK.Command_admlistconnections;
import com.zebra.ASCII_SDK.Command_setuniquereport;
import com.zebra.ASCII_SDK.ENUM_ACCESS_PERMISSIONS;
import com.zebra.ASCII_SDK.ENUM_ACTION;
import com.zebra.ASCII_SDK.ENUM_BATCH_MODE;
import com.zebra.ASCII_SDK.ENUM_BEEPER_VOLUME;
import com.zebra.ASCII_SDK.ENUM_MEMORY_BANK;
import com.zebra.ASCII_SDK.ENUM_SESSION;
import com.zebra.ASCII_SDK.ENUM_SL_FLAG;
import com.zebra.ASCII_SDK.ENUM_STATE;
import com.zebra.ASCII_SDK.ENUM_TARGET;
import com.zebra.ASCII_SDK.ENUM_TRIGGER_ID;
import com.zebra.ASCII_SDK.IMsg;
import com.zebra.ASCII_SDK.MetaData;
import com.zebra.ASCII_SDK.Notification;
import com.zebra.ASCII_SDK.Notification_BatchModeEvent;
import com.zebra.ASCII_SDK.Notification_BatteryEvent;
import com.zebra.ASCII_SDK.Notification_StartOperation;
import com.zebra.ASCII_SDK.Notification_StopOperation;
import com.zebra.ASCII_SDK.Notification_TriggerEvent;
import com.zebra.ASCII_SDK.Param_AccessConfig;
import com.zebra.ASCII_SDK.Param_Accesscriteria;
import com.zebra.ASCII_SDK.Param_ReportConfig;
import com.zebra.ASCII_SDK.Param_SelectRecord;
import com.zebra.ASCII_SDK.RESPONSE_TYPE;
import com.zebra.ASCII_SDK.ResponseMsg;
import com.zebra.ASCII_SDK.Response_Capabilities;
import com.zebra.ASCII_SDK.Response_ListConnectionsResponse;
import com.zebra.ASCII_SDK.Response_RegulatoryConfig;
import com.zebra.ASCII_SDK.Response_Status;
import com.zebra.ASCII_SDK.Response_SupportedLinkProfiles;
import com.zebra.ASCII_SDK.Response_SupportedRegions;
import com.zebra.ASCII_SDK.Response_TagData;
import com.zebra.scannercontrol.DCSSDKDefs;
import com.zebra.scannercontrol.DCSScannerInfo;
import com.zebra.scannercontrol.FirmwareUpdateEvent;
import com.zebra.scannercontrol.IDcsSdkApiDelegate;
import com.zebra.scannercontrol.SDKHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Implements the BluetoothManager data callback (dataReceivedFromBluetooth), the BluetoothReceiver
 * handler and the SDK delegate (the dcssdkEvent methods); connection state, the connected device,
 * port and cached reader settings live in Application statics that other code reads too.
 */
class DeviceRFD8500 extends Device implements BluetoothManager.BluetoothDataHandler,
        BluetoothReceiver.BluetoothHandler,
        IDcsSdkApiDelegate {

    /**
     * Used for shared preferences, starting the restart activity and building the SDK handler;
     * setContext swaps it later, but SDKHandler and BluetoothManager were constructed with the
     * context current at that time.
     */
    private Context context;

    /**
     * Filled by updateScannersList and kept current by the appear and disappear SDK events; open()
     * looks entries up by name and enableSymbology uses only the first entry.
     */
    private ArrayList<DCSScannerInfo> mScannerInfoList = new ArrayList<>();

    /**
     * Created once in configureSDKHandler during construction; methods that use it still check for
     * null and treat a null handler as failure.
     */
    private SDKHandler Scanner;


    /**
     * Null on hardware without Bluetooth, which is what isValid reports; isBluetoothEnabled
     * dereferences it without a check, so callers rely on isValid being true.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Reused from Application.BLUETOOTH_MANAGER when one was published, otherwise created in
     * initialize(); every sendCommand writes through it, so it must be set before any command goes
     * out.
     */
    private BluetoothManager bluetoothManager;
    /**
     * Static, so every instance notifies the same handlers of connected, failed and disconnected
     * events; addBluetoothDeviceFoundHandler keeps it free of duplicates.
     */
    private static ArrayList<BluetoothDeviceFoundHandler> bluetoothDeviceFoundHandlers = new ArrayList<>();
    /**
     * Set true as soon as getReaderDefaultSetting has written its queries, not when replies
     * arrive; it gates auto-reconnect in the connection-failed branch and in readerDisconnected,
     * and decides whether a regulatory reply refetches defaults or only refreshes link profiles.
     */
    private static boolean isReaderDefaultSettingsReceived = false;
    /**
     * Written as the inverse of setDeviceConnected's argument and cleared on MESSAGE_CONNECTED;
     * UpdateDisconnectedStatusTask polls it so a confirmed disconnect ends its wait before the
     * timeout.
     */
    private static boolean isDeviceDisconnected;
    /**
     * Counts automatic reconnect attempts after failed connections; attempts run while it is at
     * most 5, so from the initial 1 there are five attempts (1 to 5) before the count reaches 6
     * and the failure is final, and after the reset to 0 a later run gets six.
     */
    private static int autoReconnectCount = 1;
    /**
     * Most recent disconnect-polling task; its onPostExecute sets this back to null.
     */
    private UpdateDisconnectedStatusTask disconnectTask;
    /**
     * Read when a stop-operation notification ends an access read: a value of 0 reports
     * err_access_op_failed, and it is reset to 0 after every stop notification.
     */
    private int accessTagCount;
    /**
     * Attribute id handed to enableSymbology as the XML attribute id; used as given.
     */
    private static String SYMBOLOGY_CODE93 = "9";

    /**
     * Called when the SDK reports that a communication session ended; the constructor stores it
     * without a null check.
     */
    private RFD8500DisconnectHandler rfd8500DisconnectHandler;

    /**
     * The mHandler field initializer has already run before this body, so the handler exists
     * before Bluetooth and the SDK are configured; configureSDKHandler also fills the scanner list
     * that open() needs.
     */
    DeviceRFD8500(Context context, RFD8500DisconnectHandler rfd8500DisconnectHandler) {
        this.context = context;

        configureBluetooth();
        configureSDKHandler();

        this.rfd8500DisconnectHandler = rfd8500DisconnectHandler;

        // Installs a process-wide uncaught exception handler: a message containing the SDK's
        // BluetoothLEManager.start() text relaunches the app and exits with status 3, and every
        // other uncaught exception, from any thread, ends the process with status 2.
        Application.setAppExceptionHandler(
                (thread, exception) -> {
                    // getMessage() can return null, so it is checked before contains() is called
                    // on it.
                    if (exception.getMessage() != null &&
                            exception.getMessage().contains("com.zebra.scannercontrol.BluetoothLEManager.start()")) {
                        Log.d("RFD8500", "Exception Catched on Application");
                        // makeRestartActivityTask builds an intent that starts the package's
                        // launch activity as the root of a fresh task, clearing the existing task.
                        Intent startActivity = Intent.makeRestartActivityTask(
                                context.getPackageManager()
                                        .getLaunchIntentForPackage(context.getPackageName())
                                        .getComponent());
                        // The extra lets the relaunched activity tell that it was started after
                        // this SDK failure.
                        startActivity.putExtra("RESTART_MESSAGE", "ERROR RFD8500");
                        context.startActivity(startActivity);
                        // The process is ended immediately after requesting the restart, so the
                        // new activity starts in a fresh process.
                        Runtime.getRuntime().exit(3);
                    } else System.exit(2);
                }
        );
    }

    /**
     * Must run before any command is sent: it creates bluetoothManager when none was inherited,
     * publishes the manager and handler to Application, and rebuilds the available reader list
     * from the manager.
     */
    @Override
    public void initialize() {

        // Handlers are stored in a static list; initializing again with the same context adds it
        // only once.
        if (context instanceof BluetoothDeviceFoundHandler){
            // Only a context that implements BluetoothDeviceFoundHandler, typically the current
            // activity, is registered for connection events.
            addBluetoothDeviceFoundHandler((BluetoothDeviceFoundHandler) context);
        }

        if (null == bluetoothManager) {
            // The manager is bound to mHandler, so its connection messages arrive in the switch
            // built by initializeHandler.
            bluetoothManager = new BluetoothManager(context, mHandler);
        }
        // Called also when the manager came from Application, so the manager refers to this
        // instance instead of an earlier one.
        bluetoothManager.setGenericReader(this);

        //assign for further use.
        Application.BLUETOOTH_MANAGER = bluetoothManager;
        // Publishing the handler lets later instances' initializeHandler return this same object,
        // and open() posts connection failures through it.
        Application.HANDLER = mHandler;

        // Depends on bluetoothManager being non-null, which the lines above guarantee.
        loadAvailableReaders();
    }

    //Validations
    @Override
    public boolean isConnectionReady() {
        // Readiness here means only that Bluetooth is switched on; whether a reader link exists is
        // checked by isInValidState.
        return isBluetoothEnabled();
    }

    /**
     * Returns true only when Bluetooth is on and the link is connected; otherwise it posts
     * error_disconnected or error_bluetooth_disabled to the messaging listener, so callers can
     * simply return on false.
     */
    @Override
    public boolean isInValidState() {
        if (isBluetoothEnabled()) {
            if (isConnected()) {
                return true;
            }
            sendMessage(R.string.error_disconnected);
        } else {
            sendMessage(R.string.error_bluetooth_disabled);
        }
        return false;
    }

    @Override
    public boolean isValid() {
        // A null adapter means the device has no Bluetooth; isBluetoothEnabled would throw in that
        // case.
        return mBluetoothAdapter != null;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /** Returns list of available readers */
    @Override
    public ArrayList<ConnectableDevice> getAvailableReaders() {
        // Before returning, the connected reader's entry is refreshed with the connected flag,
        // serial and model from CAPABILITIES; the list returned is the shared Application list
        // itself, not a copy.
        updateConnectedDeviceDetails(Application.CONNECTED_DEVICE, true);
        return Application.AVAILABLE_DEVICES;
    }

    /** Updates paired reader list */
    private void loadAvailableReaders() {
        // Cleared first so repeated loads do not duplicate entries; each reader starts unconnected
        // with null serial and model, which updateConnectedDeviceDetails fills in later.
        Application.AVAILABLE_DEVICES.clear();
        // The HashSet collapses repeated BluetoothDevice objects that are equal before they become
        // list entries.
        HashSet<BluetoothDevice> availableReaders = new HashSet<>();
        bluetoothManager.getAvailableDevices(availableReaders);
        for (BluetoothDevice reader : availableReaders) {
            ConnectableDevice connectableDevice = new ConnectableDevice(reader, reader.getName(),
                    reader.getAddress(), null, null, false);
            Application.AVAILABLE_DEVICES.add(connectableDevice);
        }
    }

    @Override
    public ArrayList<BluetoothDeviceFoundHandler> getBluetoothDeviceFoundHandlers() {
        // Returns the live static list, so changes by the caller affect which handlers get
        // notified.
        return bluetoothDeviceFoundHandlers;
    }

    /**
     * Updates connection state, serial and model of the connected reader in the available list
     *
     * @param device    reader to update
     * @param connected <code>true</code> if the reader is connected
     */
    private void updateConnectedDeviceDetails(ConnectableDevice device, boolean connected) {
        // The argument is only tested for null; the entry is located with
        // indexOf(Application.CONNECTED_DEVICE), so nothing changes unless the connected device
        // equals an entry in AVAILABLE_DEVICES.
        if (device != null) {
            int index = Application.AVAILABLE_DEVICES.indexOf(Application.CONNECTED_DEVICE);
            if (index >= 0) {
                ConnectableDevice availableDevice = Application.AVAILABLE_DEVICES.get(index);
                if (connected) {
                    availableDevice.setConnected(true);
                    // Serial and model are copied only once the capability replies have stored
                    // them; before that the entry keeps its earlier values.
                    if (Application.CAPABILITIES.containsKey("SERIAL_NUMBER")) {
                        availableDevice.setSerial(Application.CAPABILITIES.get("SERIAL_NUMBER"));
                    }
                    if (Application.CAPABILITIES.containsKey("MODEL_NAME")) {
                        availableDevice.setModel(Application.CAPABILITIES.get("MODEL_NAME"));
                    }
                } else {
                    // Clearing serial and model on disconnect keeps a later reader from showing
                    // the previous reader's details.
                    availableDevice.setConnected(false);
                    availableDevice.setSerial(null);
                    availableDevice.setModel(null);
                }
            }
        }
    }

    /**
     * Refreshes the list of available and active scanners
     */
    private void updateScannersList()
    {
        // No-op when the SDK handler is null; the list is cleared, then available scanners and
        // then active scanners are appended to it.
        if (Scanner != null) {
            mScannerInfoList.clear();
            Scanner.dcssdkGetAvailableScannersList(mScannerInfoList);
            Scanner.dcssdkGetActiveScannersList(mScannerInfoList);
        }
    }

    /**
     * Get deviceinfo object for the corresponding name
     *
     * @param sname device name
     * @return deviceinfo corresponding to sname
     */
    private DCSScannerInfo getScannerInfo(String sname)
    {
        // Exact, case-sensitive comparison with the first match returned; null means the SDK has
        // not reported a scanner with that name, which open() treats as not openable yet.
        for (DCSScannerInfo myDCSScannerInfo : mScannerInfoList) {
            if (myDCSScannerInfo.getScannerName().equals(sname)) {
                return myDCSScannerInfo;
            }
        }
        return null;
    }

    @Override
    public boolean open(ConnectableDevice device) {

        // Two-step connect: an SDK session first, then the Bluetooth serial link. A true result
        // means only that bluetoothManager.connect was requested; the outcome arrives later as
        // MESSAGE_CONNECTED or MESSAGE_CONNECTION_FAILED.
        int nScannerId;
        DCSSDKDefs.DCSSDK_RESULT dcssdkResult;

        // The device name must match an entry in mScannerInfoList. If it does not, the reader
        // cannot be opened yet.
        DCSScannerInfo scannerInfo = getScannerInfo(device.getName());
        if (scannerInfo == null) return false;
        nScannerId = scannerInfo.getScannerID();


        // A null SDK handler is treated the same as a failed session.
        dcssdkResult = (Scanner != null) ? Scanner.dcssdkEstablishCommunicationSession(nScannerId) :
                DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
        // SCANNER_ALREADY_ACTIVE is accepted like success, so reopening a reader whose SDK session
        // is still live still reaches the Bluetooth connect.
        if ((dcssdkResult == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS) ||
                (dcssdkResult == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SCANNER_ALREADY_ACTIVE)) {
            Log.d("SCANNER_CONNECT", "DCSSDK_RESULT_SUCCESS");
            boolean isPreviousMgmtConnected = false;

            final BluetoothDevice bluetoothDevice = device.getBluetoothDevice();
            // When the current serial link uses the management port, it is dropped first so the
            // connect below opens a new link; the flag records this for the wait that follows.
            if ((Application.CONNECTED_PORT != null && Application.CONNECTED_PORT.equals("ManagementPort"))) {
                bluetoothManager.disconnect(bluetoothDevice);
                isPreviousMgmtConnected = true;
            }
            if (bluetoothManager != null
                    && bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                // The wait happens only after a management-port drop while a connection is
                // requested: it polls every 500 ms on the calling thread until the handler clears
                // CONNECTED_DEVICE, with no time limit.
                if (Application.IS_CONNECTION_REQUESTED) {
                    try {
                        while (Application.CONNECTED_DEVICE != null && isPreviousMgmtConnected) {
                            Thread.sleep(500);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Connects only to a bonded device; the reply flows through mHandler.
                bluetoothManager.connect(bluetoothDevice);
                return true;
            } else {
                // A missing manager or an unbonded device is reported through the shared handler
                // with the device under the bundle key the handler reads, so it runs the same
                // failure branch as a real failed connect; open() still returns false.
                Message msg = Application.HANDLER.obtainMessage(BluetoothManager.MESSAGE_CONNECTION_FAILED);
                Bundle bundle = new Bundle();
                bundle.putString("toast", "Unable to connect device");
                bundle.putParcelable("com.rfidreader.data.bluetooth.device", bluetoothDevice);
                msg.setData(bundle);
                Application.HANDLER.sendMessage(msg);
            }
        } else if (dcssdkResult == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE) Log.d("SCANNER_CONNECT", "DCSSDK_RESULT_FAILURE");

        return false;
    }

    /**
     * Sets IS_DISCONNECTION_REQUESTED before disconnecting so the failure and disconnect paths
     * treat the drop as intended and skip auto-reconnect, and cancels any pending reconnect;
     * returns true even when there is no manager.
     */
    @Override
    public boolean close() {
        if (bluetoothManager != null) {
            Application.IS_DISCONNECTION_REQUESTED = true;
            if (reconnectTask != null) reconnectTask.cancel(true);
            if (Application.CONNECTED_DEVICE != null) {
                bluetoothManager.disconnect(Application.CONNECTED_DEVICE.getBluetoothDevice());
            }
        }
        return true;
    }

    /**
     * checks device connection
     * @return <code>true</code> if connected else false
     */
    private boolean isConnected() {
        // False when no manager exists yet, so checks that use it are safe to call before
        // initialize().
        return bluetoothManager != null && bluetoothManager.isConnected();
    }

    @Override
    public void setDeviceConnected(boolean connected) {
        // The stored flag is the inverse; a true value here ends UpdateDisconnectedStatusTask's
        // polling early.
        isDeviceDisconnected = !connected;
    }

    /** The Handler that gets information back from the BluetoothService */
    private final Handler mHandler = initializeHandler();

    /**
     * Runs as a field initializer before the constructor body. Once Application.HANDLER is
     * published, later instances get the first handler, whose code still calls into the instance
     * that created it. The no-argument Handler binds to the constructing thread's Looper, so
     * construction must happen on a thread that has one.
     */
    private Handler initializeHandler() {

        if (null != Application.HANDLER) {
            return Application.HANDLER;
        }

        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data;
                BluetoothDevice btDevice;
                switch (msg.what) {
                    case 11:
                        break;

                    // Records the connected device, tells the handlers, checks it against the
                    // known readers, then starts the reader-level login whose status reply is
                    // handled in responseDataParsedFromGenericReader.
                    case BluetoothManager.MESSAGE_CONNECTED:
                        // save the connected device
                        data = msg.getData();
                        btDevice = data.getParcelable("com.rfidreader.data.bluetooth.device");
                        ConnectableDevice connectableDevice = new ConnectableDevice(btDevice, btDevice.getName(),
                                btDevice.getAddress(), null, null, true);
                        Application.CONNECTED_DEVICE = connectableDevice;

                        // The connect notice is shown only when a port is known and it is not the
                        // management port.
                        if (Application.CONNECTED_PORT != null && !Application.CONNECTED_PORT.equals("ManagementPort")) {
                            sendNotification(R.string.reader_connect_ok);
                        }
                        if (null != bluetoothDeviceFoundHandlers && bluetoothDeviceFoundHandlers.size() > 0) {
                            for (BluetoothDeviceFoundHandler handler : bluetoothDeviceFoundHandlers) {
                                handler.bluetoothDeviceConnected(connectableDevice);
                            }
                        }
                        // A device missing from AVAILABLE_DEVICES is disconnected at once;
                        // otherwise its entry is marked connected and isDeviceDisconnected is
                        // reset so a later disconnect poll waits again.
                        if (Application.AVAILABLE_DEVICES.indexOf(Application.CONNECTED_DEVICE) < 0) {
                            disconnectFromBluetoothDevice();
                        } else {
                            updateConnectedDeviceDetails(Application.CONNECTED_DEVICE, true);
                            isDeviceDisconnected = false;
                        }


                        // isInValidState re-checks Bluetooth and the link and posts an error if
                        // either fails; the password comes from the preferences saved after an
                        // earlier successful connect.
                        if (isInValidState()) {
                            connectableDevice.setPassword(getReaderPassword(connectableDevice.getAddress()));
                            if (Application.CONNECTED_PORT != null
                                    && Application.CONNECTED_PORT.equals("ManagementPort")) {
                                // The management port logs in with admconnect; its success leads
                                // to admlistconnections and, through the list reply, to a normal
                                // connect.
                                Command_admconnect admConnect = new Command_admconnect();
                                sendCommand(admConnect);
                            } else {
                                // With a stored password the connect command carries it; a
                                // mismatch reply opens the password dialog and the retry is sent
                                // from there.
                                if (connectableDevice.getPassword() != null) {
                                    Command_Connect connect = new Command_Connect();
                                    connect.setpassword(connectableDevice.getPassword());
                                    sendCommand(connect);
                                } else
                                    sendCommand(new Command_Connect());
                            }
                        }
                        break;
                    // Both messages schedule UpdateDisconnectedStatusTask only while
                    // Application.updateDisconnectedStatus is true, which the list-connections
                    // reply sets false; the task, not this branch, calls readerDisconnected after
                    // its wait.
                    case BluetoothManager.MESSAGE_DISCONNECTED:
                    case BluetoothManager.MESSAGE_CONNECTION_LOST:
                        data = msg.getData();
                        btDevice = data.getParcelable("com.rfidreader.data.bluetooth.device");
                        if (btDevice != null) {
                            if (Application.updateDisconnectedStatus) {
                                disconnectTask = new UpdateDisconnectedStatusTask(btDevice);
                                // Runs on the thread pool so it does not queue behind other
                                // AsyncTasks, such as the settings task, on the serial executor.
                                disconnectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                        break;

                    // Marks the connected entry as not connected and gives every handler a fresh,
                    // unconnected ConnectableDevice built from the failed device.
                    case BluetoothManager.MESSAGE_CONNECTION_FAILED:
                        data = msg.getData();
                        btDevice = data.getParcelable("com.rfidreader.data.bluetooth.device");
                        updateConnectedDeviceDetails(Application.CONNECTED_DEVICE, false);
                        if (null != bluetoothDeviceFoundHandlers && bluetoothDeviceFoundHandlers.size() > 0) {
                            for (BluetoothDeviceFoundHandler handler : bluetoothDeviceFoundHandlers) {
                                handler.bluetoothDeviceConnFailed(new ConnectableDevice(btDevice,
                                        btDevice.getName(), btDevice.getAddress(), null, null, false));
                            }
                        }

                        // Auto-reconnect needs defaults already received, no requested disconnect,
                        // fewer than six counted attempts and the same name (case-insensitive) as
                        // the recorded device; for example, with the count at 5 one more attempt
                        // runs and the count becomes 6, so the next failure falls to the else
                        // branch.
                        if (isReaderDefaultSettingsReceived && !Application.IS_DISCONNECTION_REQUESTED
                                && autoReconnectCount <=5
                                && Application.CONNECTED_DEVICE != null
                                && btDevice.getName().equalsIgnoreCase(Application.CONNECTED_DEVICE.getName())) {

                            if (isBluetoothEnabled()) {
                                autoReconnectCount++;
                                // Each attempt gets a new task stored in reconnectTask so close()
                                // or disconnectFromBluetoothDevice() can cancel it.
                                reconnectTask = new ReconnectTask(btDevice, bluetoothManager);
                                reconnectTask.execute();
                            } else {
                                // Qualified with the outer instance because, inside the anonymous
                                // Handler, an unqualified sendMessage would resolve to
                                // Handler.sendMessage(Message) and not compile with an int.
                                DeviceRFD8500.this.sendMessage(R.string.error_bluetooth_disabled);
                                if (autoReconnectCount <= 5) {
                                    // With Bluetooth off the retry is abandoned: the device and
                                    // cached reader settings are cleared, and the count is not
                                    // increased.
                                    Application.CONNECTED_DEVICE = null;
                                    clearSettings();
                                }
                            }
                        } else {
                            // A failure after a requested disconnect is silent; any other final
                            // failure forgets the device, clears cached settings, resets the
                            // attempt count to 0 and posts reader_connect_failed.
                            if (!Application.IS_DISCONNECTION_REQUESTED) {
                                autoReconnectCount = 0;
                                Application.IS_DISCONNECTION_REQUESTED = false;
                                Application.CONNECTED_DEVICE = null;
                                clearSettings();
                                sendNotification(R.string.reader_connect_failed);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Cancelled by close() and disconnectFromBluetoothDevice(); the task's onCancelled sets this
     * back to null.
     */
    private ReconnectTask reconnectTask;

    /**
     * Configures bluetooth hardware.
     */
    private void configureBluetooth() {
        // The published manager is reused only when an adapter exists; otherwise bluetoothManager
        // stays null until initialize() creates one.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (Application.BLUETOOTH_MANAGER != null) {
                bluetoothManager = Application.BLUETOOTH_MANAGER;
            }
        }
    }

    /**
     * Adds a bluetooth device found handler to manager
     *
     * @param handler to add
     */
    private void addBluetoothDeviceFoundHandler(BluetoothDeviceFoundHandler handler) {
        // contains() relies on equals(), so registering the same handler again has no effect.
        if (!bluetoothDeviceFoundHandlers.contains(handler)) bluetoothDeviceFoundHandlers.add(handler);
    }

    /**
     * Retrieves bluetooth manager.
     * @return bluetooth manager.
     */
    @Override
    public BluetoothManager getBluetoothManager() {
        return bluetoothManager;
    }

    /**
     * Checks if bluetooth is enabled
     *
     * @return <code>true</code> - if bluetooth is enabled
     * <code>false</code> - if bluetooth is disabled
     */
    private boolean isBluetoothEnabled() {
        // Requires a non-null adapter, which isValid reports.
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Disconnects from the connected reader
     */
    @Override
    public void disconnectFromBluetoothDevice() {
        // Same steps as close(): the flag is raised first so the resulting disconnect is treated
        // as intended; used when a connected reader is not in the known list and when the password
        // dialog is cancelled.
        if (bluetoothManager != null) {
            Application.IS_DISCONNECTION_REQUESTED = true;
            if (reconnectTask != null) reconnectTask.cancel(true);
            if (Application.CONNECTED_DEVICE != null)
                bluetoothManager.disconnect(Application.CONNECTED_DEVICE.getBluetoothDevice());
        }
    }

    /**
     * Runs on the UI thread from UpdateDisconnectedStatusTask.onPostExecute; it cleans up state,
     * notifies listeners and decides between reconnecting and forgetting the reader.
     */
    private void readerDisconnected(BluetoothDevice btDevice) {
        Log.d("RFID", "readerDisconnected" + btDevice.getName());

        // After an unexpected drop the manager is stopped and, with Bluetooth on, started again so
        // a new link can be made; after a requested disconnect it is left as it is.
        if (!Application.IS_DISCONNECTION_REQUESTED) {
            bluetoothManager.stop();
            if (mBluetoothAdapter.isEnabled() && bluetoothManager != null) {
                bluetoothManager.start();
            }
        }
        // Built only to give the handlers an unconnected device object;
        // updateConnectedDeviceDetails locates the entry through CONNECTED_DEVICE.
        ConnectableDevice connectableDevice = new ConnectableDevice(btDevice, btDevice.getName(),
                btDevice.getAddress(), null, null, false);
        updateConnectedDeviceDetails(connectableDevice, false);
        if (null != bluetoothDeviceFoundHandlers && bluetoothDeviceFoundHandlers.size() > 0) {
            for (BluetoothDeviceFoundHandler handler : bluetoothDeviceFoundHandlers) {
                handler.bluetoothDeviceDisConnected(connectableDevice);
            }
        }
        // The disconnect notice needs CONNECTED_PORT, so it must run before the port is cleared on
        // the next line; management-port links produce no notice.
        if (Application.CONNECTED_DEVICE != null && Application.CONNECTED_PORT != null
                && !Application.CONNECTED_PORT.equals("ManagementPort")) {
            sendNotification(R.string.reader_disconnected);
        }
        Application.CONNECTED_PORT = null;
        // Reconnects through DEVICE_HANDLER only when defaults were received, the drop was not
        // requested and the dropped device has the recorded name, keeping CONNECTED_DEVICE and
        // cached settings; every other case clears settings, the defaults flag and the device.
        if (isReaderDefaultSettingsReceived && !Application.IS_DISCONNECTION_REQUESTED && Application.CONNECTED_DEVICE != null
                && btDevice != null && btDevice.getName().equalsIgnoreCase(Application.CONNECTED_DEVICE.getName())) {
            if (isBluetoothEnabled()) Application.DEVICE_HANDLER.connect(Application.CONNECTED_DEVICE);
            else {
                sendMessage(R.string.error_bluetooth_disabled);
                clearSettings();
                isReaderDefaultSettingsReceived = false;
                Application.CONNECTED_DEVICE = null;
            }
        } else {
            clearSettings();
            isReaderDefaultSettingsReceived = false;
            Application.CONNECTED_DEVICE = null;
        }
        // Reset last so the checks above see the requested state, and the next drop counts as
        // unexpected unless a new request is made.
        Application.IS_DISCONNECTION_REQUESTED = false;
    }

    @Override
    public void setOperatingMode(OPERATING_MODE mode) {

        // RFID selects mode 0 and then reinstalls trigger press and release as inventory start and
        // stop; barcode selects mode 1 only. Both trigger commands silently do nothing while
        // Bluetooth is off or not connected.
        switch (mode) {
            case MODE_RFID:
                setMode(0);
                sendInventoryStartTriggerCommand();
                sendInventoryStopTriggerCommand();
                break;
            case MODE_BARCODE:
                setMode(1);
                break;
        }
    }

    private void setMode(int mode) {

        // Writes attribute 1664 as type "B" with the mode digit, then asks again for version and
        // capabilities; the capability replies refresh model and serial in
        // responseDataParsedFromGenericReader.
        Command_SetAttr cmdAttrMode = new Command_SetAttr();
        cmdAttrMode.setattnum(1664);
        cmdAttrMode.setatttype("B");
        cmdAttrMode.setattvalue(String.valueOf(mode));
        sendCommand(cmdAttrMode);

        Command_GetVersion cmdGetVer = new Command_GetVersion();
        sendCommand(cmdGetVer);

        Command_GetCapabilities cmdGetCapabilities = new Command_GetCapabilities();
        sendCommand(cmdGetCapabilities);
    }

    @Override
    public void startRfid() {

        // With READ_TID a TID read is sent instead of a plain inventory, and its results come back
        // as access operations in tag data; onEpcListened is skipped for tag data while READ_TID
        // is set.
        Command_Inventory inv_start = new Command_Inventory();

        Param_AccessConfig accessConfig = new Param_AccessConfig();
        if (Application.USE_FILTER) {
            // One AccessConfig is shared by both commands and set only when filtering, so the
            // select records from setTargetEpc or applyHeaderFilter apply only with USE_FILTER.
            accessConfig.setDoSelect(true);
            inv_start.AccessConfig = accessConfig;
        }
        if (Application.READ_TID) {
            Command_Read read_tid = new Command_Read();
            read_tid.setBank(ENUM_MEMORY_BANK.TID);
            Param_ReportConfig reportConfig = new Param_ReportConfig();

            if (Application.USE_FILTER) read_tid.AccessConfig = accessConfig;

            read_tid.ReportConfig = reportConfig;
            // Offset 0 and length 0 are passed as given to the read command.
            read_tid.setLength((short) 0);
            read_tid.setOffset((short) 0);

            sendCommand(read_tid);
        } else {
            sendCommand(inv_start);
        }
    }

    @Override
    public void stopRfid() {
        // Aborts whatever operation the reader is running; the same abort is also sent by
        // RetrieveReaderSettingsTask before it queries settings.
        Command_abort cmd = new Command_abort();
        sendCommand(cmd);
    }

    @Override
    public void write(String epc, String tid,
                      String data, boolean lock, boolean isVerifyingWrite) {
        // Builds one access sequence run by the reader: filter, begin, optional TID read, EPC
        // write, optional lock, end, execute. The trigger count equals the number of operations,
        // one write plus one each for lock and verify, so lock and verify together give 3.
        int triggers = 1;

        if (lock) triggers++;

        if (isVerifyingWrite) triggers += 1;

        // The stop trigger ends the sequence after that many access operations or its timeout;
        // configurationsFromReader later reverts the access-count stop when the reader reports it
        // back.
        setAccessStartStopTriggers(triggers);

        //Set filter
        sendAccessFilterCommand(tid != null ? tid : epc,
                tid == null ? ENUM_MEMORY_BANK.EPC : ENUM_MEMORY_BANK.TID);

        Command_BeginAccessSequence beginAccessSequence = new Command_BeginAccessSequence();
        Command_EndAccessSequence endAccessSequence = new Command_EndAccessSequence();
        Command_ExecAccessSequence execAccessSequence = new Command_ExecAccessSequence();
        execAccessSequence.setDoSelect(true);
        // Execution runs with select and criteria index 1 against the access criteria that
        // sendAccessFilterCommand placed in the first slot above.
        execAccessSequence.setCriteriaIndex((short) 1);

        // The order matters: only the commands sent between begin and end become part of the
        // sequence that execute runs.
        sendCommand(beginAccessSequence);

        Command_Read readTidCommand;
        if (isVerifyingWrite) {
            // The verifying read takes the TID bank from offset 0 with length 6 before the write,
            // and its result arrives as a read access operation on the tid bank.
            readTidCommand = new Command_Read();
            readTidCommand.setBank(ENUM_MEMORY_BANK.TID);
            readTidCommand.setPassword(Long.decode("0X00"));
            readTidCommand.setOffset((short) 0);
            readTidCommand.setLength((short) 6);

            sendCommand(readTidCommand);
        }
        Command_Write writeCommand = new Command_Write();
        writeCommand.setBank(ENUM_MEMORY_BANK.EPC);
        writeCommand.setPassword(Long.decode("0X00"));
        // The write starts at offset 2 of the EPC bank, the same start position
        // createAccessCriteria uses for EPC filters; data is a hex string parsed into bytes.
        writeCommand.setOffset((short) 2);
        writeCommand.setData((byte[]) ASCIIUtil.ParseArrayFromString(data, "byteArray", "HEX"));
        sendCommand(writeCommand);

        if (lock) {
            // The lock sets EPC, TID and user memory and both passwords to ALWAYS_NOT_ACCESSIBLE.
            Command_Lock lockCommand = new Command_Lock();

            lockCommand.setPassword(Long.decode("0X00"));
            lockCommand.setEpcMem(ENUM_ACCESS_PERMISSIONS.ALWAYS_NOT_ACCESSIBLE);
            lockCommand.setTidMem(ENUM_ACCESS_PERMISSIONS.ALWAYS_NOT_ACCESSIBLE);
            lockCommand.setUserMem(ENUM_ACCESS_PERMISSIONS.ALWAYS_NOT_ACCESSIBLE);
            lockCommand.setAccessPwd(ENUM_ACCESS_PERMISSIONS.ALWAYS_NOT_ACCESSIBLE);
            lockCommand.setKillPwd(ENUM_ACCESS_PERMISSIONS.ALWAYS_NOT_ACCESSIBLE);

            sendCommand(lockCommand);
        }

        sendCommand(endAccessSequence);

        sendCommand(execAccessSequence);
    }

    /** Sends commands to bluetooth service */
    private void sendCommand(Command command) {
        // Serializes the command with the ASCII SDK, logs it under code 60 and writes the bytes in
        // the platform default charset; there is no connection check here, so callers that need
        // one test isInValidState first, and a null bluetoothManager throws.
        String commandString = ASCIIProcessor.getCommandString(command);
        Constants.logAsMessage(60, "Write data to bluetoothservice", commandString);
        bluetoothManager.write(commandString.getBytes());
    }

    private void sendCommand(COMMAND_TYPE type, CONFIG_TYPE config) {
        // Builds a configuration query instead of a command; the reader's reply is parsed as a
        // COMMAND message and cached by configurationsFromReader, which is why most setters follow
        // their command with a CURRENT query.
        String commandString = ASCIIProcessor.getCommandConfig(type, config);
        Constants.logAsMessage(60, "Write data to bluetoothservice", commandString);
        bluetoothManager.write(commandString.getBytes());
    }

    private void configureSDKHandler() {
        // The handler is created only once, then given this instance as delegate, Bluetooth normal
        // mode and scanner detection before subscribing to events.
        if (Scanner == null) {
            Scanner = new SDKHandler(context);
        }
        Scanner.dcssdkSetDelegate(this);
        Scanner.dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_BT_NORMAL);
        Scanner.dcssdkEnableAvailableScannersDetection(true);
        // The mask ORs five event flags: appearance and disappearance keep mScannerInfoList
        // current, session termination reaches rfd8500DisconnectHandler, and barcode events reach
        // barcodeListener.
        int notificationsMask = DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_APPEARANCE.value
                | DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_DISAPPEARANCE.value
                | DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_ESTABLISHMENT.value
                | DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_TERMINATION.value
                | DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_BARCODE.value;
        Scanner.dcssdkSubsribeForEvents(notificationsMask);
        // Refreshed last, after detection is enabled, so scanners the SDK already knows are in the
        // list before open() looks them up.
        updateScannersList();
    }

    @Override
    public void dcssdkEventBarcode(byte[] barcodeData, int barcodeType, int scannerId) {
        // Barcode bytes become a String in the platform default charset; events are dropped while
        // no barcode listener is set.
        if (barcodeListener != null) {
            barcodeListener.onBarcodeListened(new String(barcodeData), barcodeType);
        }
    }
    @Override
    public void dcssdkEventScannerAppeared(DCSScannerInfo dcsScannerInfo) {
        // Appended without a duplicate check, so a scanner reported twice appears twice until
        // updateScannersList rebuilds the list.
        mScannerInfoList.add(dcsScannerInfo);
    }

    @Override
    public void dcssdkEventAuxScannerAppeared(DCSScannerInfo dcsScannerInfo, DCSScannerInfo dcsScannerInfo1) {

    }

    /**
     * Only the first scanner with the id is removed, and the break is needed because continuing a
     * for-each loop after remove() would throw ConcurrentModificationException.
     */
    @Override
    public void dcssdkEventScannerDisappeared(int scannerId) {
        for (DCSScannerInfo dcsScannerInfo : mScannerInfoList) {
            if (dcsScannerInfo.getScannerID() == scannerId) {
                mScannerInfoList.remove(dcsScannerInfo);
                break;
            }
        }
    }

    @Override
    public void dcssdkEventCommunicationSessionEstablished(DCSScannerInfo dcsScannerInfo) {
        Log.d("SH_01", dcsScannerInfo.getScannerName());
    }

    @Override
    public void dcssdkEventCommunicationSessionTerminated(int scannerId) {
        Log.d("SH_02", String.valueOf(scannerId));
        // Session termination is forwarded without further checks; the handler passed to the
        // constructor must be non-null.
        rfd8500DisconnectHandler.onRFD8500Disconnected();
    }

    @Override
    public void dcssdkEventBinaryData(byte[] bytes, int i) {

    }

    @Override
    public void dcssdkEventFirmwareUpdate(FirmwareUpdateEvent firmwareUpdateEvent) {

    }

    @Override
    public void dcssdkEventImage(byte[] bytes, int i) {

    }

    @Override
    public void dcssdkEventVideo(byte[] bytes, int i) {

    }


    private void enableSymbology(String symbology)
    {
        // Targets only the first scanner and does nothing when none is known; the command's result
        // is ignored.
        if (mScannerInfoList.isEmpty() || null == mScannerInfoList.get(0)) return;

        int scannerId = mScannerInfoList.get(0).getScannerID();

        // For scanner id 1 and symbology "9" this builds
        // <inArgs><scannerID>1</scannerID><cmdArgs><arg-xml><attrib_list><attribute><id>9</id><datatype>F</datatype><value>true</value></attribute></attrib_list></arg-xml></cmdArgs></inArgs>.
        String inXML = "<inArgs><scannerID>" + scannerId + "</scannerID>"
                + "<cmdArgs><arg-xml><attrib_list><attribute><id>" + symbology
                + "</id><datatype>F</datatype><value>true</value></attribute></attrib_list></arg-xml></cmdArgs></inArgs>";

        executeCommand(DCSSDKDefs.DCSSDK_COMMAND_OPCODE.DCSSDK_RSM_ATTR_SET, inXML, null, scannerId);
    }

    private boolean executeCommand(DCSSDKDefs.DCSSDK_COMMAND_OPCODE opCode, String inXML, StringBuilder outXML, int scannerId) {
        // Returns true only for DCSSDK_RESULT_SUCCESS and false when the SDK handler is null; a
        // null outXML is replaced by a throwaway builder for the SDK to write into.
        boolean result = false;
        if (Scanner != null) {
            if (outXML == null)
                outXML = new StringBuilder();
            DCSSDKDefs.DCSSDK_RESULT dcssdkResult = Scanner.dcssdkExecuteCommandOpCodeInXMLForScanner(opCode, inXML, outXML, scannerId);
            if (dcssdkResult == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS)
                result = true;
        }
        return result;
    }

    @Override
    public void setTargetEpc(String epc, String extraEpc) {

        // Builds one or two select records: epc is checked with isEmpty, extraEpc only against
        // null, so an empty extraEpc string is still turned into a mask; when epc is empty and
        // extraEpc is null nothing is sent.
        Command_SetSelectRecords cmd = new Command_SetSelectRecords();
        if (!isEmpty(epc) && extraEpc != null) {
            cmd.SelectRecord = new Param_SelectRecord[]{
                    getMask(epc), getMask(extraEpc)
            };
        } else if (!isEmpty(epc) && extraEpc == null) {
            cmd.SelectRecord = new Param_SelectRecord[]{
                    getMask(epc)
            };
        } else if (isEmpty(epc) && extraEpc != null) {
            cmd.SelectRecord = new Param_SelectRecord[]{
                    getMask(extraEpc)
            };
        } else return;

        // The records are sent and then read back with a CURRENT query.
        sendCommand(cmd);
        sendCommand(COMMAND_TYPE.COMMAND_SETSELECTRECORDS, CONFIG_TYPE.CURRENT);
    }

    /**
     * Returns if objects are <code>null</code> or <code>empty</code>
     *
     * @param object String object to check
     * @return <code>true</code> if epc is null or empty
     * <code>false</code> if epc has value
     */
    private boolean isEmpty(String object) {
        // The literal text "null" counts as empty, which is what String.valueOf gives for a null
        // reference.
        return object == null || object.isEmpty() || object.equals("null");
    }

    private Param_SelectRecord getMask(String epc) {
        // Matches the pattern in the EPC bank from bit 32 over four times the byte count,
        // targeting the SL flag; for example a 12-byte pattern gives a match length of 48.
        Param_SelectRecord selectCriteria = new Param_SelectRecord();
        byte[] maskData = (byte[]) ASCIIUtil.ParseArrayFromString(epc, "byteArray", "HEX");
        selectCriteria.setMatchPattern(maskData);
        selectCriteria.setMatchLength((short) (maskData.length * 4));
        selectCriteria.setMaskBank(ENUM_MEMORY_BANK.EPC);
        selectCriteria.setMaskStartPos((short) 32);
        selectCriteria.setAction(ENUM_ACTION.INV_A_OR_ASRT_SL);
        selectCriteria.setTarget(ENUM_TARGET.SL_FLAG);
        return selectCriteria;
    }

    @Override
    public void setTargetEpc(String epc, int offset) {

        // Unlike isEmpty, the text "null" is not treated as empty here.
        if (epc == null || epc.isEmpty()) return;

        Command_SetSelectRecords cmd = new Command_SetSelectRecords();
        Param_SelectRecord selectCriteria = new Param_SelectRecord();
        byte[] maskData = (byte[]) ASCIIUtil.ParseArrayFromString(epc, "byteArray", "HEX");
        selectCriteria.setMatchPattern(maskData);
        selectCriteria.setMatchLength((short) (maskData.length * 4));
        selectCriteria.setMaskBank(ENUM_MEMORY_BANK.EPC);
        // The offset counts hex digits of 4 bits from the same bit-32 base getMask uses; for
        // example offset 4 gives a start of 48.
        selectCriteria.setMaskStartPos((short) (offset * 4 + 32));
        selectCriteria.setAction(ENUM_ACTION.INV_A_OR_ASRT_SL);
        selectCriteria.setTarget(ENUM_TARGET.SL_FLAG);
        cmd.SelectRecord = new Param_SelectRecord[]{selectCriteria};
        sendCommand(cmd);
        sendCommand(COMMAND_TYPE.COMMAND_SETSELECTRECORDS, CONFIG_TYPE.CURRENT);
    }

    /**
     * Sets EPC filter with header.
     */
    @Override
    public void applyHeaderFilter() {

        // The header filter starts at bit 24 with a leading "00", so when "00" parses to one byte
        // the header itself starts at bit 32, where getMask's patterns start.
        Command_SetSelectRecords cmd = new Command_SetSelectRecords();
        Param_SelectRecord selectCriteria = new Param_SelectRecord();
        byte[] maskData = (byte[]) ASCIIUtil.ParseArrayFromString(
                "00" + Application.EPC_INFO.getEpcHeader(), "byteArray", "HEX");
        selectCriteria.setMatchPattern(maskData);
        selectCriteria.setMatchLength((short) (maskData.length * 4));
        selectCriteria.setMaskBank(ENUM_MEMORY_BANK.EPC);
        selectCriteria.setMaskStartPos((short) 24);
        selectCriteria.setAction(ENUM_ACTION.INV_A_OR_ASRT_SL);
        selectCriteria.setTarget(ENUM_TARGET.SL_FLAG);
        cmd.SelectRecord = new Param_SelectRecord[]{selectCriteria};

        sendCommand(cmd);
        sendCommand(COMMAND_TYPE.COMMAND_SETSELECTRECORDS, CONFIG_TYPE.CURRENT);
    }

    /** Sends filter for commands like read tid and write */
    private void sendAccessFilterCommand(String epcOrTid, ENUM_MEMORY_BANK memoryBank) {
        // Four criteria slots are sent with only the first filled and the other three null.
        Param_Accesscriteria[] accessCriteria = new Param_Accesscriteria[4];
        Param_Accesscriteria criteria = createAccessCriteria(epcOrTid, memoryBank);
        Command_SetAccessCriteria setCriteriaCommand = new Command_SetAccessCriteria();
        accessCriteria[0] = criteria;
        setCriteriaCommand.AccessFilterRecord = accessCriteria;
        sendCommand(setCriteriaCommand);
    }

    /**
     * Create filter params
     *
     * @param param filter pattern
     * @param bank filter membank
     * @return Param_Accessriteria criteria
     */
    private Param_Accesscriteria createAccessCriteria(String param, ENUM_MEMORY_BANK bank) {

        Param_Accesscriteria criteria = new Param_Accesscriteria();
        // The mask has one 0xFF byte per character of param and the match length is the character
        // count divided by 4; for example a 24-character EPC gives a 24-byte mask and a match
        // length of 6.
        criteria.setfilter1data((byte[]) ASCIIUtil.ParseArrayFromString(param, "byteArray", "Hex"));
        criteria.setfilter1domatch(true);
        criteria.setfilter1maskbank(bank);
        byte[] mask = new byte[param.length()];
        Arrays.fill(mask, (byte) 0xFF);
        criteria.setfilter1mask(mask);
        // EPC filters start at position 2 and TID filters at 0, matching the write offset 2 used
        // in write().
        if (bank == ENUM_MEMORY_BANK.EPC) {
            criteria.setfilter1maskstartpos((short) 2);
        } else {
            criteria.setfilter1maskstartpos((short) 0);
        }
        criteria.setfilter1matchlength((short) (param.length() / 4));
        return criteria;
    }

    /**
     * converts RFID_MEMORY_BANK to ENUM_MEMORY_BANK
     *
     * @param memoryBank memory bank
     * @return ENUM_MEMORY_BANK of equivalent RFID_MEMORY_BANK
     */
    private ENUM_MEMORY_BANK getEnumMemoryBank(RFID_MEMORY_BANK memoryBank) {
        // EPC is the default, so any value not listed maps to EPC; a null memoryBank throws in the
        // switch.
        ENUM_MEMORY_BANK enum_memory_bank = ENUM_MEMORY_BANK.EPC;
        switch (memoryBank) {
            case EPC:
                enum_memory_bank = ENUM_MEMORY_BANK.EPC;
                break;
            case TID:
                enum_memory_bank = ENUM_MEMORY_BANK.TID;
                break;
            case USER:
                enum_memory_bank = ENUM_MEMORY_BANK.USER;
                break;
            case RESV:
                enum_memory_bank = ENUM_MEMORY_BANK.RESV;
                break;
        }
        return enum_memory_bank;
    }

    /**
     * Sends notification
     *
     * @param message to be sent
     */
    @Override
    public void sendNotification(int message) {
        // Notifications, messages and dialogs all do nothing while no messaging listener is set.
        if (null != messagingListener) messagingListener.onNotification(message);
    }

    /**
     * Sends message
     *
     * @param message to be sent
     */
    private void sendMessage(int message) {
        if (null != messagingListener) messagingListener.onMessage(message);
    }

    /**
     * Open alert dialog to display message
     *
     * @param message int value, for Application.context.getString(message)
     */
    private void openDialog(int message) {
        if (null != messagingListener) messagingListener.onDialog(message);
    }

    /**
     * Opens password alert dialog
     */
    private void openPasswordDialog() {
        // Shows the password dialog; entering a password stores it on CONNECTED_DEVICE and retries
        // the login, and cancelling disconnects.
        if (null != messagingListener) messagingListener.onPasswordDialog(new PasswordDialog.PasswordObtainedListener() {
            @Override
            public void onFinished(String password) {
                // Requires CONNECTED_DEVICE to be non-null when the password comes back; the
                // stored password is saved to preferences only after a successful connect.
                Application.CONNECTED_DEVICE.setPassword(password);
                // "btp" is set by the connect password-mismatch branch; any other value, including
                // null, retries with admconnect.
                if (Application.ADM_OR_BT_PASSWORD != null && Application.ADM_OR_BT_PASSWORD.equals("btp")) {
                    Command_Connect con = new Command_Connect();
                    con.setpassword(password);
                    sendCommand(con);
                } else {
                    Command_admconnect admConnect = new Command_admconnect();
                    admConnect.setPassword(password);
                    sendCommand(admConnect);
                }
            }

            @Override
            public void onCancel() {
                // Disconnects with the disconnection flag raised, so no auto-reconnect follows.
                disconnectFromBluetoothDevice();
            }
        });
    }

    /**
     * Dismisses alert dialog box
     */
    private void dismissDialog() {
        if (null != messagingListener) messagingListener.onDialogDismiss();
    }

    /** Notify configurable changes */
    private void sendConfigurationUpdate() {
        if (null != messagingListener) messagingListener.onConfigurationUpdate();
    }

    /**
     * Sets basic configurations
     * @param config configuration to apply
     */
    @Override
    public void configure(Configuration config) {

        // Power, tari and link profile go out together in one antenna command even if only one
        // changed, then are read back; unchanged flags send nothing.
        if (config.powerChanged || config.tariChanged || config.linkProfileIndexChanged) {
            Command_SetAntennaConfiguration cmdSetAntenna = new Command_SetAntennaConfiguration();
            cmdSetAntenna.setPower(config.getPower());
            cmdSetAntenna.setTari(config.getTari());
            cmdSetAntenna.setLinkProfileIndex(config.getLinkProfileIndex());
            sendCommand(cmdSetAntenna);
            sendCommand(COMMAND_TYPE.COMMAND_SETANTENNACONFIGURATION, CONFIG_TYPE.CURRENT);
        }
        if (config.tagPopulationChanged) {
            // Population changes also set query target A and select SL_ALL, the same values
            // setSession uses.
            Command_SetQueryParams cmd = new Command_SetQueryParams();
            cmd.setPopulation(config.getTagPopulation());
            cmd.setQueryTarget(ENUM_STATE.STATE_A);
            cmd.setQuerySelect(ENUM_SL_FLAG.SL_ALL);
            sendCommand(cmd);
            sendCommand(COMMAND_TYPE.COMMAND_SETQUERYPARAMS, CONFIG_TYPE.CURRENT);
        }
        if (config.regionChanged) {
            // Exactly one region command is sent: GetRegion with the region when only the region
            // changed, or SetRegulatory with the region when hopping or channels changed as well.
            if (!config.hoppingEnabledChanged && !config.enabledChannelsChanged) {
                Command_GetRegion cmdGetRegion = new Command_GetRegion();
                cmdGetRegion.setregion(config.getRegion());
                sendCommand(cmdGetRegion);
            }
        }
        if (config.regionChanged && (config.hoppingEnabledChanged || config.enabledChannelsChanged)) {
            Command_SetRegulatory cmdSetRegulatory = new Command_SetRegulatory();
            cmdSetRegulatory.setregion(config.getRegion());
            sendCommand(cmdSetRegulatory);
            sendCommand(COMMAND_TYPE.COMMAND_SETREGULATORY, CONFIG_TYPE.CURRENT);
        }
    }

    /**
     * Sets custom session
     *
     * @param session new session
     */
    @Override
    public void setSession(RFID_SESSION session) {

        // The session enum is looked up by the decimal text of the value; for example
        // getEnumValue() of 1 looks up "1".
        ENUM_SESSION eSession = ENUM_SESSION.getEnum(String.valueOf(session.getEnumValue()));

        Command_SetQueryParams cmd = new Command_SetQueryParams();
        // Population is fixed at 30 here, replacing any population set through configure.
        cmd.setPopulation(30);
        cmd.setQuerySession(eSession);
        cmd.setQueryTarget(ENUM_STATE.STATE_A);
        cmd.setQuerySelect(ENUM_SL_FLAG.SL_ALL);
        sendCommand(cmd);
        sendCommand(COMMAND_TYPE.COMMAND_SETQUERYPARAMS, CONFIG_TYPE.CURRENT);
    }

    /**
     * Set antenna power
     *
     * @param powerValue antenna power
     */
    @Override
    public void setPower(short powerValue) {
        // Sends only the power without a CURRENT query, so Application.ANTENNA_POWER_LEVEL keeps
        // its old value until the antenna settings are next read back.
        Command_SetAntennaConfiguration cmd = new Command_SetAntennaConfiguration();
        cmd.setPower(powerValue);
        sendCommand(cmd);
    }

    @Override
    public void setPower(POWER_LEVEL powerLevel) {
        // Maps levels to power values from MIN 15 up to MAX 300; a level outside these seven cases
        // sends 0.
        int powerValue = 0;
        switch (powerLevel) {
            case MIN:
                powerValue = 15;
                break;
            case VERY_LOW:
                powerValue = 20;
                break;
            case LOW:
                powerValue = 60;
                break;
            case MEDIUM:
                powerValue = 150;
                break;
            case HIGH:
                powerValue = 230;
                break;
            case VERY_HIGH:
                powerValue = 270;
                break;
            case MAX:
                powerValue = 300;
                break;
        }
        setPower((short) powerValue);
    }

    /** Requests battery level from reader */
    @Override
    public void updateBattery() {
        // Does nothing when Bluetooth is off or no reader is connected, and posts the matching
        // error message.
        if (!isInValidState()) return;
        Command_GetDeviceInfo cmd = new Command_GetDeviceInfo();
        cmd.setbattery(true);
        sendCommand(cmd);
    }

    /** Initializes basic RFID configurations */
    private void initializeConfiguration() {
        // Called from battery and batch-mode notifications, so each of them sends all these
        // settings again, including region USA; these senders do not check the connection.
        disableBatchMode();

        disableSound();

        disableBeepOnUniqueTag();

        disableDynamicPower();

        setTagReportingParams();

        setDefaultRegion();

        enableSymbology(SYMBOLOGY_CODE93);
    }

    private void disableBatchMode() {
        // Writes attribute 1500 with the batch-mode DISABLE value, then reads the attribute back.
        Command_SetAttr setAttr = new Command_SetAttr();
        setAttr.setattnum(1500);
        setAttr.setatttype("B");
        setAttr.setattvalue(String.valueOf(ENUM_BATCH_MODE.DISABLE.getEnumValue()));
        sendCommand(setAttr);
        Command_GetAttrInfo getAttributeCommand = new Command_GetAttrInfo();
        getAttributeCommand.setattnum(1500);
        sendCommand(getAttributeCommand);
    }

    private void disableSound() {
        // Writes attribute 140 with the QUITE_BEEP volume value, then reads the attribute back.
        Command_SetAttr setAttr = new Command_SetAttr();
        setAttr.setattnum(140);
        setAttr.setatttype("B");
        setAttr.setattvalue(String.valueOf(ENUM_BEEPER_VOLUME.QUITE_BEEP.getEnumValue()));
        sendCommand(setAttr);
        Command_GetAttrInfo getAttributeCommand = new Command_GetAttrInfo();
        getAttributeCommand.setattnum(140);
        sendCommand(getAttributeCommand);
    }

    private void disableBeepOnUniqueTag(){
        Command_setuniquereport cmd = new Command_setuniquereport();
        cmd.setdisable(true);
        sendCommand(cmd);
    }

    private void disableDynamicPower() {
        Command_SetDynamicPower setDynamicPower = new Command_SetDynamicPower();
        // Both flags are set, enable false and disable true, before the value is read back.
        setDynamicPower.setEnable(false);
        setDynamicPower.setDisable(true);
        sendCommand(setDynamicPower);
        sendCommand(COMMAND_TYPE.COMMAND_SETDYNAMICPOWER, CONFIG_TYPE.CURRENT);
    }

    private void setTagReportingParams() {
        Command_SetReportConfig command = new Command_SetReportConfig();
        Param_ReportConfig params = new Param_ReportConfig();
        // Includes PC and RSSI and excludes phase, channel, seen count and first and last seen
        // times; EPC and RSSI are what TAGDATA passes to onEpcListened.
        params.setIncPC(true);
        params.setIncRSSI(true);
        params.setExcPhase(true);
        params.setExcChannelIndex(true);
        params.setExcTagSeenCount(true);
        params.setExcFirstSeenTime(true);
        params.setExcLastseenTime(true);
        command.ReportConfig = params;
        sendCommand(command);
        sendCommand(COMMAND_TYPE.COMMAND_SETREPORTCONFIG, CONFIG_TYPE.CURRENT);
    }

    private void setDefaultRegion() {
        Command_SetRegulatory setRegion = new Command_SetRegulatory();
        // Region USA is fixed; the regulatory read-back reaches configurationsFromReader, which
        // fetches defaults or refreshes link profiles when the region changes.
        setRegion.setregion("USA");
        sendCommand(setRegion);
        sendCommand(COMMAND_TYPE.COMMAND_SETREGULATORY, CONFIG_TYPE.CURRENT);
    }

    /**
     * Get default settings from new reader
     */
    private void getReaderDefaultSetting() {
        Command_ProtocolConfig cmdProtoCol = new Command_ProtocolConfig();
        // Turns echo off and enables start, stop, trigger, battery and end-summary notifications,
        // which notificationFromGenericReader consumes; the queries that follow fill CAPABILITIES,
        // link profiles and the cached settings.
        cmdProtoCol.setEchoOff(true);
        cmdProtoCol.setIncOperEndSummaryNotify(true);
        cmdProtoCol.setIncStartOperationNotify(true);
        cmdProtoCol.setIncStopOperationNotify(true);
        cmdProtoCol.setInctriggereventnotify(true);
        cmdProtoCol.setIncBatteryEventNotify(true);
        sendCommand(cmdProtoCol);

        Command_GetVersion cmdGetVer = new Command_GetVersion();
        sendCommand(cmdGetVer);

        Command_GetCapabilities cmdGetCapabilities = new Command_GetCapabilities();
        sendCommand(cmdGetCapabilities);

        Command_GetSupportedLinkprofiles cmdGetSupportProf = new Command_GetSupportedLinkprofiles();
        sendCommand(cmdGetSupportProf);

        Command_GetAttrInfo getAttributeCommand1 = new Command_GetAttrInfo();
        getAttributeCommand1.setattnum(140);
        sendCommand(getAttributeCommand1);

        Command_GetAttrInfo getAttributeCommand2 = new Command_GetAttrInfo();
        getAttributeCommand2.setattnum(1500);
        sendCommand(getAttributeCommand2);

        sendCommand(COMMAND_TYPE.COMMAND_SETUNIQUEREPORT, CONFIG_TYPE.CURRENT);
        sendCommand(COMMAND_TYPE.COMMAND_SETREPORTCONFIG, CONFIG_TYPE.CURRENT);
        sendCommand(COMMAND_TYPE.COMMAND_SETSELECTRECORDS, CONFIG_TYPE.CURRENT);
        sendCommand(COMMAND_TYPE.COMMAND_SETANTENNACONFIGURATION, CONFIG_TYPE.CURRENT);
        sendCommand(COMMAND_TYPE.COMMAND_SETQUERYPARAMS, CONFIG_TYPE.CURRENT);
        sendCommand(COMMAND_TYPE.COMMAND_SETSTARTTRIGGER, CONFIG_TYPE.CURRENT);
        sendCommand(COMMAND_TYPE.COMMAND_SETSTOPTRIGGER, CONFIG_TYPE.CURRENT);
        sendCommand(COMMAND_TYPE.COMMAND_SETDYNAMICPOWER, CONFIG_TYPE.CURRENT);

        // Set right after the requests are written, before any reply arrives.
        isReaderDefaultSettingsReceived = true;

    }

    /** Asynchronously retrieves reader settings */
    private void getReaderSettings() {
        // Needs Bluetooth on and a connected link; the task runs on the thread pool and calls
        // sendCommand from a background thread.
        if (!isInValidState()) return;
        new RetrieveReaderSettingsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Started after a successful connect status: it resets the request flags and cached lists,
     * waits 500 ms, aborts any running operation and queries capabilities, regions and the current
     * regulatory setting.
     */
    private class RetrieveReaderSettingsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean status = false;
            try {
                Application.IS_CONNECTION_REQUESTED = false;
                Application.IS_DISCONNECTION_REQUESTED = false;
                Application.LINKED_PROFILES.clear();
                Application.LINKED_PROFILES_WITH_INDEX.clear();
                Application.SUPPORTED_REGIONS.clear();
                // An interrupt during this sleep skips all commands and leaves status false.
                Thread.sleep(500);
                isReaderDefaultSettingsReceived = false;
                sendCommand(new Command_abort());
                sendCommand(new Command_GetCapabilities());
                sendCommand(new Command_GetAllSupportedRegions());
                sendCommand(COMMAND_TYPE.COMMAND_SETREGULATORY, CONFIG_TYPE.CURRENT);
                // With a known region other than "NA" the defaults are fetched here; otherwise
                // they wait for the regulatory reply to the query sent just above.
                if (Application.REGION != null && !Application.REGION.equalsIgnoreCase("NA") && !isReaderDefaultSettingsReceived)
                    getReaderDefaultSetting();
                status = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // False only after an interrupt, which shows set_region_msg; on success a battery
            // query follows.
            if (!result) {
                dismissDialog();
                sendNotification(R.string.set_region_msg);
            } else {
                Command_GetDeviceInfo cmd = new Command_GetDeviceInfo();
                cmd.setbattery(true);
                sendCommand(cmd);
            }
            cancel(true);
        }
    }

    /**
     * Get password of the connected device
     *
     * @param address address of the connected device.
     * @return password.
     */
    private String getReaderPassword(String address) {
        // Passwords are kept per reader address in the private "ReadersPasswords" preferences;
        // null means none was saved yet.
        return context.getSharedPreferences("ReadersPasswords", Context.MODE_PRIVATE).getString(address, null);
    }

    private void clearSettings() {
        // Resets the cached reader settings to their empty values: -1 for the link profile index,
        // empty strings for power and tari, 0 for population, and clears the collections.
        Application.ANTENNA_LINK_PROFILE_INDEX = -1;
        if (null != Application.LINKED_PROFILES) Application.LINKED_PROFILES.clear();
        Application.LINKED_PROFILES_WITH_INDEX.clear();
        Application.ANTENNA_POWER_LEVEL = "";
        Application.TARI = "";
        if (null != Application.CAPABILITIES) Application.CAPABILITIES.clear();
        Application.TAG_POPULATION = 0;
        if (null != Application.SUPPORTED_REGIONS) Application.SUPPORTED_REGIONS.clear();
        if (null != Application.VERSION_INFO) Application.VERSION_INFO.clear();
    }

    /**
     * Sets start trigger for access operations
     */
    private void sendStartTriggerCommand() {
        // Access start trigger: starts at once without delay, runs once and ignores the handheld
        // trigger; nothing is sent while disconnected.
        if (!isBluetoothEnabled() || !isConnected()) return;
        Command_SetStartTrigger cmd = new Command_SetStartTrigger();
        cmd.setStartDelay(0);
        cmd.setNoRepeat(true);
        cmd.setRepeat(false);
        cmd.setIgnoreHandHeldTrigger(true);
        cmd.setStartOnHandHeldTrigger(false);
        sendCommand(cmd);
    }

    private void sendStopTriggerCommand(int triggers) {
        if (!isBluetoothEnabled() || !isConnected()) return;

        // Stops on a 600 timeout or after the given number of access operations, whichever comes
        // first; tag-count and inventory-count stops are disabled.
        Command_SetStopTrigger cmd = new Command_SetStopTrigger();
        cmd.setStopOnHandHeldTrigger(false);
        cmd.setEnableStopOntagcount(false);
        cmd.setDisableStopOntagcount(true);
        cmd.setStopTagCount(0);
        cmd.setEnableStopOnTimeout(true);
        cmd.setDisableStopOnTimeout(false);
        cmd.setEnableStopOnInventoryCount(false);
        cmd.setDisableStoponInventoryCount(true);
        cmd.setStopTimeout(600);
        cmd.setStopInventoryCount(0);
        cmd.setenableStopOnAccessCount(true);
        cmd.setDisableStopOnAccessCount(false);
        cmd.setStopAccessCount(triggers);
        sendCommand(cmd);
    }

    private void sendInventoryStartTriggerCommand() {
        if (!isBluetoothEnabled() || !isConnected()) return;
        // Inventory starts on trigger press with the handheld trigger honoured, runs once, and is
        // sent only while connected.
        Command_SetStartTrigger cmd = new Command_SetStartTrigger();
        cmd.setTriggerType(ENUM_TRIGGER_ID.TRIGGER_PRESS);
        cmd.setStartDelay(0);
        cmd.setNoRepeat(true);
        cmd.setRepeat(false);
        cmd.setIgnoreHandHeldTrigger(false);
        cmd.setStartOnHandHeldTrigger(false);
        sendCommand(cmd);
    }

    private void sendInventoryStopTriggerCommand() {
        if (!isBluetoothEnabled() || !isConnected()) return;
        // Inventory stops on trigger release, with tag-count, inventory-count and access-count
        // stops off.
        Command_SetStopTrigger cmd = new Command_SetStopTrigger();
        cmd.setTriggerType(ENUM_TRIGGER_ID.TRIGGER_RELEASE);
        cmd.setIgnoreHandHeldTrigger(true);
        cmd.setStopOnHandHeldTrigger(false);
        cmd.setEnableStopOntagcount(false);
        cmd.setDisableStopOntagcount(true);
        cmd.setStopTagCount(0);
        cmd.setEnableStopOnTimeout(false);
        cmd.setDisableStopOnTimeout(false);
        cmd.setEnableStopOnInventoryCount(false);
        cmd.setDisableStoponInventoryCount(true);
        cmd.setStopTimeout(0);
        cmd.setStopInventoryCount(0);
        cmd.setenableStopOnAccessCount(false);
        cmd.setStopAccessCount(0);
        sendCommand(cmd);
    }

    /**
     * Set start trigger would start inventory,
     * @param accessCount
     */
    private void setAccessStartStopTriggers(int accessCount) {
        // The start trigger is sent before the stop trigger.
        sendStartTriggerCommand();
        sendStopTriggerCommand(accessCount);
    }

    /**
     * Parses ascii string data from reader to IMessage object
     *
     * @param data string value received from reader
     */
    @Override
    public void dataReceivedFromBluetooth(String data) {
        // Each chunk is parsed with the metadata from the last METADATA message; any exception
        // from parsing or from the listeners called during dispatch is logged under code 61 and
        // dropped.
        Constants.logAsMessage(60, "data from reader ", data);
        if (null != data && !data.isEmpty()) {
            try {
                IMsg resultImsg = ASCIIProcessor.getReplyMsg(data, metaData);
                getReplyDetails(resultImsg);
            } catch (Exception e) {
                Constants.logAsMessage(61, "Exception ", e.getMessage());
            }
        }
    }

    /**
     * Null until the first METADATA message arrives; each later parse receives the most recent
     * one.
     */
    private MetaData metaData = null;

    private void getReplyDetails(IMsg resultImsg) {
        if (resultImsg != null) {
            // COMMAND messages are configuration read-backs, RESPONSE_MSG carries tag data and
            // statuses, NOTIFICATION carries reader events; other types and null messages are
            // ignored.
            switch (resultImsg.getMsgType()) {
                case COMMAND:
                    configurationsFromReader(resultImsg);
                    break;
                case METADATA:
                    this.metaData = (MetaData) resultImsg;
                    break;
                case RESPONSE_MSG:
                    responseDataParsedFromGenericReader((ResponseMsg) resultImsg);
                    break;
                case NOTIFICATION:
                    notificationFromGenericReader((Notification) resultImsg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Notification from reader
     *
     * @param notification notification from reader
     */
    private void notificationFromGenericReader(Notification notification) {
        if (notification instanceof Notification_StartOperation) {
            // Access-criteria reads and tag locating do not mark RFID as started.
            if (!Application.isAccessCriteriaRead && !Application.IS_LOCATING_TAG)
                Application.IS_RFID_STARTED = true;
        } else if (notification instanceof Notification_StopOperation) {
            dismissDialog();
            // An access read that ends with a tag count of 0 reports err_access_op_failed; the
            // count and the access flag are reset after every stop.
            if (Application.isAccessCriteriaRead) {
                if (accessTagCount == 0) sendMessage(R.string.err_access_op_failed);
            }
            accessTagCount = 0;
            Application.isAccessCriteriaRead = false;
        } else if (notification instanceof Notification_TriggerEvent) {
            Notification_TriggerEvent notify = (Notification_TriggerEvent) notification;
            if (null != triggerListener) {
                // Only trigger press and release are forwarded, and only when a trigger listener
                // is set.
                if (notify.TriggerValue == ENUM_TRIGGER_ID.TRIGGER_PRESS) triggerListener.onTriggerPressed();
                else if (notify.TriggerValue == ENUM_TRIGGER_ID.TRIGGER_RELEASE)
                    triggerListener.onTriggerReleased();
            }
        } else if (notification instanceof Notification_BatteryEvent) {
            Notification_BatteryEvent notify = (Notification_BatteryEvent) notification;
            Application.BATTERY_CAUSE = notify.Cause;
            Application.BATTERY_CHARGING = notify.Charging;
            Application.BATTERY_LEVEL = notify.Level;
            // A battery listener takes precedence; without one, the cause text is matched after
            // trimming and ignoring case to show a critical or low notice.
            if (null != batteryStatusListener)
                batteryStatusListener.onBatteryStatus(notify.Level, notify.Charging, notify.Cause);
            else if (notify.Cause != null) {
                if (notify.Cause.trim().equalsIgnoreCase("Battery level critical")) {
                    sendNotification(R.string.battery_status_critical_message);
                } else if (notify.Cause.trim().equalsIgnoreCase("Battery level low")) {
                    sendNotification(R.string.battery_status_low_message);
                }
            }
            // Each battery event also re-sends the basic configuration through
            // initializeConfiguration.
            initializeConfiguration();
        } else if (notification instanceof Notification_BatchModeEvent) {
            initializeConfiguration();
        }

    }

    /**
     * Response from reader
     *
     * @param resultImsg response from reader
     */
    private void responseDataParsedFromGenericReader(ResponseMsg resultImsg) {
        // Tag data is handled only when an EPC listener is set, so access results are not reported
        // without one even if an access listener exists.
        if (RESPONSE_TYPE.TAGDATA == resultImsg.getResponseType()) {
            if (epcListener != null) {
                Response_TagData responseTagData = (Response_TagData) resultImsg;
                if (!Application.READ_TID)
                    epcListener.onEpcListened(responseTagData.EPCId, responseTagData.RSSI);
                // The EPC has already been reported; access operations are examined only when an
                // access listener is also set.
                if (accessTagListener == null) return;
                Log.d("RESPONSE_DEVICE", "TAGDATA ACCESSOPERATION: RESPONSE"
                        + responseTagData.response + " RESULT: " + responseTagData.response
                        + " EPC:" + responseTagData.EPCId);
                if (responseTagData.tagAcessOprations != null) {
                    for (AcessOperation acessOperation : responseTagData.tagAcessOprations) {
                        Log.d("RESPONSE_DEVICE", "TAGDATA ACCESSOPERATION STATUS: "
                                + acessOperation.operationStatus);
                        // The first operation whose status is not exactly "ok" ends handling, so
                        // later operations in the same report are not reported.
                        if (!acessOperation.operationStatus.equals("ok")) return;

                        String membank = acessOperation.memoryBank;
                        String tid = acessOperation.memoryBankData;
                        String opration = acessOperation.opration;
                        String epc = responseTagData.EPCId;

                        // Write and lock report no data, while reads pass memoryBankData as the
                        // second argument for both the TID and EPC banks.
                        if (opration.equalsIgnoreCase("write"))
                            accessTagListener.onAccessTagListened(epc, null, TAG_ACCESS_OPERATION.WRITE,
                                    TAG_ACCESS_OPERATION_RESULT.OK);
                        if (opration.equalsIgnoreCase("read")) {
                            if (membank.equalsIgnoreCase("tid"))
                                accessTagListener.onAccessTagListened(epc, tid, TAG_ACCESS_OPERATION.READ_TID,
                                        TAG_ACCESS_OPERATION_RESULT.OK);
                            if (membank.equalsIgnoreCase("epc"))
                                accessTagListener.onAccessTagListened(epc, tid, TAG_ACCESS_OPERATION.READ_EPC,
                                        TAG_ACCESS_OPERATION_RESULT.OK);
                        }
                        if (opration.equalsIgnoreCase("lock"))
                            accessTagListener.onAccessTagListened(epc, null, TAG_ACCESS_OPERATION.LOCK,
                                    TAG_ACCESS_OPERATION_RESULT.OK);
                    }
                }
            }
        }
        if (RESPONSE_TYPE.STATUS == resultImsg.getResponseType()) {

            Response_Status responseStatus = (Response_Status) resultImsg;
            Log.d("RESPONSE_DEVICE", "COMMAND:" + responseStatus.command + "STATUS: " + responseStatus.Status);

            // Connect statuses drive the login: success saves any password and starts settings
            // retrieval, a mismatch asks for a password, and any other status disconnects.
            if (responseStatus.command.trim().equalsIgnoreCase("connect")) {
                if (responseStatus.Status.trim().equalsIgnoreCase("Connection Successful")) {
                    if (Application.CONNECTED_DEVICE.getPassword() != null) {
                        // The password is saved under the reader's address only after success;
                        // commit() writes synchronously.
                        SharedPreferences.Editor prefsEditor = context.getSharedPreferences("ReadersPasswords",
                                Context.MODE_PRIVATE).edit();
                        prefsEditor.putString(Application.CONNECTED_DEVICE.getAddress(),
                                Application.CONNECTED_DEVICE.getPassword());
                        prefsEditor.commit();
                    }
                    // Cleared so the settings task and the regulatory reply fetch defaults again
                    // for this connection.
                    isReaderDefaultSettingsReceived = false;
                    getReaderSettings();
                } else if (responseStatus.Status.trim().equalsIgnoreCase("Password mismatch error")) {
                    // Marks the retry from openPasswordDialog to use connect rather than
                    // admconnect.
                    Application.ADM_OR_BT_PASSWORD = "btp";
                    openPasswordDialog();
                } else
                    Application.DEVICE_HANDLER.disconnect();
            } else if (responseStatus.command.trim().equalsIgnoreCase("admconnect")) {
                // A successful management login lists connections; a mismatch asks for a password.
                dismissDialog();
                if (responseStatus.Status.trim().equalsIgnoreCase("Connection Successful"))
                    sendCommand(new Command_admlistconnections());
                else if (responseStatus.Status.trim().equalsIgnoreCase("Password mismatch error"))
                    openPasswordDialog();
            } else if (responseStatus.command.trim().equalsIgnoreCase("admdisconnect")) {
                // Once the serial port is released, or was not in use, a normal connect is started
                // for the recorded device.
                if (responseStatus.Status.trim().equalsIgnoreCase("OK")
                        || responseStatus.Status.trim().equalsIgnoreCase("No active connection")) {
                    Application.DEVICE_HANDLER.connect(Application.CONNECTED_DEVICE);
                }
            } else {
                // For other commands the dialog is closed on failure during access reads and on
                // any reply outside access reads except protocolconfig and abort; every such reply
                // then posts a success or failure notification.
                if (Application.isAccessCriteriaRead && !responseStatus.Status.trim().equalsIgnoreCase("OK"))
                    dismissDialog();
                if (!Application.isAccessCriteriaRead && !responseStatus.command.trim().equalsIgnoreCase("protocolconfig")
                        && !responseStatus.command.trim().equalsIgnoreCase("abort"))
                    dismissDialog();
                if (responseStatus.Status.trim().equalsIgnoreCase("OK")) {
                    sendNotification(R.string.status_success_message);
                } else
                    sendNotification(R.string.status_failure_message);
            }
        } else if (RESPONSE_TYPE.LISTCONNECTIONSRESPONSE == resultImsg.getResponseType()) {
            Response_ListConnectionsResponse listConn = (Response_ListConnectionsResponse) resultImsg;
            // Turns off disconnect polling, so the disconnect expected from switching ports does
            // not run readerDisconnected.
            Application.updateDisconnectedStatus = false;
            // When RFIDSerialPort is 1 the port is released first with admdisconnect, whose reply
            // starts the connect; otherwise the connect starts here.
            if (listConn.RFIDSerialPort == 1) {
                Command_admdisconnect admdisconnect = new Command_admdisconnect();
                sendCommand(admdisconnect);
            } else
                Application.DEVICE_HANDLER.connect(Application.CONNECTED_DEVICE);
        } else if (RESPONSE_TYPE.SUPPORTEDLINKPROFILES == resultImsg.getResponseType()) {
            Response_SupportedLinkProfiles supportedLinkProfiles = (Response_SupportedLinkProfiles) resultImsg;
            // Each reply adds one profile as its six values joined by single spaces, for example
            // 1, 2, 3, 4, 5, 6 give "1 2 3 4 5 6"; the map entry is keyed by RFModeIndex and
            // replaced for a repeated index, while the list always appends.
            Application.LINKED_PROFILES_WITH_INDEX.put((int) supportedLinkProfiles.RFModeIndex,
                    supportedLinkProfiles.BDR + " " + supportedLinkProfiles.M + " " +
                            supportedLinkProfiles.PIE + " " + supportedLinkProfiles.MinTari + " " +
                            supportedLinkProfiles.MaxTari + " " + supportedLinkProfiles.StepTari);

            Application.LINKED_PROFILES.add(supportedLinkProfiles.BDR + " " +
                    supportedLinkProfiles.M + " " + supportedLinkProfiles.PIE + " " +
                    supportedLinkProfiles.MinTari + " " + supportedLinkProfiles.MaxTari +
                    " " + supportedLinkProfiles.StepTari);
        } else if (RESPONSE_TYPE.SUPPORTEDREGIONS == resultImsg.getResponseType()) {
            Response_SupportedRegions supportedRegions = (Response_SupportedRegions) resultImsg;
            // Appended per reply without a duplicate check; the settings task and clearSettings
            // empty it.
            Application.SUPPORTED_REGIONS.add(supportedRegions.RegionCode);
        } else if (RESPONSE_TYPE.REGULATORYCONFIG == resultImsg.getResponseType()) {
            Response_RegulatoryConfig regulatoryConfig = (Response_RegulatoryConfig) resultImsg;
            Application.HOPPING_CONFIGURABLE = regulatoryConfig.HoppingConfigurable;
            Application.REGION_CODE = regulatoryConfig.RegionCode;
            // Channels are split on single spaces after trimming; for example " 1 2 3 " gives 1, 2
            // and 3, while two spaces in a row would add an empty entry.
            String[] channels = regulatoryConfig.SupportedChannels.trim().split(" ");
            Application.SUPPORTED_CHANNELS.clear();
            for (String channel : channels) Application.SUPPORTED_CHANNELS.add(channel);
            sendConfigurationUpdate();
        } else if (RESPONSE_TYPE.CAPABILITIES == resultImsg.getResponseType()) {
            Response_Capabilities responseCapabilites = (Response_Capabilities) resultImsg;
            if (Application.CAPABILITIES.contains(responseCapabilites.Name))
                Application.CAPABILITIES.remove(responseCapabilites.Name);
            // put() replaces any earlier value stored for the same name.
            Application.CAPABILITIES.put(responseCapabilites.Name, responseCapabilites.Value);
            // Model and serial are also copied onto CONNECTED_DEVICE, which must be non-null, and
            // trigger a configuration update.
            if (responseCapabilites.Name.equalsIgnoreCase("MODEL_NAME")) {
                Application.CONNECTED_DEVICE.setModel(responseCapabilites.Value);
                sendConfigurationUpdate();
            } else if (responseCapabilites.Name.equalsIgnoreCase("SERIAL_NUMBER")) {
                Application.CONNECTED_DEVICE.setSerial(responseCapabilites.Value);
                sendConfigurationUpdate();
            }
            // The dialog closes once the connected device reports isSet().
            if (Application.CONNECTED_DEVICE.isSet()) dismissDialog();
        }
    }

    /**
     * Updates configuration from reader
     *
     * @param resultImsg response from reader
     */
    private void configurationsFromReader(IMsg resultImsg) {
        // Caches the settings the reader reports back: antenna link profile, tari and power as
        // text, and tag population.
        if (resultImsg instanceof Command_SetAntennaConfiguration) {
            Command_SetAntennaConfiguration cmdSetAntConfig = (Command_SetAntennaConfiguration) resultImsg;
            Application.ANTENNA_LINK_PROFILE_INDEX = cmdSetAntConfig.getLinkProfileIndex();
            Application.TARI = String.valueOf(cmdSetAntConfig.getTari());
            Application.ANTENNA_POWER_LEVEL = String.valueOf(cmdSetAntConfig.getPower());
        } else if (resultImsg instanceof Command_SetQueryParams) {
            Command_SetQueryParams cmdSetQa = (Command_SetQueryParams) resultImsg;
            Application.TAG_POPULATION = cmdSetQa.getPopulation();
        } else if (resultImsg instanceof Command_SetStartTrigger) {

        } else if (resultImsg instanceof Command_SetStopTrigger) {
            Command_SetStopTrigger cmdSetStopTrigger = (Command_SetStopTrigger) resultImsg;
            // A reported stop trigger with the access-count stop enabled is switched back to no
            // access-count stop and read back, undoing the trigger write() installs once the
            // reader reports it.
            if (cmdSetStopTrigger.getenableStopOnAccessCount()) {
                cmdSetStopTrigger.setenableStopOnAccessCount(false);
                cmdSetStopTrigger.setDisableStopOnAccessCount(true);
                cmdSetStopTrigger.setStopAccessCount(0);
                sendCommand(cmdSetStopTrigger);
                sendCommand(COMMAND_TYPE.COMMAND_SETSTOPTRIGGER, CONFIG_TYPE.CURRENT);
            }
        } else if (resultImsg instanceof Command_SetReportConfig) {

        } else if (resultImsg instanceof Command_SetRegulatory) {
            Command_SetRegulatory setRegulatory = (Command_SetRegulatory) resultImsg;
            // The previous region is kept to detect a change; "NA" means no region yet, and
            // nothing else happens then.
            String previousRegion = Application.REGION;
            Application.REGION = setRegulatory.getregion();
            Application.ENABLED_CHANNELS = setRegulatory.getenabledchannels();
            if (!Application.REGION.equalsIgnoreCase("NA")) {
                // Defaults are fetched once per connection; after that only a real change of
                // region refreshes link profiles, capabilities and antenna settings.
                if (!isReaderDefaultSettingsReceived) getReaderDefaultSetting();
                else if (!Application.REGION.equalsIgnoreCase(previousRegion)) {
                    // The replies add to these, so the previous region's profiles go first.
                    Application.LINKED_PROFILES.clear();
                    Application.LINKED_PROFILES_WITH_INDEX.clear();
                    sendCommand(new Command_GetSupportedLinkprofiles());
                    sendCommand(new Command_GetCapabilities());
                    sendCommand(COMMAND_TYPE.COMMAND_SETANTENNACONFIGURATION, CONFIG_TYPE.CURRENT);
                }
            }
        }
    }

    /**
     * Retries one Bluetooth connect for a device after a failed connection; close() and
     * disconnectFromBluetoothDevice() can cancel it.
     */
    private class ReconnectTask extends AsyncTask<Void, Void, Void> {

        private final BluetoothDevice device;
        private final BluetoothManager service;

        private ReconnectTask(BluetoothDevice device, BluetoothManager service) {
            this.device = device;
            this.service = service;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A management-port link is dropped before reconnecting, as in open().
            if (Application.CONNECTED_PORT != null
                    && Application.CONNECTED_PORT.equals("ManagementPort")) {
                service.disconnect(device);
            }
            if (service != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                // While a connection is requested it waits in 500 ms steps for CONNECTED_DEVICE to
                // be cleared and stops waiting when cancelled.
                if (Application.IS_CONNECTION_REQUESTED) {
                    try {
                        while (Application.CONNECTED_DEVICE != null && !isCancelled()) {
                            Thread.sleep(500);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Cancellation during the wait skips the connect.
                if (!isCancelled()) service.connect(device);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Only a cancelled task clears the field; a task that completed normally stays
            // referenced until the next attempt replaces it.
            reconnectTask = null;
            super.onCancelled();
        }
    }

    /**
     * Waits in the background for confirmation of a disconnect or for a timeout, then runs
     * readerDisconnected on the UI thread.
     */
    private class UpdateDisconnectedStatusTask extends AsyncTask<Void, Void, Void> {

        private final BluetoothDevice device;
        long disconnectedTime;

        private UpdateDisconnectedStatusTask(BluetoothDevice device) {
            this.device = device;
            // The start time is taken when the task is built, so time spent waiting for an
            // executor thread counts toward the timeout.
            disconnectedTime = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Ends when isDeviceDisconnected becomes true, when CONNECT_TIMEOUT milliseconds have
            // passed since construction or when cancelled, checking every 100 ms; an interrupt
            // only shortens one sleep.
            while (!isDeviceDisconnected && (System.currentTimeMillis() - disconnectedTime) < Constants.CONNECT_TIMEOUT && !isCancelled()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // keep polling until disconnected, timed out or cancelled
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Clears the field before cleanup; AsyncTask calls onPostExecute only for tasks not
            // cancelled, and the check guards that as well.
            disconnectTask = null;
            if (!isCancelled()) readerDisconnected(device);
        }

        @Override
        protected void onCancelled() {
            // Logs cancellation only; a cancelled task never calls readerDisconnected.
            super.onCancelled();
            System.out.println("onCancelled " + isCancelled());
        }

        @Override
        protected void onCancelled(Void aVoid) {
            // Logs cancellation with the result variant only; no state changes here.
            super.onCancelled(aVoid);
            System.out.println("onCancelled result " + isCancelled());
        }
    }
}
