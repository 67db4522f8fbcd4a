/*
 * Shows one asset's details and meta entries, adds condition and remark editing when opened from
 * an inventory, and lets the user locate the asset's tag with the RFID reader. The asset id and an
 * optional inventory detail id come from the launching Intent, with 0 meaning absent. Each resume
 * sets the reader up for localization (localization power, session S0, filter on, no TID) and
 * targets the asset's one or two EPCs, each prefixed with the configured EPC header. Trigger
 * presses start and stop reads at any time, but reads are passed to the locate dialog only while
 * it is showing.
 */
package com.fendatro.android.assetcontrol.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.dialogs.LocateItemDialog;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.entities.AssetMeta;
import com.fendatro.android.assetcontrol.entities.Condition;
import com.fendatro.android.assetcontrol.enumerators.RFID_SESSION;
import com.fendatro.android.assetcontrol.fragments.AssetDetailFragment;
import com.fendatro.android.assetcontrol.interfaces.EpcListener;
import com.fendatro.android.assetcontrol.interfaces.TriggerListener;
import com.fendatro.android.assetcontrol.listitems.AssetItem;
import com.fendatro.android.assetcontrol.managers.AssetManager;
import com.fendatro.android.assetcontrol.managers.LocateManager;
import com.fendatro.android.assetcontrol.services.AudioService;
import com.fendatro.android.assetcontrol.services.RfidService;

import java.util.List;

public class AssetDetailActivity extends BaseReceiverActivity implements EpcListener, TriggerListener {

    private long assetId;
    private AssetItem result;
    private LocateItemDialog dialog;
    private AssetDetailFragment fragment;
    private Asset asset;
    private AssetManager assetManager;
    private LocateManager locateManager;
    private long inventoryDetailId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_asset_detail);

        assetManager = new AssetManager(this);

        Intent intent = getIntent();

        assetId = intent.getLongExtra("id", 0);
        // inventoryDetailId 0 means the screen was not opened for an inventory entry, which leaves
        // out the condition and remark section in onResume.
        inventoryDetailId = intent.getLongExtra("inventoryDetailId", 0);
        fragment = (AssetDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_asset_detail);

        // The entity supplies the EPCs, type and condition; result in onResume is the list-item
        // form of the same asset.
        asset = assetManager.getAssetById(assetId);

        locateManager = new LocateManager(this);
        dialog = new LocateItemDialog(this);
        dialog.setManager(locateManager);
        // Dismissing the dialog stops its sound; onDestroy also dismisses it so its window does
        // not outlive the activity.
        dialog.setOnDismissListener(dialogInterface -> dialog.disableSound());
    }

    public void changeAssetCondition(long conditionId) {
        assetManager.changeAssetCondition(assetId, conditionId);
    }

    /**
     * The remark is stored along with the inventory detail id, while a condition change uses only
     * the asset id.
     */
    public void changeAssetRemark(String remark) {
        assetManager.changeAssetRemark(assetId, inventoryDetailId, remark);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForLocalization());
            Application.USE_FILTER = true;
            Application.READ_TID = false;
            Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S0);

            String epcTarget1 = Application.EPC_INFO.getEpcHeader() + asset.getEpc1();
            String epcTarget2 = null;

            // An EPC2 that is null, empty or the literal text "null" counts as absent, so only
            // EPC1 is targeted.
            if (asset.getEpc2() != null && !asset.getEpc2().isEmpty() && !asset.getEpc2().equals("null")) {
                epcTarget2 = Application.EPC_INFO.getEpcHeader() + asset.getEpc2();
            }

            // The same targets go to both the locate manager and the device handler.
            locateManager.setTargets(epcTarget1, epcTarget2);
            Application.DEVICE_HANDLER.setTargetEpc(epcTarget1, epcTarget2);
        }

        result = assetManager.getAssetItemById(assetId);

        // If the asset item cannot be loaded, the fragment is left unfilled.
        if (result == null)
            return;

        fragment.loadAssetData(result);
        final List<AssetMeta> metas = assetManager.getAssetMetasById(assetId);
        fragment.loadAssetMetaData(metas);

        // Editing appears only for an inventory entry; the conditions offered belong to the
        // asset's type, and the current condition id and remarks are passed along with them.
        if (inventoryDetailId == 0)
            return;

        //Obtener lista de estados
        final List<Condition> conditions = assetManager.getConditionsByAssetTypeId(asset.getAssetTypeId());
        fragment.showDetailForInventary(conditions, asset.getConditionId(), result.getRemarks());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_locate, menu);
        return true;
    }

    @Override
    public void onTriggerPressed() {
        if (isActivityDestroyed) {
            return;
        }

        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            AudioService.startAction(this);
            RfidService.startAction(this);
        }
    }

    @Override
    public void onTriggerReleased() {
        if (isActivityDestroyed) {
            return;
        }

        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            AudioService.stopAction();
            RfidService.stopAction(this);
        }
    }

    @Override
    public void onEpcListened(final String epc, final String rssi) {
        if (isActivityDestroyed) {
            return;
        }

        final Activity activity = this;
        // The thread only posts back to the UI thread, where the dialog is checked and given the
        // read.
        new Thread(() -> activity.runOnUiThread(() -> {
            if (dialog.isShowing()) {
                dialog.handleEpc(epc, rssi);
            }
        }), "onEpcListened").start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_locate)
            showLocateDialog();

        // The locate item is still passed on to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Targets the asset's EPCs in the same way as onResume before showing, then starts the
     * dialog's sound loop for located tags; does nothing if the device is not valid.
     */
    private void showLocateDialog() {

        if (!Application.DEVICE_HANDLER.isDeviceInValidState())
            return;

        String epcTarget1 = Application.EPC_INFO.getEpcHeader() + asset.getEpc1();
        String epcTarget2 = null;

        if (asset.getEpc2() != null && !asset.getEpc2().isEmpty() && !asset.getEpc2().equals("null")) {
            epcTarget2 = Application.EPC_INFO.getEpcHeader() + asset.getEpc2();
        }

        locateManager.setTargets(epcTarget1, epcTarget2);
        Application.DEVICE_HANDLER.setTargetEpc(epcTarget1, epcTarget2);

        dialog.show();
        dialog.enableSound();
        dialog.activateSoundForLocated();
    }
}
