package com.fendatro.android.assetcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.fendatro.android.assetcontrol.activities.LicenseActivity;
import com.fendatro.android.assetcontrol.helpers.DatabaseHelper;
import com.fendatro.android.assetcontrol.helpers.SecurityHelper;
import com.fendatro.android.assetcontrol.managers.DownloadManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.BackendStub;

/**
 * Shared steps for tests that need the backend: a fresh stand-in on a free port, a stored server
 * licence pointing at it, a login and the master data download, through the app's own managers.
 * Stop the returned stand-in in @After.
 */
public final class BackendSupport {

    /** The EPC header of the stand-in's tags (its data file stores Epc1 without it). */
    public static final String EPC_HEADER = "3034";

    private BackendSupport() {
    }

    /**
     * A fresh database, a fresh stand-in and a stored server licence of the client pointing at it;
     * the licence screen then sets the app's globals from it (CLIENT_ID, BASE_URL, EPC_INFO...). The
     * login screen it opens is taken off the started activities: build LoginActivity to use it.
     */
    public static BackendStub start(int clientId) throws IOException {
        freshDatabase();
        BackendStub backend = new BackendStub(0);
        TestSupport.storeLicence(clientId, backend.getBaseUrl(), EPC_HEADER, false);
        shadowOf(Robolectric.buildActivity(LicenseActivity.class).setup().get()).getNextStartedActivity();
        return backend;
    }

    /**
     * ORMLite's OpenHelperManager keeps its database helper in a static field, so without this a
     * test sees the database of the tests run before it in the same JVM.
     */
    public static void freshDatabase() {
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
    }

    /** start(clientId), then logs the user in (token and permissions stored) without downloading. */
    public static BackendStub logIn(int clientId, String user, String password) throws IOException {
        BackendStub backend = start(clientId);
        try {
            DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());
            Result result = new Result();
            manager.getUserToken(user, SecurityHelper.getMd5(password), result);
            result.await();
            return backend;
        } catch (RuntimeException | Error e) {
            backend.stop();
            throw e;
        }
    }

    /** Client 0 (shipping and reception), user admin (every permission), master data downloaded and saved. */
    public static BackendStub logInAndDownload() throws IOException {
        return logInAndDownload(0, "admin", "admin");
    }

    /** logIn, then the master data download and save (every table replaced), as after the login screen's prompt. */
    public static BackendStub logInAndDownload(int clientId, String user, String password) throws IOException {
        BackendStub backend = logIn(clientId, user, password);
        try {
            DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());
            Result info = new Result();
            manager.downloadInfo(info, DownloadManager.DownloadMode.MAIN);
            info.await();
            Result download = new Result();
            manager.download(download);
            download.await();
            return backend;
        } catch (RuntimeException | Error e) {
            backend.stop();
            throw e;
        }
    }

    /**
     * Like TestSupport.waitFor, but the main looper's clock follows the real one, so that delayed
     * posts run (the download and upload managers poll their progress every 100 ms).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Waits for the alert that shows the message and clicks one of its buttons (DialogInterface.BUTTON_POSITIVE...). */
    public static void answer(int message, int button) {
        String text = RuntimeEnvironment.getApplication().getString(message);
        waitFor(() -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            return alert != null && alert.isShowing() && text.equals(String.valueOf(shadowOf(alert).getMessage()));
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static final class Result implements DownloadManager.OnSyncListenerWithProgress {
        private volatile boolean done;
        private volatile String error;

        @Override
        public void onSyncOk() {
            done = true;
        }

        @Override
        public void onSyncError(String errorMessage) {
            error = errorMessage;
            done = true;
        }

        @Override
        public void onSyncProgress(int position) {
        }

        @Override
        public void onSyncProgressMax(int max, DownloadManager.STEP step) {
        }

        void await() {
            waitFor(() -> done);
            if (error != null) {
                throw new AssertionError("backend stand-in: " + error);
            }
        }
    }
}
