/*
 * Lets the user choose a location for an inventory, from the spinner or by scanning a location
 * barcode, then opens the counting screen for it. Unplanned inventories go to
 * InventoryStockActivity, and planned or missing ones go to InventoryActivity. The options menu
 * finishes or cancels the inventory through InventoryManager, and both ask for confirmation first.
 * When the configuration requires a signature, finishing waits until the signature is saved as a
 * PNG in app-private storage, and the inventory is then closed with that file name.
 */
package com.fendatro.android.assetcontrol.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.devices.GeneralConfiguration;
import com.fendatro.android.assetcontrol.entities.Inventory;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.helpers.LocationSelectionSpinner;
import com.fendatro.android.assetcontrol.interfaces.BarcodeListener;
import com.fendatro.android.assetcontrol.managers.InventoryManager;
import com.fendatro.android.assetcontrol.views.CaptureSignatureView;

import java.io.FileOutputStream;

public class LocationSelectionActivity extends BaseReceiverActivity implements BarcodeListener {

    /**
     * Not assigned in this class, so the spinner receives the default 0.
     */
    private int minLocationLevel;
    private long inventoryId;
    private InventoryManager inventoryManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_selection);
        setTitle(R.string.home_location_selection);

        Intent intent = getIntent();
        // Falls back to 0 when the extra is missing.
        inventoryId = intent.getLongExtra("inventoryId", 0);
        inventoryManager = new InventoryManager(this, inventoryId);

        Button nextButton = findViewById(R.id.location_next_button);

        LocationSelectionSpinner locationSelectionSpinner =
                new LocationSelectionSpinner(inventoryId, minLocationLevel, inventoryManager, this);
        // Spinner data is loaded before its events are wired up.
        locationSelectionSpinner.configureLocations();
        locationSelectionSpinner.setSpinnerEvents();

        nextButton.setOnClickListener(button -> {
            // The selection is read when the button is clicked, not when the screen is built.
            long locationId = locationSelectionSpinner.getSelectedLocation();
            goToNextActivityForLocation(locationId);
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if(Application.DEVICE_HANDLER.isDeviceInValidState()) {
            // Switches the reader to barcode mode so location scans reach onBarcodeListened.
            Application.DEVICE_HANDLER.useBarcode();
        }

        // Rebuilds the menu on return so the sync item reflects details added on the counting
        // screens.
        invalidateOptionsMenu();
    }

    private void goToNextActivityForLocation(long locationId) {
        Intent intent;
        Inventory inventory = inventoryManager.getInventory();
        // A missing inventory takes the same path as a planned one.
        if (inventory != null && !inventory.isPlanned()) {
            intent = new Intent(getApplicationContext(), InventoryStockActivity.class);
        }
        else {
            intent = new Intent(getApplicationContext(), InventoryActivity.class);
        }

        intent.putExtra("inventoryId", inventoryId);
        intent.putExtra("locationId", locationId);
        startActivity(intent);
    }

    //region Options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adding the menu from resource
        getMenuInflater().inflate(R.menu.menu_inventory_actions, menu);

        // Finishing is offered only once the inventory has at least one detail.
        if (!inventoryManager.isThereAnyDetail())
            menu.findItem(R.id.item_sync).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.item_sync:
                finishInventory();
                return true;
            case R.id.item_cancel:
                cancelInventory();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //endregion

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back leads explicitly to the inventory list rather than to whichever screen came before.
        startActivity(new Intent(this, InventoryListActivity.class));
        finish();
    }

    // BarcodeListener -----------------------------------------------------------------------------

    @Override
    public void onBarcodeListened(String barcode, int type) {
        UnitOfWork unitOfWork = new UnitOfWork(this);
        // The scanned code is looked up as a location EPC; codes that match no location are
        // ignored.
        Location location = unitOfWork.getLocationRepository().findByEpc(barcode);
        if (location != null) {
            goToNextActivityForLocation(location.getId());
        }
    }

    private void finishInventory() {
        AlertDialog.Builder finishInventoryConfirm = new AlertDialog.Builder(this);
        finishInventoryConfirm.setTitle(getString(R.string.inventory_finish_confirm_message))
                .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                    dialogInterface.dismiss();

                    // Check if signature is required
                    if (GeneralConfiguration.getInventoryRequireSignature(this)) {
                        showSignatureDialog();
                    }
                    else {
                        inventoryManager.finishInventory();
                        finish();
                    }

                })
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());

        finishInventoryConfirm.create().show();
    }

    private void cancelInventory() {
        AlertDialog.Builder cancelInventoryConfirm = new AlertDialog.Builder(this);
        cancelInventoryConfirm.setTitle(R.string.inventory_cancel_confirm_message)
                .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                    inventoryManager.cancelInventory();
                    dialogInterface.dismiss();
                    finish();
                })
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());

        cancelInventoryConfirm.create().show();
    }

    public void showSignatureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.inventory_sign);

        // Set up the input
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(20, 20, 20, 20);

        final CaptureSignatureView signatureView = new CaptureSignatureView(this, null);
        layout.addView(signatureView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        builder.setView(layout);

        // Set up the buttons
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // Named after the inventory, so a later signature for an inventory of the same name
            // overwrites the file.
            String fileName = inventoryManager.getInventory().getName() + ".png";
            try {
                FileOutputStream outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
                byte[] bytes = signatureView.getBytes();
                outputStream.write(bytes);
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar.make(findViewById(R.id.main_layout), R.string.inventory_sign_error, Snackbar.LENGTH_LONG).show();
                return;
            }

            inventoryManager.finishInventory(fileName);
            finish();
        });
        // Cancelling saves nothing and leaves the inventory open.
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());

        builder.show();
    }
}
