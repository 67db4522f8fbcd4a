/*
 * Drives the integrated RFID and barcode reader of a handheld whose model string reads ALR-H450,
 * through the vendor RFID and barcode libraries. open obtains both readers, publishes the
 * connection in Application globals and copies the reader's power and Q into them; startRfid then
 * runs an inventory, optionally under the current mask, and each tag arrives through onTagRead.
 * The F9 hardware key, delivered by the activity registered in setContext, drives the trigger
 * listener and, in barcode mode, starts and stops scanning. The mask is shared state set by the
 * target and header filter methods and read on the next startRfid.
 */
package com.fendatro.android.assetcontrol.devices;

import android.content.Context;
import android.provider.Settings;
import android.view.KeyEvent;

import com.alien.barcode.BarcodeCallback;
import com.alien.barcode.BarcodeReader;
import com.alien.common.DeviceInfo;
import com.alien.rfid.Bank;
import com.alien.rfid.InvalidParamException;
import com.alien.rfid.Mask;
import com.alien.rfid.RFID;
import com.alien.rfid.RFIDCallback;
import com.alien.rfid.RFIDReader;
import com.alien.rfid.ReaderException;
import com.alien.rfid.Session;
import com.alien.rfid.Tag;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.activities.BaseReceiverActivity;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.enumerators.OPERATING_MODE;
import com.fendatro.android.assetcontrol.enumerators.POWER_LEVEL;
import com.fendatro.android.assetcontrol.enumerators.RFID_SESSION;

import java.util.ArrayList;

@SuppressWarnings("Duplicates")
class DeviceALRH450 extends Device implements RFIDCallback, BarcodeCallback, BaseReceiverActivity.KeyListener {

    private Context context;
    private OPERATING_MODE currentMode = OPERATING_MODE.MODE_RFID;

    private String model;
    private String id;

    private ConnectableDevice device;
    private RFIDReader reader = null;
    private BarcodeReader barcodeReader;

    private Mask mask;
    private boolean keyPressed;

    /**
     * Reads the model and the Android ID once; isValid compares that model and isConnectionReady
     * needs the ID to be non-empty.
     */
    DeviceALRH450(Context context) {
        this.context = context;
        model = new DeviceInfo(context).getModel();
        id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void initialize() {
        // Builds the single built-in reader entry only once, so later calls keep the first entry;
        // getAvailableReaders returns a list holding just this object, which is null until this
        // runs.
        if(device == null){
            device = new ConnectableDevice();
            device.setAddress("~");
            device.setName("Lector Integrado");
            device.setModel(model);
            device.setSerial(id);
        }
    }

    @Override
    public boolean isConnectionReady() {
        return !id.isEmpty();
    }

    @Override
    public boolean isInValidState() {
        return reader != null;
    }

    @Override
    public boolean isValid() {
        return model.equals("ALR-H450");
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        // Only a BaseReceiverActivity forwards key events, so only then does this object receive
        // F9 trigger presses; any other context is stored but yields no trigger events.
        if (context instanceof BaseReceiverActivity) {
            BaseReceiverActivity activity = (BaseReceiverActivity) context;
            activity.setKeyListener(this);
        }
    }

    @Override
    public ArrayList<ConnectableDevice> getAvailableReaders() {
        ArrayList<ConnectableDevice> devs = new ArrayList<>();
        devs.add(device);
        return devs;
    }

    @Override
    public boolean open(ConnectableDevice device) {

        boolean isConnected;

        try {
            reader = RFID.open();
            barcodeReader = new BarcodeReader(context);
            // The passed device is published globally, but the connected flag is set on this
            // class's own entry.
            Application.CONNECTED_DEVICE = device;
            Application.CONNECTED_PORT = "ALRH450";
            this.device.setConnected(true);
            isConnected = true;
            // The listener is notified before loadConfiguration fills the power and tag population
            // globals from the reader.
            sendConfigurationUpdate();
            dismissDialog();
            loadConfiguration();
        } catch (ReaderException e) {
            e.printStackTrace();
            isConnected = false;
        }

        return isConnected;
    }

    @Override
    public boolean close() {
        // Clearing reader makes isInValidState return false until the next open; the barcode
        // reader is stopped if running before its reference is dropped, and the result is true in
        // every case.
        if (reader != null) reader.close();
        reader = null;
        stopBarcode();
        barcodeReader = null;
        return true;
    }

    @Override
    public void setOperatingMode(OPERATING_MODE mode) {
        currentMode = mode;
    }

    @Override
    public void startRfid() {
        try {
            // The mask narrows the inventory only when the global filter switch is on and a mask
            // has been built; the global started flag is set only if inventory returns without a
            // ReaderException.
            if (Application.USE_FILTER && mask!=null)
                reader.inventory(this, mask);
            else {
                reader.inventory(this);
            }
            Application.IS_RFID_STARTED = true;
        } catch (ReaderException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopRfid() {
        try {
            // Stop is skipped if no inventory is running, and the started flag below is cleared
            // even when stopping throws.
            if (reader.isRunning())
                reader.stop();
        } catch (ReaderException e) {
            e.printStackTrace();
        }
        Application.IS_RFID_STARTED = false;
    }

    @Override
    public void write(String epc, String tid, String data, boolean lock, boolean isVerifyingWrite) {
        if (messagingListener != null) {
            messagingListener.onMessage(R.string.not_implemented_device_method);
        }
    }


    private void startBarcode() {
        // The running checks keep repeated trigger events from starting or stopping the scanner a
        // second time.
        if (barcodeReader != null && !barcodeReader.isRunning()) {
            barcodeReader.start(this);
        }
    }
    private void stopBarcode() {
        if (barcodeReader != null && barcodeReader.isRunning()) {
            barcodeReader.stop();
        }
    }

    @Override
    public void setTargetEpc(String epc, int offset) {
        // An empty EPC clears the filter; for example offset 2 with EPC ABCD gives a start bit of
        // 2 * 4 + 32 = 40 and a length of 4 * 4 = 16 bits.
        if (epc.isEmpty()) {
            mask = null;
        } else {
            try {
                // offset is given in hex digits, after the 32-bit CRC/PC header of the EPC bank
                mask = new Mask(Bank.EPC, offset * 4 + 4 * 8, epc.length() * 4, epc);
            } catch (InvalidParamException e) {
                e.printStackTrace();
                mask = null;
            }
        }
    }

    @Override
    public void applyHeaderFilter() {
        try {
            // Matches the configured EPC header right after the 32-bit header of the EPC bank,
            // four bits per hex digit; unlike the target methods, a bad parameter keeps the
            // previous mask.
            mask = new Mask(Bank.EPC, 4 * 8, Application.EPC_INFO.getEpcHeader().length() * 4, Application.EPC_INFO.getEpcHeader());
        } catch (InvalidParamException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTargetEpc(String epc, String extraEpc) {
        try {
            // For example header 30 and EPC 1A2B give the six digits 301A2B, a 24-bit mask
            // starting at bit 32; a bad parameter clears the mask.
            String fullEpc = Application.EPC_INFO.getEpcHeader() + epc;
            mask = new Mask(Bank.EPC, 4 * 8, fullEpc.length() * 4, fullEpc);
        } catch (InvalidParamException e) {
            e.printStackTrace();
            mask = null;
        }
    }

    private void sendConfigurationUpdate() {
        if(messagingListener != null){
            messagingListener.onConfigurationUpdate();
        }
    }
    private void dismissDialog(){
        if(messagingListener != null){
            messagingListener.onDialogDismiss();
        }
    }

    @Override
    public void configure(Configuration config) {
        try {
            // Only settings whose changed flag is set reach the reader, and only tag population
            // (sent as Q) and power are handled; if setQ throws, the power step is skipped as
            // well.
            if(config.tagPopulationChanged){
                reader.setQ(config.getTagPopulation());
            }
            if(config.powerChanged){
                reader.setPower(config.getPower());
            }
        } catch (ReaderException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSession(RFID_SESSION rfid_session) {
        // S0 is the starting value, so any session not listed in the switch is sent as S0.
        Session session = Session.S0;
        switch (rfid_session){
            case SESSION_S0:
                session = Session.S0;
                break;
            case SESSION_S1:
                session = Session.S1;
                break;
            case SESSION_S2:
                session = Session.S2;
                break;
            case SESSION_S3:
                session = Session.S3;
                break;
        }
        try {
            reader.setSession(session);
        } catch (ReaderException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPower(short power) {
        try {
            reader.setPower(power);
        } catch (ReaderException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPower(POWER_LEVEL power_level) {
        // Levels map to 1, 5, 10, 15, 25, 28 and 30 in order from MIN to MAX; a level not in the
        // switch sends 0.
        int pow = 0;
        switch (power_level){
            case MIN:
                pow = 1;
                break;
            case VERY_LOW:
                pow = 5;
                break;
            case LOW:
                pow = 10;
                break;
            case MEDIUM:
                pow = 15;
                break;
            case HIGH:
                pow = 25;
                break;
            case VERY_HIGH:
                pow = 28;
                break;
            case MAX:
                pow = 30;
                break;
        }
        setPower((short) pow);
    }

    @Override
    public void updateBattery() {

    }

    private void loadConfiguration() {
        try {
            // A ReaderException from getPower leaves every global unchanged, while one from getQ
            // leaves the earlier assignments in place.
            Application.ANTENNA_POWER_LEVEL = String.valueOf(reader.getPower());
            Application.TARI = "0"; // No tiene
            Application.LINKED_PROFILES.clear();
            Application.LINKED_PROFILES.add("Default"); // No tiene
            Application.TAG_POPULATION = reader.getQ();
        } catch (ReaderException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTagRead(Tag t) {
        if (epcListener != null) {
            // The RSSI is passed on in its string form.
            epcListener.onEpcListened(t.getEPC(), String.valueOf(t.getRSSI()));
        }
    }

    @Override
    public void onBarcodeRead(String barcode) {
        if (barcodeListener != null) {
            barcodeListener.onBarcodeListened(barcode, 0);
        }
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent keyEvent) {
        // keyPressed filters out repeated press events while F9 is held, so the trigger callback
        // and barcode start fire once per press; it is only set when a trigger listener exists.
        if (keyCode == KeyEvent.KEYCODE_F9) {
            if (triggerListener != null && !keyPressed) {
                keyPressed = true;
                triggerListener.onTriggerPressed();

                if (currentMode == OPERATING_MODE.MODE_BARCODE) {
                    startBarcode();
                }
            }
        }
    }

    @Override
    public void onKeyReleased(int keyCode, KeyEvent keyEvent) {
        // Release clears keyPressed so the next press fires again, and stops barcode scanning when
        // in barcode mode.
        if (keyCode == KeyEvent.KEYCODE_F9) {
            if (triggerListener != null) {
                keyPressed = false;
                triggerListener.onTriggerReleased();

                if (currentMode == OPERATING_MODE.MODE_BARCODE) {
                    stopBarcode();
                }
            }
        }
    }
}
