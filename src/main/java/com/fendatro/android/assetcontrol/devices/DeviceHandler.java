/*
 * Keeps one Device implementation, picked by setModel, and forwards reader calls to it (connect,
 * RFID start and stop, filters, power, writes, battery). setModel must run before any other call,
 * because the device field starts out null. Results from connect, from disconnect and from a
 * dropped RFD8500 are saved to private preferences as a flag, a model ordinal and a reader
 * address. getLastConnectedDevice reads these back to rebuild that model and find the same reader
 * again. Listener interfaces that a Context implements are attached with setListener and detached
 * with unsetListener.
 */
package com.fendatro.android.assetcontrol.devices;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.enumerators.OPERATING_MODE;
import com.fendatro.android.assetcontrol.enumerators.POWER_LEVEL;
import com.fendatro.android.assetcontrol.enumerators.RFID_SESSION;
import com.fendatro.android.assetcontrol.interfaces.AccessTagListener;
import com.fendatro.android.assetcontrol.interfaces.BarcodeListener;
import com.fendatro.android.assetcontrol.interfaces.BatteryStatusListener;
import com.fendatro.android.assetcontrol.interfaces.EpcListener;
import com.fendatro.android.assetcontrol.interfaces.MessagingListener;
import com.fendatro.android.assetcontrol.interfaces.TriggerListener;

import java.util.Arrays;
import java.util.List;

public class DeviceHandler {
    /**
     * Current context, replaced by setContext; the invalid-device message and unsetListener check
     * this one for listener interfaces.
     */
    private Context context;
    /**
     * Context given to the constructor; every device built in setModel receives this one, never
     * the one set later.
     */
    private Context APPLICATION_CONTEXT;
    /**
     * Null until a valid device is accepted; getModel maps null to UNKNOWN.
     */
    private Device.MODEL model = null;
    private Device device;

    private SharedPreferences preferences;

    private static final String PREFS_NAME                       = "DEVICE_HANDLER_PREFS";
    private static final String PREF_CAN_CONNECT_TO_LAST_DEVICE  = "PREF_CAN_CONNECT_TO_LAST_DEVICE";
    private static final String PREF_LAST_MODEL                  = "PREF_LAST_MODEL";
    private static final String PREF_LAST_DEVICE_ADDRESS         = "PREF_LAST_DEVICE_ADDRESS";

    public DeviceHandler(Context context) {
        APPLICATION_CONTEXT = context;
        this.context        = context;
        preferences         = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Rebuilds the device only when the model changes or the installed device is invalid, so
     * repeated calls with the same model keep the current valid instance and its listeners.
     */
    public void setModel(Device.MODEL model) {
        // On the first call this.model is null, so for any non-null model the first test is true
        // and isValid is never called on the still-null device. An installed device that reports
        // invalid is rebuilt even when the model is the same.
        if (this.model != model || !device.isValid()) {
            switch (model) {
                case UNKNOWN:
                    device = new DeviceUNKNOWN();
                    break;

                case RFD8500:
                    // If this reader drops, the callback puts DeviceUNKNOWN in its place, records
                    // that the last device cannot be reconnected and takes UNKNOWN as the model,
                    // so selecting the RFD8500 again builds a new one.
                    device = new DeviceRFD8500(APPLICATION_CONTEXT, () -> {
                        device = new DeviceUNKNOWN();
                        // Runs before the model is reset, so the stored model ordinal is still
                        // RFD8500's while the flag is false and the address null.
                        setConnectedToDevice(false, null);
                        this.model = Device.MODEL.UNKNOWN;
                    });
                    break;

                case ALRH450:
                    device = new DeviceALRH450(APPLICATION_CONTEXT);
                    break;

                case TC20:
                    device = new DeviceTC20(APPLICATION_CONTEXT);
                    break;

                case RFD2000:
                    device = new DeviceRFD2000(APPLICATION_CONTEXT);
                    break;

                case MC333R:
                    device = new DeviceMC333R(APPLICATION_CONTEXT);
                    break;

                case RFD40:
                    device = new DeviceRFD40(APPLICATION_CONTEXT);
                    break;

                case MC3300XR:
                    device = new DeviceMC3300XR(APPLICATION_CONTEXT);
                    break;

                case EMULATOR:
                    device = new DeviceEmulator(APPLICATION_CONTEXT);
                    break;

            }

            // An invalid device stays installed but the model is left unchanged, and the context
            // is told only if it implements MessagingListener.
            if (device.isValid())
                this.model = model;
            else if (this.context instanceof MessagingListener)
                ((MessagingListener) context).onMessage(R.string.invalid_device_selected);
        }
    }

    public Device.MODEL getModel() {
        return model == null ? Device.MODEL.UNKNOWN : model;
    }

    /**
     * The device must already exist, so setModel has to come first.
     */
    public void setContext(Context context) {
        this.context = context;
        device.setContext(context);
    }

    public void initialize() {
        device.initialize();
    }

    public List<ConnectableDevice> getAvailableDevices() {
        return device.getAvailableReaders();
    }

    public boolean canConnect() {
        return device.isConnectionReady();
    }

    public boolean isDeviceInValidState() {
        return device.isInValidState();
    }

    /**
     * Stores the outcome either way: a successful open records the reader's address, and a failed
     * one clears the flag and stores a null address.
     */
    public void connect(ConnectableDevice connectableDevice) {
        if (this.device.open(connectableDevice))
            setConnectedToDevice(true, connectableDevice.getAddress());
        else
            setConnectedToDevice(false, null);
    }

    public void disconnect() {
        device.close();
        setConnectedToDevice(false, null);
    }

    public void useRfid() {
        device.setOperatingMode(OPERATING_MODE.MODE_RFID);
    }

    public void useBarcode() {
        device.setOperatingMode(OPERATING_MODE.MODE_BARCODE);
    }

    public void startRfid() {
        device.startRfid();
    }

    public void stopRfid() {
        device.stopRfid();
    }

    public void setSession(RFID_SESSION session) {
        device.setSession(session);
    }

    /**
     * An empty filter at offset 0 clears any target on the device.
     */
    public void removeFilters() {
        device.setTargetEpc("", 0);
    }

    /**
     * Strips the ^ and $ anchors and drops every dot to form the filter. The offset is the first
     * non-dot position in a mask that starts with one dot per header character. Example: with a
     * header of H characters and the epc "^..AB.C$", which lacks the header, the filter is "ABC"
     * and the mask is H dots followed by "..AB.C", so the offset is H+2. With includesHeader true
     * the header is removed first, and its positions are still counted through the leading dots.
     * replaceFirst reads the header as a regular expression.
     */
    public void setTargetEpc(String epc, boolean includesHeader) {
        epc = epc
                .replace("^", "")
                .replace("$", "");

        if (includesHeader)
            epc = epc.replaceFirst(Application.EPC_INFO.getEpcHeader(), "");

        String filter   = epc.replace(".", "");
        char[] array    = new char[Application.EPC_INFO.getEpcHeader().length()];
        Arrays.fill(array, '.');
        String mask     = new String(array) + epc.replaceFirst(Application.EPC_INFO.getEpcHeader(), "");

        // Position of the first non-wildcard character
        int offset = -1;
        // Stays -1 when the mask is all dots, as with an epc made only of wildcards.
        for(int i=0; i < mask.length(); i++) {
            if (mask.charAt(i) != '.' && offset == -1)
                offset = i;
        }

        device.setTargetEpc(filter, offset);
    }

    /**
     * Dots are removed rather than kept as wildcards, and the filter starts at offset 0 with no
     * header padding.
     */
    public void setTargetFullEpc(String epc) {
        epc = epc
                .replace("^", "")
                .replace("$", "")
                .replace(".", "");

        device.setTargetEpc(epc, 0);
    }

    public void applyHeaderFilter() {
    }

    public void setTargetEpc(String epc, String extraEpc) {
        device.setTargetEpc(epc, extraEpc);
    }

    /**
     * Each of the six interfaces the listener does not implement is set to null, so a new listener
     * fully replaces the previous callbacks. A null listener clears all six.
     */
    public void setListener(Context listener) {
        if (listener instanceof EpcListener)
            device.setEpcListener((EpcListener) listener);
        else
            device.setEpcListener(null);

        if (listener instanceof BarcodeListener)
            device.setBarcodeListener((BarcodeListener) listener);
        else
            device.setBarcodeListener(null);

        if (listener instanceof TriggerListener)
            device.setTriggerListener((TriggerListener) listener);
        else
            device.setTriggerListener(null);

        if (listener instanceof MessagingListener)
            device.setMessagingListener((MessagingListener) listener);
        else
            device.setMessagingListener(null);

        if (listener instanceof BatteryStatusListener)
            device.setBatteryStatusListener((BatteryStatusListener) listener);
        else
            device.setBatteryStatusListener(null);

        if (listener instanceof AccessTagListener)
            device.setAccessTagListener((AccessTagListener) listener);
        else
            device.setAccessTagListener(null);
    }

    /**
     * Checks the stored context rather than the object last passed to setListener, and clears only
     * the interfaces that context implements.
     */
    public void unsetListener() {
        if (context instanceof EpcListener)
            device.setEpcListener(null);

        if (context instanceof BarcodeListener)
            device.setBarcodeListener(null);

        if (context instanceof TriggerListener)
            device.setTriggerListener(null);

        if (context instanceof MessagingListener)
            device.setMessagingListener(null);

        if (context instanceof BatteryStatusListener)
            device.setBatteryStatusListener(null);

        if (context instanceof AccessTagListener)
            device.setAccessTagListener(null);
    }

    public void setConfiguration(Configuration config) {
        device.configure(config);
    }

    public boolean canConnectToLastDevice() {
        return preferences.getBoolean(PREF_CAN_CONNECT_TO_LAST_DEVICE, false);
    }

    /**
     * Before any model is accepted, UNKNOWN is stored as the model.
     */
    private void setConnectedToDevice(boolean can, String address) {
        // commit writes synchronously, so a following getLastConnectedDevice reads these values at
        // once.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean   (PREF_CAN_CONNECT_TO_LAST_DEVICE    , can);
        // Storing the ordinal ties the saved value to the order of the Device.MODEL constants;
        // reordering them changes which model is restored.
        editor.putInt       (PREF_LAST_MODEL                    , getModel().ordinal());
        editor.putString    (PREF_LAST_DEVICE_ADDRESS           , address);
        editor.commit();
    }

    public ConnectableDevice getLastConnectedDevice() {
        // Ordinal 0, the first MODEL constant, is used when nothing is stored; initialize runs
        // before the reader list is read.
        setModel(Device.MODEL.values()[preferences.getInt(PREF_LAST_MODEL, 0)]);
        initialize();

        // Returns null when the rebuilt device is not ready, when no address matches, or when no
        // address was stored, since equals with null is false.
        if (canConnect())
            for (ConnectableDevice cDevice : getAvailableDevices()) {
                if (cDevice.getAddress().equals(preferences.getString(PREF_LAST_DEVICE_ADDRESS, null)))
                    return cDevice;
            }

        return null;
    }

    public void write(String epc, String tid, String data, boolean lock, boolean isVerifyingWrite) {
        device.write(epc, tid, data, lock, isVerifyingWrite);
    }

    public void setPower(short power) {
        device.setPower(power);
    }

    public void setPower(POWER_LEVEL level) {
        device.setPower(level);
    }

    public void updateBattery() {
        device.updateBattery();
    }

    public Context getContext() {
        return context;
    }
}
