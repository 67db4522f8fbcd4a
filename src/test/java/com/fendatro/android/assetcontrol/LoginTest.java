/*
 * Robolectric tests of LoginActivity, each shown behind a licence that BackendSupport.start stores
 * for a given client, pointing at a fresh BackendStub. Credentials are typed and login is clicked;
 * the outcome is one of three. A valid user answers two dialogs, gets every table downloaded and
 * moves on to PreConnectActivity. Empty fields or a wrong password bring a snackbar and keep the
 * screen. A demo licence moves on without a token. Teardown stops the backend when a test started
 * one.
 */
package com.fendatro.android.assetcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.fendatro.android.assetcontrol.activities.LoginActivity;
import com.fendatro.android.assetcontrol.activities.PreConnectActivity;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.managers.AccountManager;
import com.fendatro.android.assetcontrol.managers.DownloadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendStub;

/** Logging in against the backend and loading the master data (J02), demo mode (J03). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Stays null until openLogin runs, which is why stopBackend checks it.
     */
    private BackendStub backend;

    @After
    public void stopBackend() {
        if (backend != null)
            backend.stop();
    }

    /** The login screen, behind a stored licence of the client. */
    private LoginActivity openLogin(int clientId) throws Exception {
        // A fresh install behind a licence of this client, so the activity reads that licence when
        // it starts.
        backend = BackendSupport.start(clientId);
        // Built only after the licence is stored.
        return Robolectric.setupActivity(LoginActivity.class);
    }

    private static void logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.edit_username)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    /**
     * Returns null when the login started no screen.
     */
    private static String nextScreen(LoginActivity login) {
        Intent next = shadowOf(login).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aUserLogsInAndEveryTableIsLoadedFromTheServer() throws Exception {
        LoginActivity login = openLogin(0);

        logIn(login, "operario", "1234");
        // TestSupport.answer presses the given button of the dialog showing that message: the
        // first confirms the download, the second acknowledges that it succeeded.
        TestSupport.answer(R.string.sync_download_confirm, DialogInterface.BUTTON_POSITIVE);
        TestSupport.answer(R.string.download_main_data_success, DialogInterface.BUTTON_POSITIVE);

        assertEquals(PreConnectActivity.class.getName(), nextScreen(login));
        AccountManager account = new AccountManager(login);
        assertNotNull(account.getUserToken());
        // The user's permissions are stored as a comma-separated list.
        assertEquals("CONSULT,LOCALIZATION,STOCK_AUDIT,ENROLL", account.getPermissions());
        assertEquals("operario", account.getUserName());
        assertEquals(2, new DownloadManager(login).getSyncStatus());

        UnitOfWork db = new UnitOfWork(login);
        // Every master table must hold exactly as many rows as the backend serves, so none are
        // lost or duplicated on save.
        assertEquals(backend.held("Assets").length(), db.getAssetRepository().getAll().size());
        assertEquals(backend.held("AssetMetas").length(), db.getAssetMetaRepository().getAll().size());
        assertEquals(backend.held("AssetStates").length(), db.getAssetStateRepository().getAll().size());
        assertEquals(backend.held("AssetTypes").length(), db.getAssetTypeRepository().getAll().size());
        assertEquals(backend.held("Brands").length(), db.getBrandRepository().getAll().size());
        assertEquals(backend.held("Categories").length(), db.getCategoryRepository().getAll().size());
        assertEquals(backend.held("Conditions").length(), db.getConditionRepository().getAll().size());
        assertEquals(backend.held("CostCenters").length(), db.getCostCenterRepository().getAll().size());
        assertEquals(backend.held("Locations").length(), db.getLocationRepository().getAll().size());
        assertEquals(backend.held("Responsibles").length(), db.getResponsibleRepository().getAll().size());
        assertEquals(backend.held("StockConfigs").length(), db.getStockConfigRepository().getAll().size());
        // The operator's audits to do (not the administrator's), the shipment still to receive.
        assertEquals("Auditoría Planta 1", db.getInventoryRepository().getAll().get(0).getName());
        // Exactly one audit for this user, one shipment with two detail lines, and three inventory
        // states.
        assertEquals(1, db.getInventoryRepository().getAll().size());
        assertEquals(1, db.getShippingRepository().getAll().size());
        assertEquals(2, db.getShippingDetailRepository().getAll().size());
        assertEquals(3, db.getInventoryStateRepository().getAll().size());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        LoginActivity login = openLogin(0);

        // Each message waits for the last to go: a Snackbar queued behind another is only weakly held.
        logIn(login, "", "");
        assertEquals(login.getString(R.string.login_user_and_password_message), TestSupport.snackbarText(login));
        TestSupport.waitFor(() -> TestSupport.snackbarText(login) == null);
        logIn(login, "admin", "");
        assertEquals(login.getString(R.string.login_password_message), TestSupport.snackbarText(login));
        TestSupport.waitFor(() -> TestSupport.snackbarText(login) == null);

        // Only the password is wrong here; the reply arrives asynchronously, hence the wait for
        // the unauthorized message.
        logIn(login, "admin", "1234");
        TestSupport.waitFor(() -> login.getString(R.string.sync_user_unauthorized).equals(TestSupport.snackbarText(login)));
        // After the refusal, no token is stored, the sync status records a main-data error, and no
        // next screen is started.
        assertNull(new AccountManager(login).getUserToken());
        assertEquals(DownloadManager.SYNC_STATUS_MAIN_ERROR, new DownloadManager(login).getSyncStatus());
        assertNull(nextScreen(login));
    }

    @Test
    public void aDemoLicenceGoesOnWithoutALogin() throws Exception {
        // Client 999999's licence lets the login go on without credentials.
        LoginActivity login = openLogin(999999);

        logIn(login, "", "");

        // Empty fields, which client 0 refuses, lead straight to PreConnectActivity here, and no
        // token is stored.
        assertEquals(PreConnectActivity.class.getName(), nextScreen(login));
        assertNull(new AccountManager(login).getUserToken());
    }
}
