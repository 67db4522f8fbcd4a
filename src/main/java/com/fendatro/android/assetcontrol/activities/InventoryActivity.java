/*
 * Builds the audit screen from the inventoryId and locationId extras and reloads it on each resume
 * after setting the reader up for the audit. Tag and barcode reads reach the listener callbacks
 * and are handed to InventoryManager on new threads. Each of those threads ends in postReload,
 * which merges them into one pending loadLists on the UI thread. A read starts from either the
 * hardware trigger or the on-screen button, and currentRfidMethod lets only the control that
 * started it stop it, apart from the barcode switch.
 */
package com.fendatro.android.assetcontrol.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.adapters.InventoryDetailAdapter;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.enumerators.RFID_METHOD;
import com.fendatro.android.assetcontrol.enumerators.RFID_SESSION;
import com.fendatro.android.assetcontrol.interfaces.BarcodeListener;
import com.fendatro.android.assetcontrol.interfaces.EpcListener;
import com.fendatro.android.assetcontrol.interfaces.TriggerListener;
import com.fendatro.android.assetcontrol.listitems.InventoryDetailItem;
import com.fendatro.android.assetcontrol.managers.InventoryManager;
import com.fendatro.android.assetcontrol.services.AudioService;
import com.fendatro.android.assetcontrol.services.RfidService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Planned audit of one location: the location's assets start pending, and tags and barcodes read
 * here make them well located, wrong located or new. The four lists share one RecyclerView; the
 * buttons above it pick the list and show its counter. A tap opens the asset detail, a swipe
 * ignores a pending row or removes any other. Back closes the location, and what is still pending
 * becomes lost.
 */
public class InventoryActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BarcodeListener {
    private long inventoryId;
    private long locationId;
    private InventoryManager inventoryManager;
    private InventoryDetailAdapter adapter;
    private Button triggerButton;
    private Button pendingButton;
    private Button wellLocatedButton;
    private Button wrongLocatedButton;
    private Button newButton;
    /**
     * Off, the reader reads tags; on, it scans barcodes, as the consult's RFID and barcode tabs.
     */
    private Switch barcodeSwitch;
    /**
     * Counter key of the list shown: 1 pending, 2 well located, 3 wrong located, 4 new.
     */
    private int selectedList = 1;
    /**
     * Which control started the running read: BUTTON, TRIGGER, or UNDEFINED while idle; stopRfid
     * puts it back to UNDEFINED so either control can start the next read.
     */
    private RFID_METHOD currentRfidMethod = RFID_METHOD.UNDEFINED;
    /**
     * Reads are processed on their own threads; they ask the UI thread for one reload at a time.
     */
    private final AtomicBoolean reloadPosted = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory);
        setTitle(R.string.home_audit);

        TextView inventoryHeaderLocation = findViewById(R.id.inventory_header_location);
        pendingButton = findViewById(R.id.inventory_pending_button);
        wellLocatedButton = findViewById(R.id.inventory_well_located_button);
        wrongLocatedButton = findViewById(R.id.inventory_wrong_located_button);
        newButton = findViewById(R.id.inventory_new_button);
        triggerButton = findViewById(R.id.inventory_rfid_button);
        barcodeSwitch = findViewById(R.id.inventory_barcode_switch);
        RecyclerView inventoryDetailRecyclerView = findViewById(R.id.inventory_detail_list);

        Intent intent = getIntent();
        // getLongExtra gives 0 when an extra is missing, so callers must pass both ids; the
        // manager built next uses them for every query and update.
        inventoryId = intent.getLongExtra("inventoryId", 0);
        locationId = intent.getLongExtra("locationId", 0);

        inventoryManager = new InventoryManager(this, inventoryId, locationId);
        inventoryHeaderLocation.setText(inventoryManager.getLocation(locationId).getFullname());

        // Runs on every onCreate: the inventory is set to state 2, then its detail rows are built
        // by the standalone or the regular path.
        inventoryManager.changeInventoryState(2);
        if (Application.IS_STANDALONE) {
            inventoryManager.createInventoryDetailStandAlone();
        } else {
            inventoryManager.createInventoryDetail();
        }

        // Starts empty; the first loadLists in onResume fills it, and a row tap hands its item to
        // openAssetDetail.
        adapter = new InventoryDetailAdapter(new ArrayList<>(), this::openAssetDetail);
        inventoryDetailRecyclerView.setHasFixedSize(false);
        inventoryDetailRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        inventoryDetailRecyclerView.setAdapter(adapter);

        // Drag flags are 0, so rows can't be moved; left and right swipes both end in the same
        // confirmation.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is read at swipe time and used again when the dialog answers,
                // either to remove the row or to redraw it in place.
                confirmRowAction(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(inventoryDetailRecyclerView);

        pendingButton.setOnClickListener(view -> showList(1));
        wellLocatedButton.setOnClickListener(view -> showList(2));
        wrongLocatedButton.setOnClickListener(view -> showList(3));
        newButton.setOnClickListener(view -> showList(4));
        triggerButton.setOnClickListener(view -> triggerRfidButton());
        barcodeSwitch.setOnCheckedChangeListener((view, checked) -> {
            // A read that is running stops before the reader scans barcodes.
            if (checked && Application.IS_RFID_STARTED) {
                AudioService.stopAction();
                stopRfid();
                triggerButton.setText(R.string.trigger_button_start);
            }
            // With the switch on, the button stays disabled, so triggerRfidButton can't start a
            // tag read while barcodes are being scanned.
            triggerButton.setEnabled(!checked);
            // The reader mode changes at once only if the device is usable; otherwise onResume
            // applies the switch state through useReaderMode.
            if (Application.DEVICE_HANDLER.isDeviceInValidState())
                useReaderMode();
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Power, filter flag, session S1 and header filter live in shared Application state, so
        // they are set again on every resume, before the reader mode.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForAudit());
            Application.USE_FILTER = true;
            Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
            Application.DEVICE_HANDLER.applyHeaderFilter();
            useReaderMode();
        }

        // Turned on here and off in onPause, so reads only sound while this screen is in front.
        inventoryManager.enableSound();
        inventoryManager.activateSoundForNew();
        inventoryManager.activateSoundForWrongLocated();
        inventoryManager.activateSoundForWellLocated();

        // Also refreshes the lists when returning from the asset detail.
        loadLists();
    }

    private void useReaderMode() {
        if (barcodeSwitch.isChecked())
            Application.DEVICE_HANDLER.useBarcode();
        else
            Application.DEVICE_HANDLER.useRfid();
    }

    @Override
    public void onPause() {
        super.onPause();
        inventoryManager.disableSound();
    }

    @Override
    public void onBackPressed() {
        // Runs before super, which finishes the activity; leaving any other way keeps pending rows
        // pending.
        inventoryManager.setPendingAsLost();
        super.onBackPressed();
    }

    private void openAssetDetail(InventoryDetailItem item) {
        Intent intent = new Intent(this, AssetDetailActivity.class);
        // The asset id and this row's detail id go as separate extras, "id" and
        // "inventoryDetailId".
        intent.putExtra("id", item.getAssetId());
        intent.putExtra("inventoryDetailId", item.getId());
        startActivity(intent);
    }

    private void showList(int list) {
        selectedList = list;
        loadLists();
    }

    /**
     * Reloads the four lists and the counters, and shows the selected list.
     */
    private void loadLists() {
        // All four lists are reloaded each time, not only the shown one, because the counters
        // cover all four.
        inventoryManager.loadInventoryItems();
        showCounters();

        List<InventoryDetailItem> items;
        // For example selectedList 3 shows the wrong-located list; any value other than 2, 3 or 4
        // falls to pending.
        switch (selectedList) {
            case 2:
                items = inventoryManager.getInventoryWellLocated();
                break;
            case 3:
                items = inventoryManager.getInventoryWrongLocated();
                break;
            case 4:
                items = inventoryManager.getInventoryNew();
                break;
            default:
                items = inventoryManager.getInventoryPending();
                break;
        }
        adapter.setList(items);
    }

    private void showCounters() {
        HashMap<Integer, Integer> counters = inventoryManager.getInventoryCounters();
        pendingButton.setText(getString(R.string.inventory_pending_count, counters.get(1)));
        wellLocatedButton.setText(getString(R.string.inventory_well_located_count, counters.get(2)));
        wrongLocatedButton.setText(getString(R.string.inventory_wrong_located_count, counters.get(3)));
        newButton.setText(getString(R.string.inventory_new_count, counters.get(4)));

        // Only the button of the shown list is bold; the others are reset to normal.
        pendingButton.setTypeface(null, selectedList == 1 ? Typeface.BOLD : Typeface.NORMAL);
        wellLocatedButton.setTypeface(null, selectedList == 2 ? Typeface.BOLD : Typeface.NORMAL);
        wrongLocatedButton.setTypeface(null, selectedList == 3 ? Typeface.BOLD : Typeface.NORMAL);
        newButton.setTypeface(null, selectedList == 4 ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * compareAndSet lets the first read of a burst post a runnable and makes later reads skip;
     * fifty tags read before the UI thread runs cause one loadLists. The flag is cleared before
     * loading, so a read that finishes during loadLists posts one more reload and its change still
     * shows.
     */
    private void postReload() {
        if (reloadPosted.compareAndSet(false, true)) {
            runOnUiThread(() -> {
                reloadPosted.set(false);
                // A read thread can finish after the activity is gone, so the reload is dropped
                // then.
                if (!isActivityDestroyed) {
                    loadLists();
                }
            });
        }
    }

    /**
     * A pending row is ignored (state 7); a row of the other lists is removed. Declining puts the
     * swiped row back.
     */
    private void confirmRowAction(int position) {
        // The item and position are captured now; the dialog's answers act on them later.
        InventoryDetailItem item = (InventoryDetailItem) adapter.getItem(position);
        boolean pending = selectedList == 1;

        new AlertDialog.Builder(this)
                .setTitle(pending ? R.string.inventory_ignore_confirm_message : R.string.inventory_remove_confirm_message)
                .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                    if (pending) {
                        inventoryManager.setIgnored(item.getId());
                    } else {
                        inventoryManager.deleteInventoryDetail(item.getId());
                    }
                    // The row is removed from the adapter directly instead of reloading the list,
                    // then the manager data and counters are refreshed so the button numbers
                    // match.
                    adapter.remove(position);
                    inventoryManager.loadInventoryItems();
                    showCounters();
                })
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.cancel())
                .setOnCancelListener(dialogInterface -> adapter.notifyItemChanged(position))
                .show();
    }

    @Override
    public void onEpcListened(String epc, String rssi) {
        // Reads arriving after destruction are dropped before any thread starts.
        if (isActivityDestroyed)
            return;

        // Each read gets its own thread so processing stays off the UI thread; results show only
        // through postReload.
        new Thread(() -> {
            inventoryManager.processRfid(epc);
            postReload();
        }, "onEpcListened").start();
    }

    @Override
    public void onBarcodeListened(String barcode, int type) {
        if (isActivityDestroyed)
            return;

        new Thread(() -> {
            inventoryManager.processBarcode(barcode);
            postReload();
        }, "onBarcodeListened").start();
    }

    @Override
    public void onTriggerPressed() {
        // As in InventoryStockActivity: the trigger neither stops nor restarts a read that the
        // button started. With the barcode switch on, the trigger scans and reads no tags.
        if (currentRfidMethod != RFID_METHOD.BUTTON && !isActivityDestroyed && !barcodeSwitch.isChecked() && !Application.IS_RFID_STARTED && Application.DEVICE_HANDLER.isDeviceInValidState()) {
            // The sound starts at once; runOnUiThread then records TRIGGER, starts the read and
            // changes the button text on the UI thread.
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
        // Stops only a read that is running and not button-started, then reloads the lists so the
        // final state shows.
        if (currentRfidMethod != RFID_METHOD.BUTTON && !isActivityDestroyed && Application.IS_RFID_STARTED && Application.DEVICE_HANDLER.isDeviceInValidState()) {
            AudioService.stopAction();
            runOnUiThread(() -> {
                stopRfid();
                triggerButton.setText(R.string.trigger_button_start);
                loadLists();
            });
        }
    }

    public void triggerRfidButton() {
        // Ignored while a trigger read runs; otherwise IS_RFID_STARTED decides whether the tap
        // starts or stops a read.
        if (currentRfidMethod != RFID_METHOD.TRIGGER && Application.DEVICE_HANDLER.isDeviceInValidState()) {
            if (!Application.IS_RFID_STARTED) {
                AudioService.startAction(this);
                currentRfidMethod = RFID_METHOD.BUTTON;
                startRfid();
                triggerButton.setText(R.string.trigger_button_stop);
            } else {
                AudioService.stopAction();
                stopRfid();
                triggerButton.setText(R.string.trigger_button_start);
                loadLists();
            }
        }
    }

    /**
     * Each read starts with an empty list of seen tags, so a tag already processed is processed
     * again in the new read.
     */
    void startRfid() {
        inventoryManager.clearRfidList();
        RfidService.startAction(this);
    }

    void stopRfid() {
        RfidService.stopAction(this);
        // Cleared after every stop, including the one made by the barcode switch.
        currentRfidMethod = RFID_METHOD.UNDEFINED;
    }
}
