/*
 * Drives a handheld RFID reader through the Zebra RFID API3 SDK and a barcode scanner through
 * DataWedge broadcasts, exposing both through the app's generic Device contract. The reader's own
 * events flow back through eventReadNotify and eventStatusNotify to the epc, access-tag, trigger
 * and battery listeners inherited from Device. Reader discovery and tag writes run on AsyncTasks
 * that hold this object only through a WeakReference. State shared with the rest of the app lives
 * in static Application fields. These include the single entry in AVAILABLE_DEVICES, the connected
 * device, the debug trace and the cached capabilities. The expected order is initialize, then
 * open, then the operations, then close.
 */
package com.fendatro.android.assetcontrol.devices;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.enumerators.OPERATING_MODE;
import com.fendatro.android.assetcontrol.enumerators.POWER_LEVEL;
import com.fendatro.android.assetcontrol.enumerators.RFID_SESSION;
import com.fendatro.android.assetcontrol.enumerators.TAG_ACCESS_OPERATION;
import com.fendatro.android.assetcontrol.enumerators.TAG_ACCESS_OPERATION_RESULT;
import com.fendatro.android.assetcontrol.interfaces.BarcodeListener;
import com.fendatro.android.assetcontrol.receivers.DataWedgeReceiver;
import com.zebra.rfid.api3.ACCESS_OPERATION_STATUS;
import com.zebra.rfid.api3.Antennas;
import com.zebra.rfid.api3.BATCH_MODE;
import com.zebra.rfid.api3.BEEPER_VOLUME;
import com.zebra.rfid.api3.DYNAMIC_POWER_OPTIMIZATION;
import com.zebra.rfid.api3.ENUM_TRANSPORT;
import com.zebra.rfid.api3.ENUM_TRIGGER_MODE;
import com.zebra.rfid.api3.Events;
import com.zebra.rfid.api3.HANDHELD_TRIGGER_EVENT_TYPE;
import com.zebra.rfid.api3.INVENTORY_STATE;
import com.zebra.rfid.api3.InvalidUsageException;
import com.zebra.rfid.api3.LOCK_DATA_FIELD;
import com.zebra.rfid.api3.LOCK_PRIVILEGE;
import com.zebra.rfid.api3.MEMORY_BANK;
import com.zebra.rfid.api3.OperationFailureException;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.RFModeTable;
import com.zebra.rfid.api3.RFModeTableEntry;
import com.zebra.rfid.api3.RFModes;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.Readers;
import com.zebra.rfid.api3.RegulatoryConfig;
import com.zebra.rfid.api3.RfidEventsListener;
import com.zebra.rfid.api3.RfidReadEvents;
import com.zebra.rfid.api3.RfidStatusEvents;
import com.zebra.rfid.api3.SESSION;
import com.zebra.rfid.api3.SL_FLAG;
import com.zebra.rfid.api3.STATUS_EVENT_TYPE;
import com.zebra.rfid.api3.SetAttribute;
import com.zebra.rfid.api3.SupportedRegions;
import com.zebra.rfid.api3.TARGET;
import com.zebra.rfid.api3.TagAccess;
import com.zebra.rfid.api3.TagData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses supply only the transport and may override DEVICE_MODEL and DEFAULT_REGION;
 * connection, configuration and event handling all live here.
 */
public abstract class DeviceZebraBase extends Device implements RfidEventsListener, Readers.RFIDReaderEventHandler {

    /**
     * Used both as the placeholder device's model and name suffix and as
     * Application.CONNECTED_PORT on connect.
     */
    protected String DEVICE_MODEL = "";
    /**
     * Applied by setDefaultRegion on every connect; an empty value leaves the reader's region
     * unchanged.
     */
    protected String DEFAULT_REGION = "USA";

    /**
     * Current Gen2 session. It is reused by every singulation update in setTargetByBank and
     * applyHeaderFilter, so setSession must run before those for a new session to take effect.
     */
    private SESSION zebraSession = SESSION.SESSION_S1;
    private Context context;

    private IntentFilter filter;
    private DataWedgeReceiver receiver;

    /**
     * Null until connect() succeeds in fetching a reader; every operation dereferences it without
     * a null check, so open must precede them.
     */
    private RFIDReader rfidReader;
    private Readers readers;

    /**
     * getTransport() is called here, inside the base constructor, before subclass field
     * initialisers run, so an implementation must not depend on the subclass's own instance
     * fields. Readers.attach registers this object for the RFIDReaderAppeared/Disappeared
     * callbacks.
     */
    DeviceZebraBase(Context context) {
		this.context = context;
        readers = new Readers(this.context, getTransport());
        Readers.attach(this);

        // The filter matches the app's own DataWedge output action and is reused each time
        // setBarcodeListener registers a new receiver.
        filter = new IntentFilter();
        filter.addAction("com.fendatro.DWBARCODE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
	}

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void initialize() {
        // Reader discovery can block, so it runs off the UI thread; InitializeTask has no
        // onPostExecute and nothing signals when it finishes.
        new InitializeTask(this).execute();
    }

    @Override
    public boolean isConnectionReady() {
        // Becomes true as soon as the constructor has built Readers; it says nothing about whether
        // a reader is actually connected, which is what isInValidState checks.
        return readers != null;
    }

    @Override
    public boolean isInValidState() {
        return rfidReader != null && rfidReader.isConnected();
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    //#region availableReaders
    @Override
    public ArrayList<ConnectableDevice> getAvailableReaders() {
        // Acts only when Application.CONNECTED_DEVICE is non-null, and then marks entry 0 as
        // connected and copies serial and model from CAPABILITIES when present.
        updateConnectedDeviceDetails(Application.CONNECTED_DEVICE, true);

        // Locking on this keeps the UI-thread caller and InitializeTask's background call from
        // both filling the list at once.
        synchronized (this) {
            if (Application.AVAILABLE_DEVICES == null || Application.AVAILABLE_DEVICES.size() == 0) {
                loadReader();
            }
        }

        return Application.AVAILABLE_DEVICES;
    }

    /**
     * Replaces the list contents with one placeholder device. The rest of the class addresses only
     * index 0, so the list is expected to hold exactly this entry.
     */
    private void loadReader() {
        Application.AVAILABLE_DEVICES.clear();

        ConnectableDevice connectableDevice = new ConnectableDevice();
        connectableDevice.setModel(DEVICE_MODEL);
        connectableDevice.setAddress("COM_PORT");
        connectableDevice.setName("Zebra" + DEVICE_MODEL);

        Application.AVAILABLE_DEVICES.add(connectableDevice);
    }

    /**
     * Runs on the InitializeTask thread. Each reader the SDK reports overwrites serial and
     * password on the same entry 0, so with several readers the last one listed wins. Any
     * exception, including SDK discovery failures, is only printed.
     */
    private void loadAvailableReaders() {
        try {
            getAvailableReaders();
            List<ReaderDevice> availableRFIDReaderList = readers.GetAvailableRFIDReaderList();
            for (ReaderDevice device : availableRFIDReaderList) {
                Application.AVAILABLE_DEVICES.get(0).setSerial(device.getName());
                Application.AVAILABLE_DEVICES.get(0).setPassword(device.getPassword());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With connected=false, entry 0 is reset: serial and model are cleared to null.
     */
    private void updateConnectedDeviceDetails(ConnectableDevice device, boolean connected) {
        if (device != null) {
            if (connected) {
                Application.AVAILABLE_DEVICES.get(0).setConnected(true);
                if (Application.CAPABILITIES.containsKey("SERIAL_NUMBER")) {
                    Application.AVAILABLE_DEVICES.get(0).setSerial(Application.CAPABILITIES.get("SERIAL_NUMBER"));
                }
                if (Application.CAPABILITIES.containsKey("MODEL_NAME")) {
                    Application.AVAILABLE_DEVICES.get(0).setModel(Application.CAPABILITIES.get("MODEL_NAME"));
                }
            } else {
                Application.AVAILABLE_DEVICES.get(0).setConnected(false);
                Application.AVAILABLE_DEVICES.get(0).setSerial(null);
                Application.AVAILABLE_DEVICES.get(0).setModel(null);
            }
        }
    }
    //#endregion
	
	//#region Open and close connection
    @Override
    public boolean open(ConnectableDevice device) {
        // Listeners hear about a configuration update and the dialog is dismissed only after a
        // successful connect. On failure the method returns false with no listener call, and the
        // caller must close any dialog itself.
        if (connect(device)) {
            sendConfigurationUpdate();
            dismissDialog();

            return true;
        }

        return false;
    }

    /**
     * The SDK's first listed reader is always the one used; the device argument is only recorded
     * in Application.CONNECTED_DEVICE. An empty reader list throws inside the try and yields
     * false.
     */
    private boolean connect(ConnectableDevice device) {
        try {
            rfidReader = readers.GetAvailableRFIDReaderList().get(0).getRFIDReader();

            Application.CONNECTED_DEVICE = device;
			Application.CONNECTED_PORT = DEVICE_MODEL;

            // DEVICE_INFO_DEBUG collects a marker per step, so after a failure it shows the last
            // step reached, followed by the appended stack trace. Success replaces the whole
            // string with "Connected OK".
            Application.DEVICE_INFO_DEBUG += "Connect... ";
            rfidReader.connect();

            Application.DEVICE_INFO_DEBUG += "attachEvents... ";
            // Events, settings and capability reads all need the live connection, so they come
            // after rfidReader.connect(). Any of them throwing makes the whole open report failure
            // even though the reader is already connected.
            attachEvents();

            Application.DEVICE_INFO_DEBUG += "initializeConfiguration... ";
            initializeConfiguration();

            Application.DEVICE_INFO_DEBUG += "loadConfiguration... ";
            loadConfiguration();

            Application.DEVICE_INFO_DEBUG = "Connected OK";
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Application.DEVICE_INFO_DEBUG += Arrays.toString(e.getStackTrace());
        }

        return false;
    }

    /**
     * Each event kind must be enabled before registering this object, or the SDK would not deliver
     * it to eventReadNotify or eventStatusNotify. If Events is null nothing is attached and no
     * error is raised.
     */
    private void attachEvents() throws InvalidUsageException, OperationFailureException {
        if (rfidReader.Events != null) {
            rfidReader.Events.setReaderDisconnectEvent(true);
            rfidReader.Events.setInventoryStartEvent(true);
            rfidReader.Events.setInventoryStopEvent(true);
            rfidReader.Events.setTagReadEvent(true);
            rfidReader.Events.setHandheldEvent(true);
            rfidReader.Events.setBatteryEvent(true);
            rfidReader.Events.setPowerEvent(true);
            rfidReader.Events.setOperationEndSummaryEvent(true);
            rfidReader.Events.addEventsListener(this);
        }
    }

    @Override
    public boolean close() {
        try {
            rfidReader.disconnect();

            return true;
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }

        return false;
    }
    //#endregion
	
	//#region Operations
    @Override
    public void setOperatingMode(OPERATING_MODE mode)
    {
        Intent intent;

        // The reader's trigger mode and DataWedge are switched together. In RFID mode DataWedge is
        // disabled so a trigger pull is not also taken as a scan; in barcode mode it is
        // re-enabled. If setTriggerMode throws, the broadcast is skipped, so reader and DataWedge
        // stay in their previous pairing. A mode outside these two cases sends an intent with no
        // extra.
        try {
            intent = new Intent();
            intent.setAction("com.symbol.datawedge.api.ACTION");

            switch (mode) {
                case MODE_RFID:
                    rfidReader.Config.setTriggerMode(ENUM_TRIGGER_MODE.RFID_MODE, false);
                    intent.putExtra("com.symbol.datawedge.api.ENABLE_DATAWEDGE", false);
                    break;
                case MODE_BARCODE:
                    rfidReader.Config.setTriggerMode(ENUM_TRIGGER_MODE.BARCODE_MODE, false);
                    intent.putExtra("com.symbol.datawedge.api.ENABLE_DATAWEDGE", true);
                    break;
            }

            context.sendBroadcast(intent);
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startRfid() {
        try {
            // With READ_TID set, a TID read is attached to the inventory with count 0 and offset
            // 0, starting at the bank's first word. Its results come back through eventReadNotify
            // as ACCESS_OPERATION_READ on MEMORY_BANK_TID and are reported as READ_TID.
            if (Application.READ_TID) {
                TagAccess tagAccess = new TagAccess();
                TagAccess.ReadAccessParams readAccessParams = tagAccess.new ReadAccessParams();
                readAccessParams.setCount(0);
                readAccessParams.setOffset(0);
                readAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_TID);

                rfidReader.Actions.TagAccess.readEvent(readAccessParams, null, null);
            }

            rfidReader.Actions.Inventory.perform();
            // The flag is set only when perform() did not throw, so it reflects the last
            // successful start.
            Application.IS_RFID_STARTED = true;
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopRfid() {
        try {
            rfidReader.Actions.Inventory.stop();
            // Cleared only on a successful stop; if stop throws, IS_RFID_STARTED keeps saying
            // inventory is running.
            Application.IS_RFID_STARTED = false;
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void write(String targetEpc, String targetTid, String epc, boolean lock, boolean isVerifyingWrite) {
        TagAccess tagAccess = new TagAccess();

        TagAccess.WriteAccessParams writeAccessParams = tagAccess.new WriteAccessParams();
        writeAccessParams.setAccessPassword(0L);
        // The length is in 16-bit words, so epc must be hex with four characters per word; for
        // example 24 hex characters gives 24 / 4 = 6 words. A null epc throws here, before any
        // task starts.
        writeAccessParams.setWriteDataLength(epc.length() / 4);
        writeAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_EPC);
        // Word offset 2 in the Gen2 EPC bank skips the CRC and PC words, so only the EPC itself is
        // overwritten.
        writeAccessParams.setOffset(2);
        writeAccessParams.setWriteData(epc);

        TagAccess.LockAccessParams lockAccessParams = tagAccess.new LockAccessParams();
        // Long.decode("0X00") yields 0, the same access password used for the write.
        lockAccessParams.setAccessPassword(Long.decode("0X00"));
        // Every lockable field gets a permanent lock. Once lockWait succeeds the tag cannot be
        // rewritten or unlocked, so this path is one-way.
        lockAccessParams.setLockPrivilege(LOCK_DATA_FIELD.LOCK_EPC_MEMORY, LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK);
        lockAccessParams.setLockPrivilege(LOCK_DATA_FIELD.LOCK_TID_MEMORY, LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK);
        lockAccessParams.setLockPrivilege(LOCK_DATA_FIELD.LOCK_USER_MEMORY, LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK);
        lockAccessParams.setLockPrivilege(LOCK_DATA_FIELD.LOCK_ACCESS_PASSWORD, LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK);
        lockAccessParams.setLockPrivilege(LOCK_DATA_FIELD.LOCK_KILL_PASSWORD, LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK);

        new WriteTask(targetTid, targetEpc, writeAccessParams, epc, lockAccessParams, this).execute();
    }
    //#endregion

	//#region Barcode
    @Override
    public void setBarcodeListener(BarcodeListener listener) {
        try {
            if (listener != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is caught. The previous receiver is unregistered first, so
                // only one stays registered. The superclass listener is updated in every case.
                setBarcodeListener(null);
                receiver = new DataWedgeReceiver(listener);
                context.registerReceiver(receiver, filter);
            } else {
                if (receiver != null) {
                    context.unregisterReceiver(receiver);
                    receiver = null;
                }
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        super.setBarcodeListener(listener);
    }
    //#endregion
	
	//#region Tag filter
    @Override
    public void setTargetEpc(String epc, int offset) {
        // setTargetByBank ignores the offset argument beyond passing it along; an empty epc just
        // clears the prefilters.
        setTargetByBank(MEMORY_BANK.MEMORY_BANK_EPC, epc, offset);
    }

    private void setTargetByBank(MEMORY_BANK memoryBank, String value, int offset)
    {
        try {
            rfidReader.Actions.PreFilters.deleteAll();

            if (value.isEmpty()) {
                return;
            }

            Antennas.SingulationControl singulationControl = rfidReader.Config.Antennas.getSingulationControl(1);
            singulationControl.setSession(zebraSession);
            singulationControl.setTagPopulation((short) Application.TAG_POPULATION);
            singulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_A);
            singulationControl.Action.setSLFlag(SL_FLAG.SL_ALL);
            rfidReader.Config.Antennas.setSingulationControl(1, singulationControl);
        } catch (InvalidUsageException ex) {
            ex.printStackTrace();
        } catch (OperationFailureException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setTargetEpc(String epc, String extraEpc) {
        try {
            rfidReader.Actions.PreFilters.deleteAll();
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyHeaderFilter() {
        try {
            rfidReader.Actions.PreFilters.deleteAll();

            Antennas.SingulationControl singulationControl = rfidReader.Config.Antennas.getSingulationControl(1);
            singulationControl.setSession(zebraSession);
            singulationControl.setTagPopulation((short) Application.TAG_POPULATION);
            singulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_A);
            singulationControl.Action.setSLFlag(SL_FLAG.SL_ALL);
            rfidReader.Config.Antennas.setSingulationControl(1, singulationControl);
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the session by its enum name, so SESSION_S2 gives TARGET_INVENTORIED_STATE_S2; any name
     * not listed falls back to TARGET_SL.
     */
    private TARGET getTargetBySession() {
        String sessionName = zebraSession.toString();

        switch (sessionName) {
            case "SESSION_S0":
                return TARGET.TARGET_INVENTORIED_STATE_S0;
            case "SESSION_S1":
                return TARGET.TARGET_INVENTORIED_STATE_S1;
            case "SESSION_S2":
                return TARGET.TARGET_INVENTORIED_STATE_S2;
            case "SESSION_S3":
                return TARGET.TARGET_INVENTORIED_STATE_S3;
            default:
                return TARGET.TARGET_SL;
        }
    }
    //#endregion

    //#region Gen2 functionality
    private static class WriteTask extends AsyncTask<Void, Void, Boolean> {

        private Boolean bResult = false;
        private String targetTid;
        private String targetEpc;
        private TagAccess.WriteAccessParams writeAccessParams;
        private String epc;
        private TagAccess.LockAccessParams lockAccessParams;
        private WeakReference<DeviceZebraBase> device;

        WriteTask(String targetTid, String targetEpc, TagAccess.WriteAccessParams writeAccessParams, String epc, TagAccess.LockAccessParams lockAccessParams, DeviceZebraBase device) {
            this.targetTid = targetTid;
            this.targetEpc = targetEpc;
            this.writeAccessParams = writeAccessParams;
            this.epc = epc;
            this.lockAccessParams = lockAccessParams;
            this.device = new WeakReference<>(device);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // If the device was already collected, bResult stays false and onPostExecute also
            // returns early.
            DeviceZebraBase ref = device.get();

            if (ref != null) {
                try {
                    // A given TID takes precedence over the EPC when choosing the singulation
                    // target.
                    if (targetTid == null) {
                        ref.setTargetByBank(MEMORY_BANK.MEMORY_BANK_EPC, targetEpc, 0);
                    } else {
                        ref.setTargetByBank(MEMORY_BANK.MEMORY_BANK_TID, targetTid, 0);
                    }

                    // The write addresses the tag by its old EPC. After it succeeds the tag
                    // answers to the new epc, so the following setup and lockWait must use epc,
                    // not targetEpc.
                    ref.rfidReader.Actions.TagAccess.writeWait(targetEpc, writeAccessParams, null, null);
                    ref.setTargetByBank(MEMORY_BANK.MEMORY_BANK_EPC, epc, 0);
                    ref.rfidReader.Actions.TagAccess.lockWait(epc, lockAccessParams, null);

                    // Reached only if both write and lock finished without an SDK exception; a
                    // failed write skips the lock.
                    bResult = true;
                } catch (InvalidUsageException e) {
                    e.printStackTrace();
                } catch (OperationFailureException e) {
                    e.printStackTrace();
                }

                // Runs whether the write/lock succeeded or threw an SDK exception; the empty value
                // clears the prefilters and leaves singulation untouched.
                ref.setTargetByBank(MEMORY_BANK.MEMORY_BANK_EPC, "", 0);
            }

            return bResult;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            DeviceZebraBase ref = this.device.get();
            if (ref == null) {
                return;
            }

            if (ref.accessTagListener == null) {
                return;
            }

            // A failure dismisses the dialog before reporting UNDEFINED. Success reports OK
            // without dismissing, so the listener handles the dialog then. The epc passed is the
            // new value in both cases.
            if (!result) {
                ref.dismissDialog();
                ref.accessTagListener.onAccessTagListened(epc, null, TAG_ACCESS_OPERATION.WRITE, TAG_ACCESS_OPERATION_RESULT.UNDEFINED);
            } else {
                ref.accessTagListener.onAccessTagListened(epc, null, TAG_ACCESS_OPERATION.WRITE, TAG_ACCESS_OPERATION_RESULT.OK);
            }
        }
    }

    private static class InitializeTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<DeviceZebraBase> device;

        InitializeTask(DeviceZebraBase device) {
            this.device = new WeakReference<>(device);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Only populates AVAILABLE_DEVICES. The null result is never used because no
            // onPostExecute is defined.
            DeviceZebraBase ref = device.get();
            if (ref != null) {
                ref.loadAvailableReaders();
            }

            return null;
        }
    }
    //#endregion

    //#region Messaging
    private void sendConfigurationUpdate() {
        if (messagingListener != null) {
            messagingListener.onConfigurationUpdate();
        }
    }

    private void dismissDialog() {
        if (messagingListener != null) {
            messagingListener.onDialogDismiss();
        }
    }
    //#endregion

    //#region Configuration
    @Override
    public void configure(Configuration configuration) {
        // Only groups whose changed flag is set are touched. Each group reads the current antenna
        // 1 or regulatory settings, modifies them and writes them back, so fields outside the
        // group keep their values. An exception in an earlier group skips the later ones.
        try {
            if (configuration.powerChanged || configuration.tariChanged || configuration.linkProfileIndexChanged)
            {
                Antennas.AntennaRfConfig antennaRfConfig = rfidReader.Config.Antennas.getAntennaRfConfig(1);
                antennaRfConfig.setTransmitPowerIndex(configuration.getPower());
                antennaRfConfig.setTari(configuration.getTari());
                antennaRfConfig.setrfModeTableIndex(configuration.getLinkProfileIndex());
                rfidReader.Config.Antennas.setAntennaRfConfig(1, antennaRfConfig);
            }

            if (configuration.tagPopulationChanged)
            {
                Antennas.SingulationControl singulationControl = rfidReader.Config.Antennas.getSingulationControl(1);
                // Tag population is cast to short, so values outside the short range wrap before
                // reaching the reader.
                singulationControl.setTagPopulation((short)configuration.getTagPopulation());
                rfidReader.Config.Antennas.setSingulationControl(1, singulationControl);
            }

            if (configuration.regionChanged || configuration.hoppingEnabledChanged) {
                RegulatoryConfig regulatoryConfig = rfidReader.Config.getRegulatoryConfig();
                regulatoryConfig.setRegion(configuration.getRegion());
                regulatoryConfig.setIsHoppingOn(configuration.isHoppingEnabled());
                rfidReader.Config.setRegulatoryConfig(regulatoryConfig);
            }
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSession(RFID_SESSION session) {
        try {
            // zebraSession is updated before the reader call, so later filter resets use the new
            // session even if applying it to antenna 1 throws.
            zebraSession = SESSION.GetSession(session.getEnumValue());

            Antennas.SingulationControl singulationControl = rfidReader.Config.Antennas.getSingulationControl(1);
            singulationControl.setSession(zebraSession);
            rfidReader.Config.Antennas.setSingulationControl(1, singulationControl);
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPower(short value) {
        try {
            // The index is written without range checking and with a read-modify-write, so tari
            // and mode table index on antenna 1 are kept.
            Antennas.AntennaRfConfig antennaRfConfig = rfidReader.Config.Antennas.getAntennaRfConfig(1);
            antennaRfConfig.setTransmitPowerIndex(value);
            rfidReader.Config.Antennas.setAntennaRfConfig(1, antennaRfConfig);
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPower(POWER_LEVEL level) {
        int value;

        // Maps each level to a fixed transmit power index; for example MEDIUM becomes 150 and is
        // passed on as setPower((short) 150). Any other level gives 0.
        switch (level) {
            case MIN:
                value = 15;
                break;
            case VERY_LOW:
                value = 20;
                break;
            case LOW:
                value = 60;
                break;
            case MEDIUM:
                value = 150;
                break;
            case HIGH:
                value = 230;
                break;
            case VERY_HIGH:
                value = 270;
                break;
            case MAX:
                value = 300;
                break;
            default:
                value = 0;
                break;
        }

        setPower((short) value);
    }

    @Override
    public void updateBattery() {
        // Skips the request when there is no connected reader instead of letting the SDK call
        // fail.
        if (!isInValidState())
            return;

        try {
            // Nothing is returned here; Application battery fields change only when a
            // BATTERY_EVENT arrives in eventStatusNotify.
            rfidReader.Config.getDeviceStatus(true,false, false);
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the constructor, so implementations must return a constant or something not
     * relying on subclass fields.
     */
    protected abstract ENUM_TRANSPORT getTransport();

    /**
     * Caches reader state in Application for the settings screens; any SDK exception propagates to
     * connect() and makes open fail.
     */
    private void loadConfiguration() throws InvalidUsageException, OperationFailureException {
        // Save some vars in Application
        Application.TAG_POPULATION = rfidReader.Config.Antennas.getSingulationControl(1).getTagPopulation();
        Application.ANTENNA_POWER_LEVEL = String.valueOf(rfidReader.Config.Antennas.getAntennaRfConfig(1).getTransmitPowerIndex());
        Application.TARI = String.valueOf(rfidReader.Config.Antennas.getAntennaRfConfig(1).getTari());

        // Linked profiles
        Application.LINKED_PROFILES.clear();

        RFModes rfModes = rfidReader.ReaderCapabilities.RFModes;
        // Only mode table 0 is read. Each entry becomes one space-joined string of BDR,
        // modulation, PIE, min, max and step tari, in that order.
        RFModeTable rfModeTable = rfModes.getRFModeTableInfo(0);

        for (int index = 0; index < rfModeTable.length(); index++)
        {
            RFModeTableEntry modeTableEntry = rfModeTable.getRFModeTableEntryInfo(index);
            Application.LINKED_PROFILES.add(
                modeTableEntry.getBdrValue() + " " +
                modeTableEntry.getModulation() + " " +
                modeTableEntry.getPieValue() + " " +
                modeTableEntry.getMinTariValue() + " " +
                modeTableEntry.getMaxTariValue() + " " +
                modeTableEntry.getStepTariValue());
        }

        // Supported Regions
        Application.SUPPORTED_REGIONS.clear();

        SupportedRegions supportedRegions = rfidReader.ReaderCapabilities.SupportedRegions;
        for (int index = 0; index <  supportedRegions.length(); index++)
        {
            Application.SUPPORTED_REGIONS.add(supportedRegions.getRegionInfo(index).getName());
         }
    }

    /**
     * Each step but the last throws to connect() on failure, stopping the sequence and failing
     * open. setAttributeBatteryDisconnect catches its own SDK exceptions, so its failure does not
     * block the connection.
     */
    private void initializeConfiguration() throws InvalidUsageException, OperationFailureException {
        disableBatchMode();
        disableSound();
        disableBeepOnUniqueTag();
        disableDynamicPower();
        setDefaultRegion();
        setAttributeBatteryDisconnect();
    }

    private void setAttributeBatteryDisconnect()
    {
        // Attribute number, type and value are sent exactly as given; changing them changes what
        // reader setting is written.
        SetAttribute setAttribute = new SetAttribute();
        setAttribute.setAttvalue("0");
        setAttribute.setAtttype("B");
        setAttribute.setAttnum(1765);

        try {
            rfidReader.Config.setAttribute(setAttribute);
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    private void disableBatchMode() throws InvalidUsageException, OperationFailureException {
        rfidReader.Config.setBatchMode(BATCH_MODE.DISABLE);
    }

    private void disableSound() throws InvalidUsageException, OperationFailureException {
        rfidReader.Config.setBeeperVolume(BEEPER_VOLUME.QUIET_BEEP);
    }

    private void disableBeepOnUniqueTag() throws InvalidUsageException, OperationFailureException {
        rfidReader.Config.setUniqueTagReport(false);
    }

    private void disableDynamicPower() throws InvalidUsageException, OperationFailureException {
        rfidReader.Config.setDPOState(DYNAMIC_POWER_OPTIMIZATION.DISABLE);
    }

    private void setDefaultRegion() throws InvalidUsageException, OperationFailureException {
        if (!DEFAULT_REGION.equals("")) {
            RegulatoryConfig regulatoryConfig = rfidReader.Config.getRegulatoryConfig();
            regulatoryConfig.setRegion(DEFAULT_REGION);
            rfidReader.Config.setRegulatoryConfig(regulatoryConfig);
        }
    }
    //#endregion

    //#region Zebra RFID Events
    @Override
    public void eventReadNotify(RfidReadEvents rfidReadEvents) {
        // Pulls up to 100 buffered tags per notification rather than using the event payload; tags
        // beyond that stay buffered for a later call.
        TagData[] tags = this.rfidReader.Actions.getReadTags(100);
        if (tags != null) {
            for (TagData tag : tags) {
                // Tags carrying location info and tags whose access operation failed are dropped.
                // A null op status means a plain inventory read and is accepted.
                if (!tag.isContainsLocationInfo() && (tag.getOpStatus() == null || tag.getOpStatus() == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)) {
                    String tagId = tag.getTagID();
                    String rssi = Integer.toString(tag.getPeakRSSI());

                    // Only a read on the TID bank is forwarded as READ_TID, with tagId being the
                    // EPC and memoryBankData the TID. Other access results reach only epcListener.
                    if (accessTagListener != null && tag.getOpCode() != null) {
                        if (tag.getOpCode().toString().equalsIgnoreCase("ACCESS_OPERATION_READ")) {
                            String bank = tag.getMemoryBank().toString();
                            String memoryBankData = tag.getMemoryBankData();

                            if (bank.equalsIgnoreCase("MEMORY_BANK_TID")) {
                                accessTagListener.onAccessTagListened(tagId, memoryBankData, TAG_ACCESS_OPERATION.READ_TID, TAG_ACCESS_OPERATION_RESULT.OK);
                            }
                        }
                    }

                    // Every accepted tag, TID read results included, is also reported with its
                    // peak RSSI as a decimal string.
                    if (epcListener != null) {
                        epcListener.onEpcListened(tagId, rssi);
                    }

                    Log.d("EPC_READ", tagId);
                }
            }
        }
    }

    @Override
    public void eventStatusNotify(RfidStatusEvents rfidStatusEvents) {
        // Trigger press and release are forwarded only when a trigger listener is set. Any other
        // handheld event type is ignored.
        if (rfidStatusEvents.StatusEventData.getStatusEventType() == STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT) {
            if (triggerListener != null) {
                if (rfidStatusEvents.StatusEventData.HandheldTriggerEventData.getHandheldEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED) {
                    triggerListener.onTriggerPressed();
                } else if (rfidStatusEvents.StatusEventData.HandheldTriggerEventData.getHandheldEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED) {
                    triggerListener.onTriggerReleased();
                }
            }
        } else if (rfidStatusEvents.StatusEventData.getStatusEventType() == STATUS_EVENT_TYPE.BATTERY_EVENT) {
            Events.BatteryData batteryData = rfidStatusEvents.StatusEventData.BatteryData;
            // Battery values are stored in Application even with no listener set, so later screens
            // can read the last known state.
            Application.BATTERY_CAUSE = batteryData.getCause();
            Application.BATTERY_CHARGING = batteryData.getCharging();
            Application.BATTERY_LEVEL = batteryData.getLevel();

            if (batteryStatusListener != null) {
                batteryStatusListener.onBatteryStatus(batteryData.getLevel(), batteryData.getCharging(), batteryData.getCause());
            }
        }
    }

    @Override
    public void RFIDReaderAppeared(ReaderDevice readerDevice) {}

    @Override
    public void RFIDReaderDisappeared(ReaderDevice readerDevice) {}
    //#endregion
}
