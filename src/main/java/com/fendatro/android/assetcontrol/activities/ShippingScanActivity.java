/*
 * Scans RFID tags into an existing shipping, used for both sending and reception. A shipping that
 * already has a received date is treated as reception, which selects the destination location for
 * the header and the reception wording in the dialogs. Tags arrive through onEpcListened on worker
 * threads, and a 300 ms poll loop copies the manager's count and list into the UI when the count
 * grows. Reading is started by the trigger or the on-screen button, with currentRfidMethod keeping
 * them exclusive. Leaving goes through confirmation: back and the cancel item offer to delete the
 * local shipping, and the sync item offers to sync.
 */
package com.fendatro.android.assetcontrol.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.adapters.ShippingDetailAdapter;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.entities.Shipping;
import com.fendatro.android.assetcontrol.enumerators.RFID_METHOD;
import com.fendatro.android.assetcontrol.enumerators.RFID_SESSION;
import com.fendatro.android.assetcontrol.interfaces.EpcListener;
import com.fendatro.android.assetcontrol.interfaces.TriggerListener;
import com.fendatro.android.assetcontrol.managers.ShippingManager;
import com.fendatro.android.assetcontrol.managers.ShippingScanManager;
import com.fendatro.android.assetcontrol.services.AudioService;
import com.fendatro.android.assetcontrol.services.RfidService;

public class ShippingScanActivity extends BaseReceiverActivity implements EpcListener, TriggerListener {

    public static final String EXTRA_SHIPPING_ID = "shippingId";

    private ShippingScanManager shippingScanManager;
    private RecyclerView shippingDetailRecyclerView;
    private TextView shippingHeaderTotalQty;
    private RFID_METHOD currentRfidMethod = RFID_METHOD.UNDEFINED;

    private long currentCount = 0;
    private Button triggerButton;
    private boolean syncEnabled = false;
    /**
     * True when the loaded shipping has a received date; it picks both the header location and the
     * dialog texts.
     */
    private boolean isReception;
    /**
     * Runs the polling loop; its callbacks are removed when the screen is destroyed.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shipping_scan);

        TextView headerOriginTextView = findViewById(R.id.shipping_header_location);
        shippingHeaderTotalQty = findViewById(R.id.shipping_header_total_qty);
        shippingDetailRecyclerView = findViewById(R.id.shipping_detail_list);
        triggerButton = findViewById(R.id.shipping_rfid_button);

        // A missing extra gives id 0.
        long shippingId = this.getIntent().getLongExtra(EXTRA_SHIPPING_ID, 0);

        // Here this manager is used only to resolve the header location.
        ShippingManager shippingManager = new ShippingManager(this, shippingId);

        shippingScanManager = new ShippingScanManager(this, shippingId);

        UnitOfWork unitOfWork = new UnitOfWork(this);

        // onCreate assumes the shipping exists, because the result is dereferenced without a
        // check.
        Shipping shipping = unitOfWork.getShippingRepository().findById(shippingId);

        isReception = shipping.getReceivedDate() != null;

        headerOriginTextView.setText(shippingManager.getLocation(isReception ?
                shipping.getDestinationLocationId() : shipping.getOriginLocationId())
                .getFullname());

        // Using a LinearLayoutManager.
        ShippingDetailAdapter shippingDetailAdapter = new ShippingDetailAdapter(false, this);
        shippingDetailRecyclerView.setHasFixedSize(false);
        shippingDetailRecyclerView.setLayoutManager(new LinearLayoutManager(this.getBaseContext()));

        // Binding the list of ShippingDetails.
        shippingDetailRecyclerView.setAdapter(shippingDetailAdapter);

        triggerButton.setOnClickListener(view -> ShippingScanActivity.this.triggerRfidButton());

        // Starts the poll loop. The header count stays blank until a poll first sees a count above
        // zero.
        updateData();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            // Unlike the prebuilt reception screen, this uses the shipping power setting even when
            // isReception is true.
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForShipping());
            Application.USE_FILTER = true;
            Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
            Application.DEVICE_HANDLER.applyHeaderFilter();
            Application.DEVICE_HANDLER.useRfid();
        }

        shippingScanManager.enableSound();
        shippingScanManager.activateSound();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_shipping_scan, menu);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        shippingScanManager.disableSound();
        // TID reading is switched off whenever this screen pauses.
        Application.READ_TID = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 300 ms poll loop, which otherwise re-posts itself forever.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.item_cancel) {
            cancelScan();
            return true;
        }

        if (id == R.id.item_sync) {
            finishScan();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is only ever made visible here, never hidden again.
        if (syncEnabled) {
            menu.findItem(R.id.item_sync).setVisible(true);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it always goes through
        // the delete confirmation.
        cancelScan();
    }

    @Override
    public void onEpcListened(String epc, String tid) {
        if (isActivityDestroyed) {
            return;
        }

        // The tid argument is ignored; each EPC is processed on a new thread, and results surface
        // through the poll loop.
        Runnable r = () -> shippingScanManager.processRfid(epc);
        new Thread(r, "onEpcListened").start();
    }

    @Override
    public void onTriggerPressed() {
        // The trigger is ignored while the on-screen button owns reading.
        if (currentRfidMethod == RFID_METHOD.BUTTON || isActivityDestroyed) {
            return;
        }

        if (!Application.IS_RFID_STARTED && Application.DEVICE_HANDLER.isDeviceInValidState()) {
            AudioService.startAction(this);
            runOnUiThread(() -> {
                currentRfidMethod = RFID_METHOD.TRIGGER;
                startRfid();
                triggerButton.setText(R.string.trigger_button_reading);
            });
        }

    }

    @Override
    public void onTriggerReleased() {
        if (currentRfidMethod == RFID_METHOD.BUTTON || isActivityDestroyed) {
            return;
        }

        // Unlike the prebuilt reception screen, audio stops here only when the reader was actually
        // running.
        if (Application.IS_RFID_STARTED && Application.DEVICE_HANDLER.isDeviceInValidState()) {
            AudioService.stopAction();
            runOnUiThread(() -> {

                stopRfid();
                triggerButton.setText(R.string.trigger_button_start);
                // This reloads the manager's items, but the list on screen is redrawn only by the
                // poll loop when the count grows.
                shippingScanManager.loadItems();
            });
        }


    }

    private void triggerRfidButton() {
        // The button is ignored while the trigger owns reading or when the device is not in a
        // valid state.
        if (currentRfidMethod == RFID_METHOD.TRIGGER || !Application.DEVICE_HANDLER.isDeviceInValidState()) {
            return;
        }

        runOnUiThread(() -> {
            // Here audio is started and stopped inside startRfidButton and stopRfidButton, not in
            // this toggle.
            if (!Application.IS_RFID_STARTED) {
                startRfidButton();
            } else {
                stopRfidButton();
            }
        });
    }

    private void updateData() {
        // Polls every 300 ms and re-posts itself each run until the screen is destroyed. Only a
        // growing count updates the header, reloads the list and enables sync. Once set,
        // syncEnabled is never reset.
        handler.postDelayed(() -> {

            // With currentCount 2 and a new count of 4, the header shows 4, items reload and the
            // list redraws; a later poll that also reads 4 changes nothing.
            long count = shippingScanManager.getRfidCount();

            if (currentCount < count) {
                currentCount = count;

                shippingHeaderTotalQty.setText(String.valueOf(currentCount));

                shippingScanManager.loadItems();

                ShippingDetailAdapter shippingDetailAdapter = (ShippingDetailAdapter) shippingDetailRecyclerView.getAdapter();

                if (shippingDetailAdapter != null) {
                    shippingDetailAdapter.setList(this.shippingScanManager.getShippingDetailItems());
                }

                syncEnabled = true;
                invalidateOptionsMenu();
            }

            ShippingScanActivity.this.updateData();

        }, 300);
    }

    private void startRfid() {
        RfidService.startAction(this);
    }

    private void stopRfid() {
        RfidService.stopAction(this);
        // Resetting the owner lets either input start the next read.
        currentRfidMethod = RFID_METHOD.UNDEFINED;
    }

    private void startRfidButton() {
        this.currentRfidMethod = RFID_METHOD.BUTTON;

        this.startRfid();
        AudioService.startAction(this);

        triggerButton.setText(R.string.trigger_button_stop);
    }

    private void stopRfidButton() {
        this.stopRfid();
        AudioService.stopAction();

        triggerButton.setText(R.string.trigger_button_start);
    }

    /**
     * Yes syncs and closes, No closes without syncing, and Cancel stays on the screen.
     */
    private void finishScan() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(isReception ? R.string.shipping_receive_finish_confirm_message :
                            R.string.shipping_send_finish_confirm_message))
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    dialog.dismiss();
                    shippingScanManager.syncShipping();
                    finish();
                })
                .setNegativeButton(R.string.no, (dialog, id) -> {
                    dialog.dismiss();
                    finish();
                })
                .setNeutralButton(android.R.string.cancel, (dialog, id) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Only Yes and Cancel are offered: Yes deletes the local shipping and closes, and Cancel keeps
     * scanning.
     */
    private void cancelScan() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(isReception ? R.string.shipping_receive_delete_confirm_message :
                            R.string.shipping_send_delete_confirm_message))
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    dialog.dismiss();
                    shippingScanManager.deleteShippingLocal();
                    finish();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.dismiss());
        builder.create().show();
    }
}
