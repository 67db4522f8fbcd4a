package com.fendatro.android.assetcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendatro.android.assetcontrol.activities.LicenseActivity;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.devices.Device;
import com.fendatro.android.assetcontrol.helpers.DatabaseHelper;
import com.fendatro.android.assetcontrol.services.RfidService;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests and the start: a fresh install behind a validated licence, waiting,
 * the services, the emulator reader, dialogs and screens.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * A fresh install behind a validated licence: a new database, and what the validation leaves in
     * LicenseManager's preferences. ORMLite's OpenHelperManager keeps its helper in a static field,
     * so without the new database a test sees the one of the tests run before it in the same JVM.
     */
    public static void storeLicence(int clientId, String baseUrl, String epcHeader, boolean standalone) {
        Context app = RuntimeEnvironment.getApplication();
        OpenHelperManager.getHelper(app, DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
        app.getSharedPreferences("LICENSE_PREFS", Context.MODE_PRIVATE).edit()
                .putInt("PREF_CLIENT_ID", clientId)
                .putString("PREF_BASE_URL", baseUrl)
                .putString("PREF_EPC_HEADER", epcHeader)
                .putBoolean("PREF_IS_STANDALONE", standalone)
                .commit();
    }

    /**
     * storeLicence, then the licence screen, which sets the app's globals from the licence
     * (CLIENT_ID, BASE_URL, EPC_INFO, IS_STANDALONE); the screen it opens next is taken off the queue.
     */
    public static void startBehindLicence(int clientId, String baseUrl, String epcHeader, boolean standalone) {
        storeLicence(clientId, baseUrl, epcHeader, standalone);
        shadowOf(Robolectric.buildActivity(LicenseActivity.class).setup().get()).getNextStartedActivity();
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

    /**
     * Presses or releases the emulator reader's trigger and waits, running the services, until the
     * read has started or stopped.
     */
    public static void pullTrigger(boolean press) {
        sendToReader(press ? "[PRESSED]" : "[RELEASED]");
        waitFor(() -> {
            runServices();
            return Application.IS_RFID_STARTED == press;
        });
    }

    /**
     * Runs the RfidService requests started since the last call as Android runs an IntentService,
     * and returns the other requests made meanwhile: AudioService's start and tones.
     */
    public static List<Intent> runServices() {
        List<Intent> others = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(RfidService.class.getName())) {
                Robolectric.buildIntentService(RfidService.class, intent).create().handleIntent().destroy();
            } else {
                others.add(intent);
            }
        }
        return others;
    }

    /** The tones of one kind (PLAY_TAG_FOUND, PLAY_NEW_TAG...) among requests that runServices returned. */
    public static List<Intent> tones(List<Intent> requests, String kind) {
        List<Intent> tones = new ArrayList<>();
        for (Intent intent : requests) {
            if (intent.getAction().endsWith("." + kind)) {
                tones.add(intent);
            }
        }
        return tones;
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds. The looper's clock
     * follows the real one, so that delayed posts run (the managers' pollers, screen refresh timers).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            sleep(20);
        }
    }

    /** Waits for the alert (framework or androidx) that shows the text, and returns it. */
    public static Dialog alert(int text) {
        String shown = RuntimeEnvironment.getApplication().getString(text);
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && screenText(dialog.getWindow().getDecorView()).contains(shown);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the alert that shows the text and clicks one of its buttons (DialogInterface.BUTTON_POSITIVE...). */
    public static void answer(int text, int button) {
        Dialog alert = alert(text);
        (alert instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) alert).getButton(button)
                : ((android.app.AlertDialog) alert).getButton(button)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Asserts that the intent opens this screen, and starts it as Android does (created, started, resumed). */
    public static <T extends Activity> T open(Intent next, Class<T> screen) {
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Picks the spinner entry shown with this text, as a tap does, and lets its listener run. */
    public static void select(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString().equals(entry)) {
                spinner.setSelection(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(entry + " not offered");
    }

    /** The text of the activity's view with this id (a TextView, EditText, Button...). */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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
