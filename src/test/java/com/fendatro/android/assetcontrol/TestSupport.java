package com.fendatro.android.assetcontrol;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.devices.Device;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests and the start: the licence a validation leaves, waiting, reading the screen. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Stores what a validated licence leaves in LicenseManager's preferences. */
    public static void storeLicence(int clientId, String baseUrl, String epcHeader, boolean standalone) {
        RuntimeEnvironment.getApplication().getSharedPreferences("LICENSE_PREFS", Context.MODE_PRIVATE).edit()
                .putInt("PREF_CLIENT_ID", clientId)
                .putString("PREF_BASE_URL", baseUrl)
                .putString("PREF_EPC_HEADER", epcHeader)
                .putBoolean("PREF_IS_STANDALONE", standalone)
                .commit();
    }

    /**
     * Selects the app's emulator reader and connects it, as a saved last device is reconnected:
     * lines sent with sendToReader then reach the reader screen in front. End with stopReader.
     */
    public static void connectEmulatorReader() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        Application.DEVICE_HANDLER.setModel(Device.MODEL.EMULATOR);
        Application.DEVICE_HANDLER.initialize();
        Application.DEVICE_HANDLER.connect(Application.DEVICE_HANDLER.getAvailableDevices().get(0));
    }

    /** Sends one packet line ("[PRESSED]", "[R:<epc>;S:<rssi>]", "[B:<code>]"...) to the emulator reader on port 5084. */
    public static void sendToReader(String packet) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try (Socket socket = new Socket("localhost", 5084); OutputStream out = socket.getOutputStream()) {
                out.write((packet + "\n").getBytes(StandardCharsets.UTF_8));
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("emulator reader not listening", e);
                }
                sleep(50);
            }
        }
    }

    /** Ends the emulator reader's server so that the next test's reader can listen on port 5084. */
    public static void stopReader() {
        sendToReader("[STOP]");
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            try (Socket ignored = new Socket("localhost", 5084)) {
                sleep(50);
            } catch (IOException closed) {
                return;
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            sleep(20);
        }
    }

    /** The text of the last Snackbar shown in the activity, or null. */
    public static String snackbarText(Activity activity) {
        ShadowLooper.idleMainLooper();
        TextView found = last(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return found == null ? null : found.getText().toString();
    }

    private static TextView last(View view, int id) {
        TextView found = view.getId() == id ? (TextView) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView child = last(((ViewGroup) view).getChildAt(i), id);
                if (child != null) {
                    found = child;
                }
            }
        }
        return found;
    }

    /** The visible texts of a view tree, one line each: what the screen shows. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String shown = textView.getText().length() == 0 && textView instanceof EditText && textView.getHint() != null
                    ? "[" + textView.getHint() + "]" : textView.getText().toString();
            if (!shown.isEmpty()) {
                text.append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
