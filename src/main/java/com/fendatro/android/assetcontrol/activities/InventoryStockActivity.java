/*
 * Runs a stock audit of one location. It shows the location and a live list of counted items, and
 * starts or stops the RFID reader from either the hardware trigger or an on-screen button. Each
 * EPC read goes to StockInventoryManager on its own background thread. Meanwhile updateData polls
 * the manager's RFID count on the main thread and refreshes the header and list when the count
 * grows. currentRfidMethod records which control started reading, so the other control cannot stop
 * it. Reader settings are applied on every resume, and sound is turned off on pause.
 */
package com.fendatro.android.assetcontrol.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.adapters.InventoryStockDetailAdapter;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.enumerators.RFID_METHOD;
import com.fendatro.android.assetcontrol.enumerators.RFID_SESSION;
import com.fendatro.android.assetcontrol.interfaces.BarcodeListener;
import com.fendatro.android.assetcontrol.interfaces.EpcListener;
import com.fendatro.android.assetcontrol.interfaces.TriggerListener;
import com.fendatro.android.assetcontrol.managers.StockInventoryManager;
import com.fendatro.android.assetcontrol.services.AudioService;
import com.fendatro.android.assetcontrol.services.RfidService;

public class InventoryStockActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BarcodeListener {
    /**
     * Both ids come from the launching intent and fall back to 0 when the extra is absent.
     */
    private Long inventoryId;
    private Long locationId;
    private StockInventoryManager inventoryManager;
    /**
     * The highest RFID count shown so far. It only rises, and the polling loop compares against
     * it.
     */
    private long currentCount = 0;
    private RecyclerView inventoryDetailRecycleView;
    private InventoryStockDetailAdapter adapter;
    private Button triggerButton;
    /**
     * Set to BUTTON or TRIGGER when reading starts and reset to UNDEFINED in stopRfid. The value
     * blocks the other control until reading stops.
     */
    private RFID_METHOD currentRfidMethod = RFID_METHOD.UNDEFINED;

    TextView inventoryHeaderLocation;
    TextView inventoryHeaderTotalQty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_stock);
        setTitle(R.string.home_audit);

        inventoryHeaderLocation = findViewById(R.id.inventory_header_location);
        inventoryHeaderTotalQty = findViewById(R.id.inventory_header_total_qty);

        inventoryDetailRecycleView = findViewById(R.id.inventory_detail_list);
        triggerButton = findViewById(R.id.inventory_rfid_button);

        Intent intent = getIntent();
        inventoryId = intent.getLongExtra("inventoryId", 0);
        locationId = intent.getLongExtra("locationId", 0);

        // The manager is bound to this inventory and location and is used by every later step, so
        // it must exist before the location lookup and the adapter.
        inventoryManager = new StockInventoryManager(this, inventoryId, locationId);

        Location location = inventoryManager.getLocation(locationId);
        inventoryHeaderLocation.setText(location.getFullname());

        inventoryManager.changeInventoryState(2);
        // The adapter starts with the manager's current details. Later lists arrive through
        // setList from the polling loop.
        adapter = new InventoryStockDetailAdapter(inventoryManager.getInventoryDetails());
        inventoryDetailRecycleView.setHasFixedSize(false);
        inventoryDetailRecycleView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        inventoryDetailRecycleView.setAdapter(adapter);
        triggerButton.setOnClickListener(view -> triggerRfidButton());

        // Starts the self-rescheduling poll that keeps the header count and the list current.
        updateData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reader is configured only when the device reports a valid state. Audit power is
        // applied, USE_FILTER is set before applyHeaderFilter is called, the S1 session is chosen,
        // and finally RFID mode is selected.
        if(Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForAudit());
            Application.USE_FILTER = true;
            Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
            Application.DEVICE_HANDLER.applyHeaderFilter();
            Application.DEVICE_HANDLER.useRfid();
        }
        // Sound is turned back on here because onPause turns it off.
        inventoryManager.enableSound();
        inventoryManager.activateSound();
    }

    @Override
    public void onPause(){
        super.onPause();
        inventoryManager.disableSound();
    }

    @Override
    public void onEpcListened(String rfidCode, String rssi) {
        if(isActivityDestroyed)
            return;

        //Updates database with the rfid read
        new Thread(() -> inventoryManager.processRfid(rfidCode), "onEpcListened").start();
    }

    @Override
    public void onBarcodeListened(String barcode, int type) { }

    @Override
    public void onTriggerPressed() {
        if(currentRfidMethod != RFID_METHOD.BUTTON && !isActivityDestroyed && !Application.IS_RFID_STARTED && Application.DEVICE_HANDLER.isDeviceInValidState()) {
            AudioService.startAction(this);
            this.runOnUiThread(() -> {
                currentRfidMethod = RFID_METHOD.TRIGGER;
                startRfid();
                triggerButton.setText(getText(R.string.trigger_button_reading));
            });
        }
    }

    @Override
    public void onTriggerReleased() {
        if(currentRfidMethod != RFID_METHOD.BUTTON && !isActivityDestroyed && Application.IS_RFID_STARTED && Application.DEVICE_HANDLER.isDeviceInValidState()){
            AudioService.stopAction();
            this.runOnUiThread(() -> {
                stopRfid();
                triggerButton.setText(getText(R.string.trigger_button_start));
                inventoryManager.loadInventoryItems();
            });
        }
    }

    /**
     * Toggles reading by the shared IS_RFID_STARTED flag. While the trigger holds control
     * (TRIGGER), presses are ignored.
     */
    public void triggerRfidButton(){
        if(currentRfidMethod != RFID_METHOD.TRIGGER && Application.DEVICE_HANDLER.isDeviceInValidState()) {
            this.runOnUiThread(() -> {
                if (!Application.IS_RFID_STARTED) {
                    startRfidButton();
                } else {
                    stopRfidButton();
                }
            });
        }
    }

    /**
     * stopRfid resets currentRfidMethod to UNDEFINED, which lets the trigger take control again.
     */
    void stopRfidButton(){
        AudioService.stopAction();
        stopRfid();
        triggerButton.setText(getText(R.string.trigger_button_start));

    }

    /**
     * BUTTON is recorded before the service starts, so a trigger press that lands in between is
     * already refused.
     */
    void startRfidButton(){
        AudioService.startAction(this);
        currentRfidMethod = RFID_METHOD.BUTTON;
        startRfid();
        triggerButton.setText(getText(R.string.trigger_button_stop));
    }

    void startRfid(){
        RfidService.startAction(this);
    }

    void stopRfid(){
        RfidService.stopAction(this);
        currentRfidMethod = RFID_METHOD.UNDEFINED;
    }

    /**
     * Polls every 300 ms on the Handler of the creating thread and reschedules itself until the
     * screen is destroyed. The header and list refresh only when the count grows: 5 then 8
     * refreshes to 8, while 8 then 8, or a lower count, changes nothing.
     */
    public void updateData(){
        // A Handler created without a Looper binds to the calling thread. Since the first call
        // comes from onCreate, every refresh runs on the main thread and can touch views.
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            if(isActivityDestroyed)
                return;

            long currentRfidCount = inventoryManager.getRfidCount();

            if(currentCount < currentRfidCount) {
                currentCount = currentRfidCount;
                inventoryHeaderTotalQty.setText(String.valueOf(currentCount));

                // The items are reloaded before getInventoryDetails is read, so the adapter
                // receives the list matching the new count.
                inventoryManager.loadInventoryItems();

                // The count is narrowed to int for the adapter. Values above Integer.MAX_VALUE
                // would wrap.
                adapter.setList(inventoryManager.getInventoryDetails(), (int)currentRfidCount);
            }
            updateData();
        }, 300);
    }
}
