package com.fendatro.android.assetcontrol;

import com.fendatro.android.assetcontrol.helpers.SecurityHelper;
import com.fendatro.android.assetcontrol.managers.DownloadManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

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
     * A fresh stand-in, and a fresh install behind a server licence of the client pointing at it
     * (TestSupport.startBehindLicence): build LoginActivity to log in.
     */
    public static BackendStub start(int clientId) throws IOException {
        BackendStub backend = new BackendStub(0);
        TestSupport.startBehindLicence(clientId, backend.getBaseUrl(), EPC_HEADER, false);
        return backend;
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
            TestSupport.waitFor(() -> done);
            if (error != null) {
                throw new AssertionError("backend stand-in: " + error);
            }
        }
    }
}
