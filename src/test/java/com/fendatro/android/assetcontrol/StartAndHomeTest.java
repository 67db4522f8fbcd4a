/*
 * Robolectric tests that drive the start chain from the licence screen through login and reader
 * preconnection to the home screen, then use the home's buttons and dialogs. Each test first seeds
 * shared preferences (licence, account, last reader). It then follows the chain by taking each
 * started intent off the shadow activity's queue and opening it with TestSupport.open. The static
 * globals on the core Application class are reset before each test. After a test that connected a
 * reader, the emulator reader's server is stopped so the next test can listen on the same port.
 * Screens are checked through their visible text, button visibility and the intents they start.
 */
package com.fendatro.android.assetcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.fendatro.android.assetcontrol.activities.InventoryListActivity;
import com.fendatro.android.assetcontrol.activities.LicenseActivity;
import com.fendatro.android.assetcontrol.activities.LoginActivity;
import com.fendatro.android.assetcontrol.activities.MainActivity;
import com.fendatro.android.assetcontrol.activities.PreConnectActivity;
import com.fendatro.android.assetcontrol.activities.SettingsDetailActivity;
import com.fendatro.android.assetcontrol.activities.StandAloneExportActivity;
import com.fendatro.android.assetcontrol.devices.Device;
import com.fendatro.android.assetcontrol.devices.DeviceHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.robolectric.Shadows.shadowOf;

/** The start path (licence, login, reader reconnection) and the home with its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    /**
     * Preferences written through this application are the ones that screens built later in the
     * same test read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetGlobals() {
        // These globals are static, so they outlive a test in the same JVM; without this reset a
        // reader connected by an earlier test would be seen as already connected.
        com.fendatro.android.assetcontrol.core.Application.CONNECTED_DEVICE = null;
        com.fendatro.android.assetcontrol.core.Application.IS_STANDALONE = false;
        // connectEmulatorReader sets the same fixed ANDROID_ID before it initializes the emulator
        // reader, and the tests here initialize that reader as well.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
    }

    @After
    public void stopReader() {
        // stopReader sends a packet to port 5084 and throws once nothing has listened for five
        // seconds, so it is only called when a reader was actually connected.
        if (com.fendatro.android.assetcontrol.core.Application.CONNECTED_DEVICE != null) {
            TestSupport.stopReader();
        }
    }

    @Test
    public void aDemoLoginReconnectsTheLastReaderAndOpensTheHome() {
        // A separate handler on the emulator model is used only to learn the first available
        // reader's address, which is saved as the last reader for preconnection to reconnect.
        DeviceHandler handler = new DeviceHandler(app);
        handler.setModel(Device.MODEL.EMULATOR);
        handler.initialize();
        String address = handler.getAvailableDevices().get(0).getAddress();
        saveLastReader(address);

        PreConnectActivity preConnect = loginAsDemo();
        // Reconnection completes asynchronously; waitFor pumps the main looper until the
        // preconnect screen has queued its next activity.
        TestSupport.waitFor(() -> shadowOf(preConnect).peekNextStartedActivity() != null);

        // The connected device must be the saved one, which proves the reconnection used the
        // stored address rather than any reader.
        assertEquals(address, com.fendatro.android.assetcontrol.core.Application.CONNECTED_DEVICE.getAddress());
        assertTrue(preConnect.isFinishing());
        MainActivity main = TestSupport.open(shadowOf(preConnect).getNextStartedActivity(), MainActivity.class);
        assertTrue(TestSupport.screenText(main.findViewById(R.id.main_layout)).contains(main.getString(R.string.home_asset_consult)));
        main.findViewById(R.id.btn_home_audit).performClick();
        assertEquals(InventoryListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnavailableLastReaderIsReportedAndTheReaderIsChosenInSettings() {
        // No emulator reader has this address, so reconnection cannot succeed.
        saveLastReader("no-such-reader");

        PreConnectActivity preConnect = loginAsDemo();

        assertTrue(TestSupport.screenText(preConnect.findViewById(R.id.main_layout)).contains(preConnect.getString(R.string.reader_unavailable)));
        // Nothing is started: the flow stops on the preconnect screen instead of going on to the
        // home.
        assertNull(shadowOf(preConnect).getNextStartedActivity());
        preConnect.findViewById(R.id.pre_connect_settings_button).performClick();
        Intent settings = shadowOf(preConnect).getNextStartedActivity();
        assertEquals(SettingsDetailActivity.class.getName(), settings.getComponent().getClassName());
        // getIntExtra falls back to 0 here, so a missing extra fails the comparison with the
        // model-selection item's id.
        assertEquals(R.id.button_select_model, settings.getIntExtra("settingItemId", 0));
    }

    @Test
    public void theHomeShowsExactlyTheModulesThePermissionsAllow() {
        // Going through the licence screen is needed here because that screen copies the licence
        // into the app's globals, which MainActivity reads.
        TestSupport.startBehindLicence(7, "http://localhost:8090", "", false);

        // With no PREF_PERMISSIONS stored, the home shows audit, consult, locate, enroll, sync and
        // settings, and hides shipping, internal shipping, reception and statistics.
        MainActivity everyModule = Robolectric.setupActivity(MainActivity.class);
        assertEquals(visible(R.id.btn_home_audit, R.id.btn_home_asset_consult, R.id.btn_home_locate, R.id.btn_home_enroll,
                R.id.btn_home_sync, R.id.btn_home_settings), shownButtons(everyModule));

        // commit() writes synchronously, so the home built on the next line already sees the
        // ENROLL-only permission, under which audit and settings are hidden.
        app.getSharedPreferences("ACCOUNT_PREFS", Context.MODE_PRIVATE).edit().putString("PREF_PERMISSIONS", "ENROLL").commit();
        MainActivity oneModule = Robolectric.setupActivity(MainActivity.class);
        assertEquals(visible(R.id.btn_home_asset_consult, R.id.btn_home_locate, R.id.btn_home_enroll, R.id.btn_home_sync),
                shownButtons(oneModule));
    }

    @Test
    public void exportingTheConfigurationZipsTheDatabaseAndThePreferences() throws Exception {
        // The archive is written under external storage, so the write permission is granted before
        // the home is reached.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = reachHomeAsDemo();

        main.findViewById(R.id.btn_home_sync).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_export_config).performClick();

        // Path where the export is expected to leave the archive.
        File zip = new File(Environment.getExternalStorageDirectory(), "ASSETCONTROL/config.zip");
        List<String> entries = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                entries.add(entry.getName());
            }
        }
        // The entry list is the failure message, so a failed check shows what the archive did
        // contain.
        assertTrue(entries.toString(), entries.contains("assetControl.db"));
        assertTrue(entries.toString(), entries.contains("LICENSE_PREFS.xml"));
        // The success snackbar is formatted with the archive's full path.
        assertEquals(main.getString(R.string.export_config_done, zip.getPath()), TestSupport.snackbarText(main));

        // An archive that cannot be written is reported, not shown as exported.
        assertTrue(zip.delete() && zip.mkdir());
        main.findViewById(R.id.btn_home_sync).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_export_config).performClick();
        // With a directory in the archive's place the write fails and the error snackbar replaces
        // the success one.
        assertEquals(main.getString(R.string.export_config_error), TestSupport.snackbarText(main));
    }

    @Test
    public void inStandaloneTheSyncDialogHidesTheUploadAndExportsTheAuditsToFiles() {
        // The last argument stores the licence as standalone, which the licence screen copies into
        // IS_STANDALONE.
        TestSupport.startBehindLicence(7, "http://localhost:8090", "", true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        main.findViewById(R.id.btn_home_sync).performClick();
        Dialog sync = ShadowDialog.getLatestDialog();
        // In standalone mode the upload button is hidden rather than disabled.
        assertEquals(View.GONE, sync.findViewById(R.id.btn_sync_upload).getVisibility());
        sync.findViewById(R.id.btn_sync_inventories).performClick();

        // The inventories button opens the file export screen instead of starting an upload.
        assertEquals(StandAloneExportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheSessionForgetsTheUserAndReturnsToTheLoginForm() {
        // A stored token and user name make the home treat the session as logged in, so its exit
        // dialog offers to close the session.
        app.getSharedPreferences("ACCOUNT_PREFS", Context.MODE_PRIVATE).edit()
                .putString("PREF_USER_TOKEN", "token-1").putString("PREF_USER_NAME", "ana").commit();
        app.getSharedPreferences("SYNC_PREFS", Context.MODE_PRIVATE).edit().putInt("PREF_SYNC_STATUS", 2).commit();
        TestSupport.storeLicence(7, "http://localhost:8090", "", false);
        // LicenseActivity skips itself because a licence is stored, and queues the login screen.
        LoginActivity login = TestSupport.open(shadowOf(Robolectric.setupActivity(LicenseActivity.class)).getNextStartedActivity(), LoginActivity.class);
        // No login click happens: with a token stored, the login screen moves on to preconnection
        // by itself.
        PreConnectActivity preConnect = TestSupport.open(shadowOf(login).getNextStartedActivity(), PreConnectActivity.class);
        // Continuing without a saved reader reaches the home with no device connected.
        preConnect.findViewById(R.id.pre_connect_continue_button).performClick();
        MainActivity main = TestSupport.open(shadowOf(preConnect).getNextStartedActivity(), MainActivity.class);

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_session_close).performClick();

        // Closing the session clears the stored token.
        assertNull(app.getSharedPreferences("ACCOUNT_PREFS", Context.MODE_PRIVATE).getString("PREF_USER_TOKEN", null));
        assertTrue(main.isFinishing());
        LoginActivity again = TestSupport.open(shadowOf(main).getNextStartedActivity(), LoginActivity.class);
        // The new login screen stays put because no token is left.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void withoutALoggedUserTheExitDialogOnlyExits() {
        MainActivity main = reachHomeAsDemo();

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // With no logged user, the session-close button is hidden and only exit remains.
        assertEquals(View.GONE, exit.findViewById(R.id.btn_session_close).getVisibility());
        exit.findViewById(R.id.btn_app_exit).performClick();

        assertTrue(main.isFinishing());
        // Exiting only finishes the home; no screen is started after it.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private void saveLastReader(String address) {
        // The model is stored as the enum's ordinal, together with the flag that lets the
        // preconnect screen try the last device.
        app.getSharedPreferences("DEVICE_HANDLER_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("PREF_CAN_CONNECT_TO_LAST_DEVICE", true)
                .putInt("PREF_LAST_MODEL", Device.MODEL.EMULATOR.ordinal())
                .putString("PREF_LAST_DEVICE_ADDRESS", address)
                .commit();
    }

    /** Licence screen (skipped with a stored demo licence), then login with both fields empty. */
    private PreConnectActivity loginAsDemo() {
        TestSupport.storeLicence(999999, "http://localhost:8090", "", false);
        LoginActivity login = TestSupport.open(shadowOf(Robolectric.setupActivity(LicenseActivity.class)).getNextStartedActivity(), LoginActivity.class);
        login.findViewById(R.id.button_login).performClick();
        // The preconnect screen is the one the login screen queued.
        return TestSupport.open(shadowOf(login).getNextStartedActivity(), PreConnectActivity.class);
    }

    private MainActivity reachHomeAsDemo() {
        PreConnectActivity preConnect = loginAsDemo();
        // No reader is saved here, so continuing goes straight to the home without a connection.
        preConnect.findViewById(R.id.pre_connect_continue_button).performClick();
        return TestSupport.open(shadowOf(preConnect).getNextStartedActivity(), MainActivity.class);
    }

    private static List<Integer> visible(Integer... ids) {
        // The expected list is order-sensitive, so ids must be given in the same order as in
        // shownButtons.
        return java.util.Arrays.asList(ids);
    }

    private static List<Integer> shownButtons(Activity home) {
        // Fixed order in which visible buttons are reported; every id must exist in the home
        // layout, because a null view would throw.
        int[] all = {R.id.btn_home_audit, R.id.btn_home_asset_consult, R.id.btn_home_locate, R.id.btn_home_enroll,
                R.id.btn_home_shipping, R.id.btn_home_internal_shipping, R.id.btn_home_reception, R.id.btn_home_statistics,
                R.id.btn_home_sync, R.id.btn_home_settings};
        List<Integer> shown = new ArrayList<>();
        for (int id : all) {
            // Only VISIBLE counts; both INVISIBLE and GONE buttons are treated as hidden.
            if (home.findViewById(id).getVisibility() == View.VISIBLE) {
                shown.add(id);
            }
        }
        return shown;
    }
}
