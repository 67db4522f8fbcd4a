/*
 * Emulates a reader with a TCP server on port 5084 so the app can be driven without hardware. open
 * starts the EmulatorServer on a background thread; each bracketed packet it receives goes to
 * handleClientData, which turns trigger packets into trigger callbacks and R: and B: packets into
 * tag or barcode callbacks. Which packets are passed on depends on the current operating mode and
 * on the global RFID started flag, which startRfid and stopRfid toggle. Settings calls have no
 * effect, and loadConfiguration publishes fixed values.
 */
package com.fendatro.android.assetcontrol.devices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.enumerators.OPERATING_MODE;
import com.fendatro.android.assetcontrol.enumerators.POWER_LEVEL;
import com.fendatro.android.assetcontrol.enumerators.RFID_SESSION;
import com.fendatro.android.assetcontrol.enumerators.TAG_ACCESS_OPERATION;
import com.fendatro.android.assetcontrol.enumerators.TAG_ACCESS_OPERATION_RESULT;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("Duplicates")
class DeviceEmulator extends Device {

    private String model;
    private String id;

    private ConnectableDevice device;

    private EmulatorServer server;
    private OPERATING_MODE currentMode = OPERATING_MODE.MODE_RFID;

    @SuppressLint("HardwareIds")
    DeviceEmulator(Context context) {
        model = "Emulator";
        id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The server is only created here; it starts listening in open.
        server = new EmulatorServer();
    }

    @Override
    public void initialize() {
        if(device == null){
            device = new ConnectableDevice();
            // Shows the first non-loopback IPv4 address with the port the server listens on, so a
            // client knows where to connect; the address part is empty if none is found.
            device.setAddress(getIPAddress() + " : 5084");
            device.setName("Emulador Integrado");
            device.setModel(model);
            device.setSerial(id);
        }
    }

    private String getIPAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':')<0;
                        if (isIPv4)
                            return sAddr;
                    }
                }
            }
        } catch (Exception ignored) { }
        return "";
    }

    @Override
    public boolean isConnectionReady() {
        return !id.isEmpty();
    }

    @Override
    public boolean isInValidState() {
        // Both validity checks return true, so the emulator is accepted in any state.
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void setContext(Context context) {

    }

    @Override
    public ArrayList<ConnectableDevice> getAvailableReaders() {
        ArrayList<ConnectableDevice> devs = new ArrayList<>();
        devs.add(device);
        return devs;
    }

    @Override
    public boolean open(ConnectableDevice device) {
        Application.CONNECTED_DEVICE = device;
        Application.CONNECTED_PORT = "5084";
        this.device.setConnected(true);
        sendConfigurationUpdate();
        dismissDialog();
        loadConfiguration();
        // The method reference runs on the server thread, so the callbacks it makes fire off the
        // thread that called open.
        server.startServer(this::handleClientData);
        return true;
    }

    private void handleClientData(String rawData) {
        if(rawData.equals("[PRESSED]")){
            // simulate trigger pressed
            if(triggerListener != null){
                triggerListener.onTriggerPressed();
            }
        } else if(rawData.equals("[RELEASED]")){
            // simulate trigger released
            if(triggerListener != null){
                triggerListener.onTriggerReleased();
            }
        } else {
            // All brackets are stripped; for example [R:3000ABCD;S:-61] becomes R:3000ABCD;S:-61,
            // giving EPC 3000ABCD and RSSI -61.
            String cleanData = rawData.replace("[", "").replace("]", "");
            // Tag packets count only in RFID mode after startRfid, and barcode packets only in
            // barcode mode; anything else is dropped.
            if(cleanData.startsWith("R:")
                    && (currentMode == OPERATING_MODE.MODE_RFID)
                    && Application.IS_RFID_STARTED) {
                // RFID
                String rssi = "-50";
                String tagEpc;
                if(cleanData.contains(";")){
                    // The -1 limit keeps an empty field after a trailing semicolon, so R:ABCD;
                    // yields a second element that does not start with S: and the default RSSI -50
                    // stays.
                    String[] splitData = cleanData.split(";", -1);
                    tagEpc = splitData[0].replace("R:", "");
                    if(splitData[1].startsWith("S:")){
                        rssi = splitData[1].replace("S:", "");
                    }
                } else {
                    tagEpc = cleanData.replace("R:", "");
                }

                // When TID reading is on, the EPC is passed in both of the first two arguments
                // with an OK result, and the EPC listener gets nothing.
                if (Application.READ_TID) {
                    if (accessTagListener != null) {
                        accessTagListener.onAccessTagListened(tagEpc, tagEpc, TAG_ACCESS_OPERATION.READ_TID, TAG_ACCESS_OPERATION_RESULT.OK);
                    }
                } else {
                    if(epcListener != null){
                        epcListener.onEpcListened(tagEpc, rssi);
                    }
                }
            } else if(cleanData.startsWith("B:")
                    && (currentMode == OPERATING_MODE.MODE_BARCODE)) {
                // Barcode
                String barcode = cleanData.replace("B:", "");
                if(barcodeListener != null){
                    barcodeListener.onBarcodeListened(barcode, 0);
                }
            }
        }
    }

    @Override
    public boolean close() {
        if(server != null){
            // Returns true without clearing the global started flag or the connected mark on the
            // entry.
            server.stopServer();
        }
        return true;
    }

    @Override
    public void setOperatingMode(OPERATING_MODE mode) {
        currentMode = mode;
    }

    @Override
    public void startRfid() {
        // The flag gates R: packets in handleClientData; no reader hardware is involved.
        Application.IS_RFID_STARTED = true;
    }

    @Override
    public void stopRfid() {
        Application.IS_RFID_STARTED = false;
    }

    @Override
    public void write(String epc, String tid, String data, boolean lock, boolean isVerifyingWrite) {
        if (messagingListener != null) {
            messagingListener.onMessage(R.string.not_implemented_device_method);
        }
    }

    @Override
    public void applyHeaderFilter() {

    }

    @Override
    public void setTargetEpc(String epc, String extraEpc) {

    }

    @Override
    public void setTargetEpc(String epc, int offset) {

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

    }

    @Override
    public void setSession(RFID_SESSION session) {

    }

    @Override
    public void setPower(short power) {

    }

    @Override
    public void setPower(POWER_LEVEL power) {

    }

    @Override
    public void updateBattery() {

    }

    private void loadConfiguration() {
        Application.ANTENNA_POWER_LEVEL = "100"; // No hay configuracion
        Application.TARI = "0"; // No hay configuracion
        Application.LINKED_PROFILES.clear();
        Application.LINKED_PROFILES.add("Default"); // No hay configuracion
        Application.TAG_POPULATION = 0; // No hay configuracion
    }

    /**
     * Runs one accept loop on its own thread; each connection supplies one line, which is appended
     * to a buffer shared across connections and cut into bracketed packets.
     */
    static class EmulatorServer {

        private volatile boolean end = false;
        private volatile boolean started = false;
        private volatile ServerSocket serverSocket;

        private int SERVER_PORT = 5084;

        private OnClientRequestListener requestListener;

        void startServer(OnClientRequestListener listener) {
            requestListener = listener;
            // A second call while running only swaps the listener, so one thread at most owns the
            // port.
            if(started) return;
            started = true;
            end = false;

            new Thread(new Runnable() {

                private String stringData = "";

                @Override
                public void run() {
                    try {
                        serverSocket = new ServerSocket(SERVER_PORT);

                        while (!end) {
                            Socket client = serverSocket.accept();
                            // Only the first line of each connection is read; anything after it is
                            // discarded when the client is closed.
                            String data = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
                            if(data != null) {
                                stringData += data;

                                // Process every complete "[...]" packet received so far
                                while(!stringData.isEmpty() && stringData.startsWith("[") && stringData.contains("]")){
                                    // A packet ends at the first closing bracket; for example a
                                    // buffer [R:AA][B:12 yields [R:AA] and keeps [B:12 until a
                                    // later connection supplies the closing bracket.
                                    String packet = stringData.substring(0, stringData.indexOf("]") + 1);
                                    // [STOP] in any letter case ends the loop after this
                                    // connection, leaving any unprocessed text in the buffer.
                                    if(packet.equalsIgnoreCase("[STOP]")){
                                        end = true;
                                        client.close();
                                        break;
                                    }
                                    // The listener is read once into a local so a concurrent
                                    // stopServer that nulls it between the check and the call
                                    // cannot cause a NullPointerException.
                                    OnClientRequestListener listener = requestListener;
                                    if(listener != null) listener.onClientData(packet);
                                    stringData = stringData.substring(stringData.indexOf("]") + 1);
                                }

                            }
                            client.close();
                        }

                        serverSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        started = false;
                    }
                }
            }).start();

        }

        void stopServer(){
            // started is cleared at once, so a startServer right after this starts a new thread
            // even before the old one has exited.
            requestListener = null;
            end = true;
            started = false;
            // Closing the socket ends a wait for a connection, so the port is free for the next open.
            try {
                if(serverSocket != null) serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    interface OnClientRequestListener{
        /**
         * Receives one whole packet, brackets included.
         */
        void onClientData(String data);
    }

}
