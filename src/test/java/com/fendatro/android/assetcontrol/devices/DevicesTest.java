/*
 * Exercises the reader classes inside the Robolectric runtime. It covers the emulator reader's
 * listener on port 5084 across close and reopen, and how DeviceHandler switches and rebuilds
 * models and what it writes to its shared preferences. It also covers barcode listeners fed by a
 * broadcast, and how BluetoothReceiver treats a bond when there is no BluetoothManager. Before
 * each test, one bonded Bluetooth device named like an RFD8500 is set up, and the static device
 * list, Bluetooth manager and handler on the core Application are cleared. After each test, the
 * default uncaught exception handler captured when the test instance was built is put back.
 */
package com.fendatro.android.assetcontrol.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.fendatro.android.assetcontrol.TestSupport;
import com.fendatro.android.assetcontrol.interfaces.BarcodeListener;
import com.fendatro.android.assetcontrol.interfaces.BluetoothDeviceFoundHandler;
import com.fendatro.android.assetcontrol.interfaces.TriggerListener;
import com.fendatro.android.assetcontrol.managers.BluetoothManager;
import com.fendatro.android.assetcontrol.receivers.BluetoothReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The readers as the app picks, opens and closes them, with no reader hardware but the emulator. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test method, so this holds the handler that was in
     * force before the current test ran.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
    private BluetoothDevice pairedReader;

    @Before
    public void aPairedRfd8500() {
        // A fixed ANDROID_ID is written so that code reading this secure setting under Robolectric
        // finds a value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        // The permission is granted so that Bluetooth calls made by the device code are not denied
        // for lack of it.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // This single bonded device is the one entry the RFD8500 case expects
        // getAvailableDevices() to list.
        pairedReader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(pairedReader).setName("RFD8500 1234");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(pairedReader));
        // AVAILABLE_DEVICES is static, so entries added by an earlier test would otherwise remain;
        // the bond test relies on it starting empty.
        com.fendatro.android.assetcontrol.core.Application.AVAILABLE_DEVICES.clear();
        // A manager and handler that an earlier test's RFD8500 left belong to that test's application.
        com.fendatro.android.assetcontrol.core.Application.BLUETOOTH_MANAGER = null;
        com.fendatro.android.assetcontrol.core.Application.HANDLER = null;
    }

    /** The RFD8500 sets a handler that exits the process on any crash; the other tests keep theirs. */
    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /**
     * Opens a new connection to localhost:5084 and writes one line. It returns false only when
     * connecting or writing throws IOException, so false means nothing is listening on the port.
     */
    private static boolean lineGetsThrough(String line) {
        try (Socket socket = new Socket("localhost", 5084)) {
            socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException refused) {
            return false;
        }
    }

    @Test
    public void theEmulatorReaderFreesItsPortWhenClosedAndListensAgainWhenReopened() {
        // A copy-on-write list is used because the trigger callbacks may add entries on a
        // different thread from the one that polls its size in waitFor.
        List<String> pulls = new CopyOnWriteArrayList<>();
        DeviceEmulator reader = new DeviceEmulator(app);
        reader.initialize();
        reader.setTriggerListener(new TriggerListener() {
            @Override
            public void onTriggerPressed() {
                pulls.add("pressed");
            }

            @Override
            public void onTriggerReleased() {
                pulls.add("released");
            }
        });
        // The emulator's first listed reader is opened; this is what lets the lines sent below
        // reach the trigger listener.
        reader.open(reader.getAvailableReaders().get(0));
        TestSupport.sendToReader("[PRESSED]");
        TestSupport.waitFor(() -> pulls.size() == 1);

        reader.close();
        // waitFor retries until a connection is refused, because the port may not be released at
        // the instant close() returns. The final list shows this line was never delivered: its one
        // "released" comes from the line sent after reopening.
        TestSupport.waitFor(() -> !lineGetsThrough("[RELEASED]"));

        // Reopening with the same listener must bind the port again. The expected list is then
        // pressed, released, pressed, in the order the lines were sent.
        reader.open(reader.getAvailableReaders().get(0));
        TestSupport.sendToReader("[RELEASED]");
        TestSupport.sendToReader("[PRESSED]");
        TestSupport.waitFor(() -> pulls.size() == 3);
        assertEquals(List.of("pressed", "released", "pressed"), pulls);
        // Stops the emulator-side connection so that the next test can use the port.
        TestSupport.stopReader();
    }

    @Test
    public void aModelChosenAgainAfterAnInvalidOneOrADroppedReaderIsBuiltAgain() throws Exception {
        // The handler is built with no reader hardware present, so the ALR-H450 chosen first
        // cannot connect.
        DeviceHandler handler = new DeviceHandler(app);
        // No ALR-H450 here: the first model chosen is invalid, and connecting to it fails.
        handler.setModel(Device.MODEL.ALRH450);
        handler.initialize();
        handler.connect(handler.getAvailableDevices().get(0));
        // The default of true means this passes only if false was actually written under
        // PREF_CAN_CONNECT_TO_LAST_DEVICE.
        assertFalse(app.getSharedPreferences("DEVICE_HANDLER_PREFS", Context.MODE_PRIVATE)
                .getBoolean("PREF_CAN_CONNECT_TO_LAST_DEVICE", true));

        // Switching EMULATOR, ALRH450 and EMULATOR before initialize() checks that the last model
        // set is the one built; its only listed device is the built-in emulator.
        handler.setModel(Device.MODEL.EMULATOR);
        handler.setModel(Device.MODEL.ALRH450);
        handler.setModel(Device.MODEL.EMULATOR);
        handler.initialize();
        assertEquals("Emulador Integrado", handler.getAvailableDevices().get(0).getName());

        // The paired RFD8500, which the scanner SDK here does not list: connecting fails.
        handler.setModel(Device.MODEL.RFD8500);
        handler.initialize();
        assertEquals(1, handler.getAvailableDevices().size());
        handler.connect(handler.getAvailableDevices().get(0));
        // The default of -1 means this passes only if the RFD8500's ordinal was stored, even
        // though the connection failed.
        assertEquals(Device.MODEL.RFD8500.ordinal(), app.getSharedPreferences("DEVICE_HANDLER_PREFS", Context.MODE_PRIVATE)
                .getInt("PREF_LAST_MODEL", -1));

        // The scanner SDK reports the reader's session ended; choosing the RFD8500 again lists it again.
        Field device = DeviceHandler.class.getDeclaredField("device");
        device.setAccessible(true);
        ((DeviceRFD8500) device.get(handler)).dcssdkEventCommunicationSessionTerminated(1);
        handler.setModel(Device.MODEL.RFD8500);
        handler.initialize();
        assertEquals(1, handler.getAvailableDevices().size());
    }

    @Test
    public void aBarcodeListenerSetOnEachResumeGetsEachScanOnce() {
        List<String> scans = new ArrayList<>();
        // Only the data string is recorded; the type argument is ignored.
        BarcodeListener screen = (data, type) -> scans.add(data);
        for (Device reader : new Device[]{new DeviceTC20(app), new DeviceRFD2000(app)}) {
            // Set twice to imitate two resumes. If each call registered its own receiver, one
            // broadcast would be recorded twice, and the final list would hold more than two
            // entries.
            reader.setBarcodeListener(screen);
            reader.setBarcodeListener(screen);
            // The same action, category and data extra go to each reader in turn, so both must
            // pick up this broadcast.
            app.sendBroadcast(new Intent("com.fendatro.DWBARCODE").addCategory(Intent.CATEGORY_DEFAULT)
                    .putExtra("com.symbol.datawedge.data_string", "8412345000051"));
            // Runs the pending main-looper work so that the broadcast is delivered before the
            // listener is cleared.
            ShadowLooper.idleMainLooper();
            // Clearing the listener keeps this reader from also recording the broadcast sent for
            // the next reader, which would add a third entry.
            reader.setBarcodeListener(null);
        }
        assertEquals(List.of("8412345000051", "8412345000051"), scans);
    }

    @Test
    public void aBondWithNoManagerIsIgnored() {
        // Every method of this handler is empty or returns null, so the receiver finds neither a
        // manager nor any found-device handlers.
        BluetoothReceiver receiver = new BluetoothReceiver(new BluetoothReceiver.BluetoothHandler() {
            @Override
            public BluetoothManager getBluetoothManager() {
                return null;
            }

            @Override
            public void sendNotification(int stringResId) {
            }

            @Override
            public void disconnectFromBluetoothDevice() {
            }

            @Override
            public void setDeviceConnected(boolean deviceConnected) {
            }

            @Override
            public ArrayList<BluetoothDeviceFoundHandler> getBluetoothDeviceFoundHandlers() {
                return null;
            }
        });
        // The assertion that follows checks that AVAILABLE_DEVICES stays empty; reaching it also
        // shows that onReceive did not throw with the null manager.
        receiver.onReceive(app, new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, pairedReader)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        assertTrue(com.fendatro.android.assetcontrol.core.Application.AVAILABLE_DEVICES.isEmpty());
    }
}
