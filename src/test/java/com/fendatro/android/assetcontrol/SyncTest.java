/*
 * Robolectric tests of the home sync dialog's main download, asset upload and audit upload, and of
 * the reception list's download, against a BackendStub. Each test logs in through BackendSupport,
 * usually downloading the main data too, and changes local or stub data. The two sync helpers then
 * open the dialog and press a button, and TestSupport.answer confirms the prompt and the result
 * alert. Finally the local database, read through UnitOfWork, is compared with what backend.held
 * returns for a table. The stub lives in a field so that @After stops it after every test.
 */
package com.fendatro.android.assetcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.fendatro.android.assetcontrol.activities.MainActivity;
import com.fendatro.android.assetcontrol.activities.ShippingListReceiveActivity;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.listitems.ShippingItem;
import com.fendatro.android.assetcontrol.managers.AssetManager;
import com.fendatro.android.assetcontrol.managers.InventoryManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import server.BackendStub;

/** The sync dialog's downloads and uploads (J12, J13, J14) and the reception list's download (J31). */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Set by each test; null only if the test failed before starting one.
     */
    private BackendStub backend;

    @After
    public void stopBackend() {
        if (backend != null)
            backend.stop();
    }

    /** Opens a new home screen's sync dialog and clicks one of its buttons. */
    private static MainActivity sync(int button) {
        // Builds and resumes a new home screen for the first sync of a test.
        return sync(Robolectric.buildActivity(MainActivity.class).setup().get(), button);
    }

    /** Opens this home screen's sync dialog and clicks one of its buttons. */
    private static MainActivity sync(MainActivity main, int button) {
        main.findViewById(R.id.btn_home_sync).performClick();
        // Each idle lets the previous click's handler run: the dialog must be showing before its
        // button is looked up.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Linear search by the "Id" field. It returns null when no record has that id, which the tests
     * use to check that a record is gone. The tests change the returned object in place to alter
     * what the next download serves.
     */
    private static JSONObject held(JSONArray array, long id) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getLong("Id") == id)
                return array.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void downloadingAgainFromTheSameHomeReplacesTheTablesWithWhatTheServerNowHolds() throws Exception {
        backend = BackendSupport.logInAndDownload();
        UnitOfWork db = new UnitOfWork(RuntimeEnvironment.getApplication());
        // The first download from a fresh home, answered at its confirmation and at its success
        // alert.
        MainActivity main = sync(R.id.btn_sync_download_main);
        TestSupport.answer(R.string.sync_download_confirm, DialogInterface.BUTTON_POSITIVE);
        TestSupport.answer(R.string.download_main_data_success, DialogInterface.BUTTON_POSITIVE);
        // A local-only remark on asset 1, which the next download is expected to discard.
        new AssetManager(RuntimeEnvironment.getApplication()).changeAssetRemark(1, 0, "Mancha");
        held(backend.held("Assets"), 1).put("Description", "Sábana 90 cm bordada");
        backend.held("Inventories").remove(0);

        // Same home as before, so this checks a repeated download and not only a first one.
        sync(main, R.id.btn_sync_download_main);
        TestSupport.answer(R.string.sync_download_confirm, DialogInterface.BUTTON_POSITIVE);
        TestSupport.answer(R.string.download_main_data_success, DialogInterface.BUTTON_POSITIVE);

        Asset sheet = db.getAssetRepository().findById(1L);
        assertEquals("Sábana 90 cm bordada", sheet.getDescription());
        // The local remark is gone and no asset is left pending, so the download overwrote local
        // changes instead of merging them.
        assertEquals("", sheet.getRemarks());
        assertTrue(db.getAssetRepository().getAllPendingSynchronization().isEmpty());
        // The inventory removed on the server is also removed locally.
        assertEquals(1, db.getInventoryRepository().getAll().size());

        backend.stop();
        sync(main, R.id.btn_sync_download_main);
        TestSupport.answer(R.string.sync_download_confirm, DialogInterface.BUTTON_POSITIVE);
        TestSupport.answer(R.string.sync_error, DialogInterface.BUTTON_POSITIVE);
        // A download that fails against the stopped stub leaves the previously downloaded tables
        // untouched.
        assertEquals("Sábana 90 cm bordada", db.getAssetRepository().findById(1L).getDescription());
    }

    @Test
    public void aDownloadedAssetThatDoesNotConvertEndsTheDownloadWithTheSyncError() throws Exception {
        backend = BackendSupport.logInAndDownload();
        // A null BrandId is what makes this asset fail to convert, while the changed description
        // shows whether anything was written.
        held(backend.held("Assets"), 1).put("BrandId", JSONObject.NULL).put("Description", "Sábana 90 cm bordada");

        MainActivity main = sync(R.id.btn_sync_download_main);
        TestSupport.answer(R.string.sync_download_confirm, DialogInterface.BUTTON_POSITIVE);
        TestSupport.answer(R.string.sync_error, DialogInterface.BUTTON_POSITIVE);
        // The old description survives, so the failed conversion stops the download before the
        // assets table is replaced.
        assertEquals("Sábana 90 cm", new UnitOfWork(main).getAssetRepository().findById(1L).getDescription());
    }

    @Test
    public void changedAssetsAreUploadedAndTheServerHoldsThem() throws Exception {
        backend = BackendSupport.logInAndDownload();
        // Changing asset 5's condition marks it as pending upload.
        new AssetManager(RuntimeEnvironment.getApplication()).changeAssetCondition(5, 5);

        MainActivity main = sync(R.id.btn_sync_upload);
        TestSupport.answer(R.string.confirm_asset_export, DialogInterface.BUTTON_POSITIVE);

        // The upload count in the snackbar is formatted from the string resource with 1 changed
        // asset.
        String uploaded = String.format(main.getString(R.string.total_assets_uploaded), 1);
        TestSupport.waitFor(() -> uploaded.equals(TestSupport.snackbarText(main)));
        assertEquals(5, held(backend.held("Assets"), 5).getLong("ConditionId"));
        // After the upload no asset remains pending.
        assertTrue(new UnitOfWork(main).getAssetRepository().getAllPendingSynchronization().isEmpty());
    }

    @Test
    public void aFinishedAuditIsUploadedAndDeletedFromTheDevice() throws Exception {
        backend = BackendSupport.logInAndDownload();
        InventoryManager audit = new InventoryManager(RuntimeEnvironment.getApplication(), 1, 211);
        // The audit's details must exist before tags are processed against them.
        audit.createInventoryDetail();
        audit.processRfid(BackendSupport.EPC_HEADER + "00000000000000000001");
        audit.processRfid(BackendSupport.EPC_HEADER + "00000000000000000004");
        // Assets not read (2 and 3) are marked lost before the audit is finished, which is what
        // the uploaded results reflect.
        audit.setPendingAsLost();
        audit.finishInventory();

        MainActivity main = sync(R.id.btn_sync_inventories);
        TestSupport.answer(R.string.sync_upload_confirm, DialogInterface.BUTTON_POSITIVE);

        TestSupport.waitFor(() -> main.getString(R.string.operations_sync_completed).equals(TestSupport.snackbarText(main)));
        JSONObject uploaded = backend.held("Audits").getJSONObject(0);
        assertEquals(1, uploaded.getLong("Id"));
        List<String> results = new ArrayList<>();
        for (int i = 0; i < uploaded.getJSONArray("Details").length(); i++) {
            JSONObject detail = uploaded.getJSONArray("Details").getJSONObject(i);
            results.add(detail.getLong("AssetId") + ":" + detail.getInt("ResultId"));
        }
        // Details are sorted as "assetId:resultId" strings so the check does not depend on upload
        // order.
        results.sort(null);
        assertEquals("[1:2, 2:6, 3:6, 4:3]", results.toString());
        // After the upload the audit is gone from the server's inventories and from the local
        // inventory and detail tables.
        assertNull(held(backend.held("Inventories"), 1));
        UnitOfWork db = new UnitOfWork(main);
        assertNull(db.getInventoryRepository().findById(1L));
        assertTrue(db.getInventoryDetailRepository().findByInventory(1).isEmpty());
    }

    @Test
    public void theReceptionListDownloadsTheShipmentsToReceive() throws Exception {
        // Login only, with no main download, so the reception list starts empty.
        backend = BackendSupport.logIn(0, "admin", "admin");
        ShippingListReceiveActivity list = Robolectric.buildActivity(ShippingListReceiveActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.shipping_consult_not_found_info).getVisibility());

        shadowOf(list).clickMenuItem(R.id.item_sync_download);
        TestSupport.answer(R.string.sync_download_shipping_confirm, DialogInterface.BUTTON_POSITIVE);
        // After the download the screen finishes and queues itself again to show the new data.
        TestSupport.waitFor(list::isFinishing);

        ListView shipments = TestSupport.open(shadowOf(list).getNextStartedActivity(), ShippingListReceiveActivity.class)
                .findViewById(R.id.shipping_consult_list);
        // One shipment to receive, with two detail rows stored locally along with the asset they
        // refer to.
        assertEquals(1, shipments.getAdapter().getCount());
        assertEquals("20240305-1500", ((ShippingItem) shipments.getAdapter().getItem(0)).getName());
        UnitOfWork db = new UnitOfWork(list);
        assertEquals(2, db.getShippingDetailRepository().getAll().size());
        assertEquals("Sábana 135 cm", db.getAssetRepository().findById(8L).getDescription());
    }
}
