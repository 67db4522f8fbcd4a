/*
 * Receives a shipping that already has a list of expected details. The screen shows the location,
 * the detail list and a "read / expected" counter. Tags are read either by holding the hardware
 * trigger or by toggling the on-screen button. Each EPC goes to the manager on its own thread, and
 * the screen learns of results only by polling the manager every 500 ms and redrawing when the
 * read count grows. currentRfidMethod keeps trigger and button exclusive: whichever starts reading
 * owns the reader until stopRfid resets it to UNDEFINED. The sync item becomes visible once the
 * read count is positive, and finishing offers to sync before closing.
 */
package com.fendatro.android.assetcontrol.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.adapters.ShippingDetailAdapter;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.enumerators.RECEPTION_ORDERBY;
import com.fendatro.android.assetcontrol.enumerators.RFID_METHOD;
import com.fendatro.android.assetcontrol.enumerators.RFID_SESSION;
import com.fendatro.android.assetcontrol.interfaces.EpcListener;
import com.fendatro.android.assetcontrol.interfaces.TriggerListener;
import com.fendatro.android.assetcontrol.managers.ShippingPrebuiltReceptionManager;
import com.fendatro.android.assetcontrol.services.AudioService;
import com.fendatro.android.assetcontrol.services.RfidService;

import java.util.Locale;

public class ShippingPrebuiltReceptionActivity extends BaseReceiverActivity implements EpcListener, TriggerListener {

    public static final String EXTRA_SHIPPING_ID = "shippingId";
    public static final String EXTRA_CODE = "code";

    private ShippingPrebuiltReceptionManager shippingPrebuiltReceptionManager;
    private RecyclerView shippingDetailRecyclerView;
    private TextView headerTotalQtyTextView;
    /**
     * The input that currently owns the reader: TRIGGER, BUTTON, or UNDEFINED when idle.
     */
    private RFID_METHOD currentRfidMethod = RFID_METHOD.UNDEFINED;

    /**
     * currentCount is the read count last drawn on screen; totalCount is the number of expected
     * details, read once in onCreate.
     */
    private long currentCount, totalCount;
    private Button triggerButton;
    private TextView shippingCodeTextView;
    /**
     * Set only in updateDataNow, as currentCount > 0, and read by onPrepareOptionsMenu.
     */
    private boolean syncEnabled;

    private Spinner orderBySpinner;
    /**
     * CATEGORY matches spinner position 0, so the first draw and the spinner's initial selection
     * agree.
     */
    private RECEPTION_ORDERBY receptionOrderby = RECEPTION_ORDERBY.CATEGORY;
    /**
     * Runs the polling loop; its callbacks are removed when the screen is destroyed.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shipping_prebuilt_reception);
        this.setTitle(this.getString(R.string.title_reception));

        TextView headerOriginTextView = findViewById(R.id.shipping_header_location);
        shippingDetailRecyclerView = findViewById(R.id.shipping_detail_list);
        triggerButton = findViewById(R.id.shipping_rfid_button);
        headerTotalQtyTextView = findViewById(R.id.shipping_header_total_qty);
        orderBySpinner = findViewById(R.id.orderby_spinner);
        shippingCodeTextView = findViewById(R.id.shipping_code);

        String shippingCodeValue = this.getIntent().getStringExtra(EXTRA_CODE);

        shippingCodeTextView.setText(shippingCodeValue);

        // A missing extra gives id 0, which is passed to the manager unchecked.
        long shippingId = this.getIntent().getLongExtra(EXTRA_SHIPPING_ID, 0);

        shippingPrebuiltReceptionManager = new ShippingPrebuiltReceptionManager(this, shippingId);

        headerOriginTextView.setText(shippingPrebuiltReceptionManager.getLocation().getFullname());

        // Using a LinearLayoutManager.
        ShippingDetailAdapter shippingDetailAdapter = new ShippingDetailAdapter(true, this);
        shippingDetailRecyclerView.setHasFixedSize(false);
        shippingDetailRecyclerView.setLayoutManager(new LinearLayoutManager(this.getBaseContext()));

        // Binding the list of ShippingDetails.
        shippingDetailRecyclerView.setAdapter(shippingDetailAdapter);

        // Read once here and never refreshed, so the counter's right-hand side stays fixed for the
        // life of the screen.
        totalCount = shippingPrebuiltReceptionManager.getShippingDetailsAmount();

        triggerButton.setOnClickListener(view -> ShippingPrebuiltReceptionActivity.this.triggerRfidButton());

        // Spinner positions map by index in the switch below: 0 gives CATEGORY and 1 gives
        // PACKAGE. These strings are display text only, so reordering them requires reordering the
        // cases too.
        String[] orderbys = new String[]{"ITEMS", "GRUPOS"};

        ArrayAdapter<String> orderByAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, orderbys);
        orderByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        orderBySpinner.setAdapter(orderByAdapter);
        orderBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Any position other than 0 or 1 keeps the previous ordering.
                switch (pos) {
                    case 0: receptionOrderby = RECEPTION_ORDERBY.CATEGORY;
                        break;
                    case 1: receptionOrderby = RECEPTION_ORDERBY.PACKAGE;
                        break;
                }

                // The list is re-sorted here right away, because the poll loop redraws only when
                // the read count grows.
                ShippingDetailAdapter shippingDetailAdapter = (ShippingDetailAdapter) ShippingPrebuiltReceptionActivity.this.shippingDetailRecyclerView.getAdapter();
                if(shippingDetailAdapter != null) {
                    shippingDetailAdapter.setList(shippingPrebuiltReceptionManager.getShippingDetailItems(receptionOrderby));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // updateDataNow draws the initial state at once; updateDataDelayed starts the 500 ms poll
        // loop.
        updateDataNow();
        updateDataDelayed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the device is not in a valid state, the shared Application reader settings are left
        // unchanged and only the sound setup below runs.
        if(Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForReception());
            Application.USE_FILTER = true;
            Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
            Application.DEVICE_HANDLER.applyHeaderFilter();
            Application.DEVICE_HANDLER.useRfid();
        }

        // Sound is both enabled and activated on each resume; onPause only disables it.
        shippingPrebuiltReceptionManager.enableSound();
        shippingPrebuiltReceptionManager.activateSound();
    }

    @Override
    public void onPause() {
        super.onPause();
        shippingPrebuiltReceptionManager.disableSound();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the self-reposting poll runnable would keep running against a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_shipping_prebuilt_reception, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.item_sync) {
            finishReception();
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
    public void onEpcListened(String epc, String tid) {
        // Reads that arrive after the screen is destroyed are dropped.
        if(isActivityDestroyed) {
            return;
        }

        // The tid argument is ignored. Each EPC gets a new thread, and the screen sees the outcome
        // only through the next poll.
        Runnable r = () -> shippingPrebuiltReceptionManager.processRfid(epc);
        new Thread(r, "onEpcListened").start();
    }

    @Override
    public void onTriggerPressed() {
        // The trigger is ignored while the on-screen button owns reading.
        if(currentRfidMethod == RFID_METHOD.BUTTON || isActivityDestroyed) {
            return;
        }

        // Reading starts only if the reader is not already running. The owner change and the
        // button text are applied on the UI thread.
        if(!Application.IS_RFID_STARTED && Application.DEVICE_HANDLER.isDeviceInValidState()) {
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
        if(currentRfidMethod == RFID_METHOD.BUTTON || isActivityDestroyed) {
            return;
        }

        // Audio is stopped on every release that gets past the guard, even when the reader was not
        // running.
        AudioService.stopAction();
        if(Application.IS_RFID_STARTED && Application.DEVICE_HANDLER.isDeviceInValidState()) {
            runOnUiThread(() -> {
                stopRfid();
                triggerButton.setText(R.string.trigger_button_start);
            });
        }
    }

    private void triggerRfidButton() {
        // The button is ignored while the trigger owns reading or when the device is not in a
        // valid state.
        if(currentRfidMethod == RFID_METHOD.TRIGGER || !Application.DEVICE_HANDLER.isDeviceInValidState()) {
            return;
        }

        runOnUiThread(() -> {
            // The button toggles on the shared IS_RFID_STARTED flag rather than on
            // currentRfidMethod.
            if(!Application.IS_RFID_STARTED) {
                AudioService.startAction(this);
                startRfidButton();
            } else {
                AudioService.stopAction();
                stopRfidButton();
            }
        });
    }

    private void updateDataDelayed() {
        // Re-posts itself after each run, so polling continues every 500 ms until the screen is
        // destroyed. The list is only redrawn when the read count has grown.
        handler.postDelayed(() -> {

            // With currentCount 3 and a new count of 5, the screen redraws and currentCount
            // becomes 5; if the next poll also reads 5, nothing is redrawn.
            long count = shippingPrebuiltReceptionManager.getRfidCount();

            if(currentCount < count) {
                updateDataNow();
            }

            ShippingPrebuiltReceptionActivity.this.updateDataDelayed();

        }, 500);
    }

    private void updateDataNow() {

        ShippingDetailAdapter shippingDetailAdapter = (ShippingDetailAdapter) shippingDetailRecyclerView.getAdapter();

        if(shippingDetailAdapter != null) {
            shippingDetailAdapter.setList(this.shippingPrebuiltReceptionManager.getShippingDetailItems(receptionOrderby));
        }

        currentCount = shippingPrebuiltReceptionManager.getRfidCount();
        // Sync becomes available as soon as any tag has been counted.
        syncEnabled = currentCount > 0;

        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, which shows the sync item
        // once syncEnabled is true.
        this.invalidateOptionsMenu();

        // For example, 3 reads out of 10 expected shows "3 / 10". Locale.ENGLISH keeps the digits
        // ASCII on every device locale.
        String headerTotalQtyValue = String.format(Locale.ENGLISH, "%d / %d", currentCount, totalCount);
        headerTotalQtyTextView.setText(headerTotalQtyValue);
    }

    private void startRfid() {
        RfidService.startAction(this);
    }

    private void stopRfid() {
        RfidService.stopAction(this);
        // Resetting the owner lets either the trigger or the button start the next read.
        currentRfidMethod = RFID_METHOD.UNDEFINED;
    }

    private void startRfidButton() {
        this.currentRfidMethod = RFID_METHOD.BUTTON;

        this.startRfid();

        triggerButton.setText(R.string.trigger_button_stop);
    }

    private void stopRfidButton() {
        this.stopRfid();

        triggerButton.setText(R.string.trigger_button_start);
    }

    /**
     * Yes syncs and closes, No closes without syncing, and Cancel only dismisses and stays on the
     * screen.
     */
    private void finishReception() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.shipping_receive_finish_confirm_message)
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    dialog.dismiss();
                    shippingPrebuiltReceptionManager.syncShipping();
                    finish();
                })
                .setNegativeButton(R.string.no, (dialog, id) -> {
                    dialog.dismiss();
                    finish();
                })
                .setNeutralButton(android.R.string.cancel, (dialog, id) -> dialog.dismiss());
        builder.create().show();
    }
}
