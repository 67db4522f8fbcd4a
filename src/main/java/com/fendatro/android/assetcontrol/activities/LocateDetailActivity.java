/*
 * Shows a live list of the chosen category's assets whose tags the RFID reader hears, ranked by a
 * locate percentage obtained from the signal strength. onCreate loads the category's assets into a
 * map keyed by EPC header plus epc1, and that map both seeds the LocateManager's tag set and lets
 * onEpcListened turn reads into list items. Each read runs on its own thread and writes into the
 * concurrent locateItems map, which a main-thread runnable copies, sorts and hands to the adapter
 * every 500 ms. Two self-rescheduling 100 ms loops play sounds when the read path raises their
 * volatile flags. Reading is started either by the on-screen button or by the hardware trigger,
 * and currentRfidMethod keeps each from stopping the other's read.
 */
package com.fendatro.android.assetcontrol.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.adapters.LocateDetailAdapter;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.enumerators.RFID_METHOD;
import com.fendatro.android.assetcontrol.enumerators.RFID_SESSION;
import com.fendatro.android.assetcontrol.interfaces.BarcodeListener;
import com.fendatro.android.assetcontrol.interfaces.EpcListener;
import com.fendatro.android.assetcontrol.interfaces.TriggerListener;
import com.fendatro.android.assetcontrol.listitems.LocateDetailItem;
import com.fendatro.android.assetcontrol.managers.AssetManager;
import com.fendatro.android.assetcontrol.managers.LocateManager;
import com.fendatro.android.assetcontrol.services.AudioService;
import com.fendatro.android.assetcontrol.services.RfidService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocateDetailActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BarcodeListener {

    /**
     * Records what started the current read; button and trigger handlers each ignore their events
     * while this names the other method.
     */
    private RFID_METHOD currentRfidMethod = RFID_METHOD.UNDEFINED;
    private Button triggerButton;
    /**
     * Found items keyed by EPC; written from read threads in onEpcListened and read by the
     * main-thread refresh, hence the concurrent map.
     */
    private ConcurrentHashMap<String, LocateDetailItem> locateItems;
    private RecyclerView locateDetailRecycleView;
    private LocateDetailAdapter locateDetailAdapter;
    private LocateManager locateManager;
    /**
     * Percentage of the selected tag, written by a read thread and read by the located-sound loop.
     */
    private volatile double percent;
    /**
     * Gate for both sound loops: while false they stop rescheduling, so onPause clearing it ends
     * them and onResume restarts them.
     */
    private boolean canActivateSound;
    /**
     * Raised by a read that has no entry in locateItems yet; the 100 ms loop plays the found sound
     * and clears it.
     */
    private volatile boolean activateSound;
    private volatile boolean activateLocatedSound;
    /**
     * Keys take the same header-plus-epc1 form the reader reports, so the lookup in onEpcListened
     * matches reads directly.
     */
    private HashMap<String, Asset> assetHashMap =  new HashMap<>();
    /**
     * EPC of the tapped item; while empty, reads of every tag are processed.
     */
    private String selectedEpc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_detail);
        setTitle(R.string.home_asset_localize);

        // Falls back to 0 when the extra is missing.
        long categoryId = getIntent().getLongExtra("selectedCategoryId", 0);

        AssetManager assetManager = new AssetManager(this);
        List<Asset> assetList = assetManager.getAssetsByCategory(categoryId);
        for (Asset a : assetList) {
            // Assets without an epc1 are skipped since no read could ever match them.
            if (a.getEpc1() != null && !a.getEpc1().isEmpty()) {
                assetHashMap.put(Application.EPC_INFO.getEpcHeader() + a.getEpc1(), a);
            }
        }

        // The message only informs; the screen stays open and reading still works, just without
        // any items to add.
        if (assetHashMap == null || assetHashMap.size() == 0) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.main_layout),
                    getResources().getString(R.string.locate_no_assets_in_category),
                    Snackbar.LENGTH_SHORT);

            snackbar.show();
        }

        // Initializing views
        triggerButton = findViewById(R.id.locate_rfid_button);
        locateDetailRecycleView = findViewById(R.id.locate_detail_list);

        this.locateItems = new ConcurrentHashMap<>();
        // The adapter starts empty; the refresh runnable supplies every later list through
        // setList.
        CopyOnWriteArrayList<LocateDetailItem> items = new CopyOnWriteArrayList<>(locateItems.values());

        // Preparing list recycler view for found assets
        this.locateDetailAdapter = new LocateDetailAdapter(items, new LocateDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LocateDetailItem item) {
                // Tapping the selected item again clears the selection; tapping another moves it
                // there.
                if (selectedEpc.equals(item.getEpc()))
                    selectedEpc = "";
                else
                    selectedEpc = item.getEpc();

                // Leaves at most one item flagged, the one the refresh runnable pins to the top.
                for (LocateDetailItem itemLoop : locateItems.values()) {
                    if (itemLoop.getEpc().equals(selectedEpc) && !selectedEpc.isEmpty()) {
                        itemLoop.setSelected(true);
                    }
                    else {
                        itemLoop.setSelected(false);
                    }
                }
            }

            @Override
            public void onDetailClick(long assetId) {
                Intent intent = new Intent(LocateDetailActivity.this, AssetDetailActivity.class);
                intent.putExtra("id", assetId);
                startActivity(intent);
            }
        });

        triggerButton.setOnClickListener(v -> triggerRfidButton());

        // First refresh after one second; the runnable then reposts itself every 500 ms.
        detailListHandler.postDelayed(detailListRunnable, 1000);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        locateDetailRecycleView.setLayoutManager(layoutManager);
        locateDetailRecycleView.setAdapter(this.locateDetailAdapter);

        locateManager = new LocateManager(this, new HashSet(assetHashMap.keySet()));
    }

    // EpcListener ---------------------------------------------------------------------------------

    @Override
    public void onEpcListened(String epc, String rssi) {
        if (isActivityDestroyed)
            return;

        // Each read is handled on a new thread so the reader callback returns at once; the
        // destroyed check is repeated inside because the activity can be destroyed before the
        // thread runs.
        Thread thread = new Thread(() -> {

            if (isActivityDestroyed)
                return;

            // While an item is selected, reads of any other tag are dropped, so only the selected
            // one keeps updating.
            if (!selectedEpc.isEmpty() && !selectedEpc.equals(epc)) {
                return;
            }
            // Setting the percentage for the epc
            locateManager.getPercentForEpc(epc, rssi, porcentage -> {
                LocateDetailItem item = locateItems.get(epc);
                if(item != null){
                    if (!selectedEpc.isEmpty() && selectedEpc.equals(epc)) {
                        percent = porcentage;
                        // Only a read of the selected tag drives the located sound, which plays
                        // with this percentage.
                        activateLocatedSound = true;
                    }
                    item.setPorcentage(porcentage);
                    locateItems.replace(epc, item);
                }
                else {
                    // Raised before the asset lookup, so a tag outside the category also sounds
                    // even though no item is added for it.
                    activateSound = true;
                    Asset asset = assetHashMap.get(epc);
                    LocateDetailItem detailItem = new LocateDetailItem();
                    if (asset == null)
                        return;

                    detailItem.setAssetId(asset.getId());
                    // The item EPC is rebuilt as header plus epc1, the same form as the map key
                    // used below.
                    detailItem.setEpc(Application.EPC_INFO.getEpcHeader() + asset.getEpc1());
                    detailItem.setShortEpc(asset.getEpc1());
                    detailItem.setDescription(asset.getDescription());
                    detailItem.setPorcentage(porcentage);
                    locateItems.put(epc, detailItem);
                }
            });
        }, "onEpcListened");
        thread.start();
    }

    // TriggerListener -----------------------------------------------------------------------------

    @Override
    public void onTriggerPressed() {
        // The trigger does nothing while a button-started read is running.
        if(currentRfidMethod == RFID_METHOD.BUTTON)
            return;

        if (isActivityDestroyed)
            return;

        // A press starts reading only when no read is running and the device is ready.
        if(Application.IS_RFID_STARTED || !Application.DEVICE_HANDLER.isDeviceInValidState()){
            return;
        }

        AudioService.startAction(this);

        runOnUiThread(() -> {
            currentRfidMethod = RFID_METHOD.TRIGGER;
            RfidService.startAction(this);
            triggerButton.setText(getText(R.string.trigger_button_reading));
        });
    }

    @Override
    public void onTriggerReleased() {
        if(currentRfidMethod == RFID_METHOD.BUTTON)
            return;

        if (isActivityDestroyed)
            return;

        // A release stops only a read that is running.
        if(!Application.IS_RFID_STARTED || !Application.DEVICE_HANDLER.isDeviceInValidState()){
            return;
        }

        AudioService.stopAction();

        runOnUiThread(() -> {
            currentRfidMethod = RFID_METHOD.UNDEFINED;
            RfidService.stopAction(LocateDetailActivity.this);
            triggerButton.setText(getText(R.string.trigger_button_start));
        });
    }

    // BarcodeListener -----------------------------------------------------------------------------

    @Override
    public void onBarcodeListened(String barcode, int type) {}

    // Activity event manager ----------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();

        // The reader is set up again on each resume: RFID mode, session S0, header filter on and
        // localization power.
        if(Application.DEVICE_HANDLER.isDeviceInValidState()) {
            currentRfidMethod = RFID_METHOD.UNDEFINED;
            Application.DEVICE_HANDLER.useRfid();
            Application.USE_FILTER = true;
            Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S0);
            Application.DEVICE_HANDLER.applyHeaderFilter();
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForLocalization());
        }

        // Enabling must come first, because both sound loops return at once while canActivateSound
        // is false.
        enableSound();
        activateSound();
        activateLocatedSound();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A tick already posted may still play once, but it then stops rescheduling.
        disableSound();
    }

    // RFID ----------------------------------------------------------------------------------------

    public void triggerRfidButton() {
        // The button is ignored while a trigger-started read is active.
        if (currentRfidMethod == RFID_METHOD.TRIGGER)
            return;

        if (!Application.DEVICE_HANDLER.isDeviceInValidState()){
            return;
        }

        runOnUiThread(() -> {
            // The button toggles on the global started flag, so it also stops a read started
            // elsewhere.
            if (!Application.IS_RFID_STARTED) {
                currentRfidMethod = RFID_METHOD.BUTTON;
                startRfidButton();
            } else {
                currentRfidMethod = RFID_METHOD.UNDEFINED;
                stopRfidButton();
            }
        });
    }

    /**
     * Leaves currentRfidMethod alone; triggerRfidButton resets it before calling.
     */
    void stopRfidButton() {
        // stops the audio
        AudioService.stopAction();

        RfidService.stopAction(this);

        triggerButton.setText(getText(R.string.trigger_button_start));
    }

    void startRfidButton() {
        currentRfidMethod = RFID_METHOD.BUTTON;

        // starts the audio
        AudioService.startAction(this);

        RfidService.startAction(this);

        triggerButton.setText(getText(R.string.trigger_button_stop));
    }

    // Logic ---------------------------------------------------------------------------------------

    Handler detailListHandler = new Handler(Looper.getMainLooper());
    /**
     * Each pass takes a snapshot of the found items, sorts it by percentage from highest to lowest
     * and pins the selected item first.
     */
    final Runnable detailListRunnable = new Runnable() {
        @Override
        public void run() {
            if (isActivityDestroyed)
                return;

            // Comparing second against first gives descending order, e.g. 80 is placed before 35.
            Comparator<LocateDetailItem> comparator = (first, second) ->
                    Double.compare(second.getPorcentage(), first.getPorcentage());

            List<LocateDetailItem> list = new ArrayList<>();
            // Sorting a copy lets read threads keep writing to the map meanwhile.
            list.addAll(new CopyOnWriteArrayList<>(locateItems.values()));

            Collections.sort(list, comparator);

            // Keeps the selected item at the top of the list
            if (!selectedEpc.isEmpty() && locateItems.containsKey(selectedEpc)) {

                LocateDetailItem selectedItem = null;
                for(LocateDetailItem item : list) {
                    if (item.isSelected && item.getEpc().equals(selectedEpc)) {
                        selectedItem = item;
                        break;
                    }
                }

                if (selectedItem == null)
                    return;

                // Removing and reinserting at index 0 moves the selected item up while the rest
                // keep their sorted order; breaking right after remove avoids modifying the list
                // mid-iteration.
                for(LocateDetailItem item: list) {
                    if (item.getEpc().equals(selectedEpc)) {
                        list.remove(item);
                        break;
                    }
                }
                list.add(0, selectedItem);
            }

            locateDetailAdapter.setList(list);
            // Reposts itself; the chain ends at the first pass after the activity is destroyed.
            detailListHandler.postDelayed(this, 500);
        }
    };

    public void enableSound() {
        canActivateSound = true;
    }

    public void disableSound() {
        canActivateSound = false;
    }

    public void activateSound() {
        if (!canActivateSound)
            return;

        Handler h = new Handler();
        h.postDelayed(() -> {
            // The flag is cleared on every tick, so many new tags within 100 ms produce one sound.
            if (activateSound) {
                AudioService.playTagFoundAction(this);
            }
            activateSound = false;
            activateSound();
        }, 100);
    }

    public void activateLocatedSound() {
        if (!canActivateSound)
            return;

        Handler h = new Handler();
        h.postDelayed(() -> {
            if (activateLocatedSound) {
                // Uses the percentage of the most recent read of the selected tag.
                AudioService.playTagLocatedAction(this, percent);
            }
            activateLocatedSound = false;
            activateLocatedSound();
        }, 100);
    }


}
