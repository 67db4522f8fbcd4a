package com.fendatro.android.assetcontrol.managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.receivers.BluetoothReceiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth serial (SPP) link to one paired RFID reader at a time. The connection is opened and
 * read on its own thread. Each line the reader sends is handed to the generic reader on the
 * Handler's thread, and the link state is posted to the Handler: 12 connected, 14 disconnected on
 * request, 15 connection failed and 16 connection lost, each carrying the BluetoothDevice under
 * DEVICE_KEY.
 */
public class BluetoothManager {

    private static final String TAG = "BluetoothManager";

    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String SERIAL_PORT = "SerialPort";
    private static final String READER_NAME_PREFIX = "RFD8500";
    private static final String DEVICE_KEY = "com.rfidreader.data.bluetooth.device";

    public static final int MESSAGE_CONNECTED = 12;
    public static final int MESSAGE_DISCONNECTED = 14;
    public static final int MESSAGE_CONNECTION_FAILED = 15;
    public static final int MESSAGE_CONNECTION_LOST = 16;
    // Ends a link without any message.
    private static final int NO_MESSAGE = 0;

    private final Context context;
    private final Handler handler;
    private final BluetoothAdapter adapter;
    private BluetoothDataHandler genericReader;
    private BluetoothReceiver receiver;
    private Link link;

    public BluetoothManager(Context context, Handler handler) {
        // The receiver is registered on the application context so it outlives any activity.
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Sets who gets the reader's replies. When it also handles Bluetooth broadcasts, a
     * BluetoothReceiver for it replaces the one registered before.
     */
    public void setGenericReader(BluetoothDataHandler genericReader) {
        this.genericReader = genericReader;
        if (genericReader instanceof BluetoothReceiver.BluetoothHandler) {
            if (receiver != null) context.unregisterReceiver(receiver);
            receiver = new BluetoothReceiver((BluetoothReceiver.BluetoothHandler) genericReader);
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Adds the paired RFID readers to the given set; nothing when there is no adapter.
     */
    public void getAvailableDevices(Set<BluetoothDevice> devices) {
        if (adapter == null) return;
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        if (bondedDevices == null) return;
        for (BluetoothDevice device : bondedDevices) {
            if (isRFIDReader(device)) devices.add(device);
        }
    }

    /**
     * Readers are told apart by their Bluetooth name, which starts with the model.
     */
    public boolean isRFIDReader(BluetoothDevice device) {
        String name = device.getName();
        return name != null && name.startsWith(READER_NAME_PREFIX);
    }

    /**
     * Opens the link to the device, dropping any earlier one without a message. Returns at once;
     * the result arrives as message 12 or 15.
     */
    public synchronized void connect(BluetoothDevice device) {
        stop();
        BluetoothSocket socket;
        try {
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
        } catch (IOException e) {
            sendMessage(MESSAGE_CONNECTION_FAILED, device, e.getMessage());
            return;
        }
        link = new Link(device, socket);
        new Thread(link, TAG).start();
    }

    /**
     * Closes the link to the device, which is then reported with message 14.
     */
    public synchronized void disconnect(BluetoothDevice device) {
        if (link != null && link.device.equals(device)) {
            link.close(MESSAGE_DISCONNECTED);
            link = null;
        }
    }

    public synchronized boolean isConnected() {
        return link != null && link.connected;
    }

    /**
     * The link is a client one, so there is nothing to listen for: starting leaves the manager
     * with no link, ready for connect().
     */
    public void start() {
        stop();
    }

    /**
     * Closes any link or connection attempt without a message.
     */
    public synchronized void stop() {
        if (link != null) {
            link.close(NO_MESSAGE);
            link = null;
        }
    }

    /**
     * Sends the bytes to the connected reader; nothing is sent while not connected.
     */
    public void write(byte[] data) {
        Link current;
        synchronized (this) {
            current = link;
        }
        if (current == null || !current.connected) return;
        try {
            current.socket.getOutputStream().write(data);
        } catch (IOException e) {
            // The read loop notices the broken link and reports it.
            Log.e(TAG, "write failed: " + e.getMessage());
        }
    }

    private synchronized void release(Link ended) {
        if (link == ended) link = null;
    }

    private void sendMessage(int what, BluetoothDevice device, String toast) {
        Message msg = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putParcelable(DEVICE_KEY, device);
        if (toast != null) bundle.putString("toast", toast);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * One connection: connects, reports it, then reads lines until the socket ends.
     */
    private class Link implements Runnable {
        private final BluetoothDevice device;
        private final BluetoothSocket socket;
        private volatile boolean connected;
        // Message sent when the link ends; close() changes it when the app ends the link.
        private volatile int endMessage = MESSAGE_CONNECTION_LOST;

        private Link(BluetoothDevice device, BluetoothSocket socket) {
            this.device = device;
            this.socket = socket;
        }

        private void close(int message) {
            endMessage = message;
            connected = false;
            closeSocket();
        }

        private void closeSocket() {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed: " + e.getMessage());
            }
        }

        @Override
        public void run() {
            // Discovery slows a connection down a lot.
            if (adapter != null) adapter.cancelDiscovery();
            boolean opened;
            try {
                socket.connect();
                opened = true;
            } catch (IOException e) {
                Log.d(TAG, "connect failed: " + e.getMessage());
                opened = false;
            }
            synchronized (BluetoothManager.this) {
                // A link the app has closed meanwhile does not count as connected.
                if (opened && link == this) {
                    connected = true;
                    Application.CONNECTED_PORT = SERIAL_PORT;
                }
            }
            if (!connected) {
                release(this);
                closeSocket();
                // A failure of its own is 15; an attempt the app closed reports as closed.
                int message = endMessage == MESSAGE_CONNECTION_LOST ? MESSAGE_CONNECTION_FAILED : endMessage;
                if (message != NO_MESSAGE) sendMessage(message, device, "Unable to connect device");
                return;
            }
            sendMessage(MESSAGE_CONNECTED, device, null);
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                String line;
                while ((line = reader.readLine()) != null) {
                    final String reply = line;
                    // Handed over on the Handler's thread, after message 12, so replies may open
                    // dialogs and find the connected device set.
                    handler.post(() -> {
                        if (genericReader != null) genericReader.dataReceivedFromBluetooth(reply);
                    });
                }
            } catch (IOException e) {
                Log.d(TAG, "link ended: " + e.getMessage());
            }
            connected = false;
            release(this);
            closeSocket();
            if (endMessage != NO_MESSAGE) sendMessage(endMessage, device, null);
        }
    }

    /**
     * Receives the reader's replies, one line per call.
     */
    public interface BluetoothDataHandler {
        void dataReceivedFromBluetooth(String data);
    }
}
