/*
 * Start screen for stand-alone work. It shows counts of pending, finished and in-process
 * inventories, plus the last inventory's name and state, and offers either importing an audit file
 * or going on to MainActivity. Storage setup by StandAloneManager waits for read permission, and a
 * refusal closes the screen. The chosen file's name, minus its extension, becomes the inventory
 * name; an existing inventory with that name must be confirmed for overwrite before importFile
 * runs. importFile drives progress dialogs from the manager's callbacks and ends on the error
 * screen or a finished message leading to MainActivity.
 */
package com.fendatro.android.assetcontrol.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.dialogs.ImportDialog;
import com.fendatro.android.assetcontrol.entities.Inventory;
import com.fendatro.android.assetcontrol.helpers.DialogsHelper;
import com.fendatro.android.assetcontrol.helpers.RealPathHelper;
import com.fendatro.android.assetcontrol.listitems.StandAloneError;
import com.fendatro.android.assetcontrol.managers.InventoryManager;
import com.fendatro.android.assetcontrol.managers.StandAloneManager;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class StandAloneImportActivity extends AppCompatActivity {

    private InventoryManager inventoryManager;
    private StandAloneManager standAloneManager;

    private TextView pendingInventoryTextView;
    private TextView finishedInventoryTextView;
    private TextView inProcessInventoryTextView;
    private TextView lastAuditInventoryTextView;
    private TextView lastAuditInventoryStateTextView;
    /**
     * The current progress dialog; importFile and its listener callbacks replace and dismiss it.
     */
    protected ProgressDialog dialog;

    private static final int PERMISSION_REQUEST_READ_STORAGE = 3;
    private static final int OPEN_REQUEST_CODE = 41;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Only a successful result for OPEN_REQUEST_CODE is handled; a cancelled pick or null data
        // does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == OPEN_REQUEST_CODE) {
            if (resultData != null) {
                // RealPathHelper resolves the returned Uri to a file path, which is parsed back
                // into a Uri so getFileNameFromUri can read its last path segment.
                Uri uri = Uri.parse(RealPathHelper.getPath(this, resultData.getData()));
                String inventoryName = getFileNameFromUri(uri);

                // A non-null result means an inventory with this name already exists. Overwriting
                // it needs confirmation, and that inventory is then passed with override set to
                // true.
                Inventory findInv = standAloneManager.importFindInventory(inventoryName);
                if (findInv != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setMessage(R.string.standalone_import_override_audit).setTitle(R.string.app_name);

                    builder.setPositiveButton(R.string.yes,
                            (dialogInterf, which) -> importFile(uri, true, findInv, inventoryName));

                    builder.setNegativeButton(R.string.no,
                            (dialogInterf, which) -> dialogInterf.cancel());

                    builder.create().show();
                } else
                    importFile(uri, false, null, inventoryName);
            }

        }
    }

    /**
     * Shows the parse spinner, then starts the manager's import with the override flag, the
     * existing inventory (null when new) and the name. Callbacks change the UI through
     * runOnUiThread. onSyncProgressMax replaces the spinner with a horizontal bar of max steps
     * titled by stringId, and later progress values count against that max.
     */
    private void importFile(Uri uri, boolean override, Inventory inventory, String invName) {
        dialog = DialogsHelper.getDialog(StandAloneImportActivity.this, ProgressDialog.STYLE_SPINNER, R.string.standalone_import_step_parse);
        dialog.show();

        standAloneManager.importFile(new StandAloneManager.SyncListener() {
            @Override
            public void onSyncProgressMax(int max, int stringId) {
                runOnUiThread(() -> {
                    dialog.dismiss();

                    dialog = DialogsHelper.getDialog(StandAloneImportActivity.this, ProgressDialog.STYLE_HORIZONTAL, stringId, max);
                    dialog.show();
                });
            }

            @Override
            public void onSyncProgress(int progress) {
                runOnUiThread(() -> dialog.setProgress(progress));
            }

            @Override
            public void onSyncError(List<StandAloneError.Summary> summaries) {
                dialog.dismiss();
                runOnUiThread(() -> {
                    Intent openActivity = new Intent(getApplicationContext(), StandAloneErrorActivity.class);
                    // The list is cast to Serializable so it can travel as the "summaries" extra
                    // that StandAloneErrorActivity reads back; this screen stays open underneath
                    // it.
                    openActivity.putExtra("summaries", (Serializable) summaries);
                    startActivity(openActivity);

                    dialog.dismiss();
                });
            }

            @Override
            public void onSyncFinished() {
                runOnUiThread(() -> {
                    dialog.dismiss();

                    // After a successful import, the finished alert's accept button leads to
                    // MainActivity.
                    showFinishImport();
                });
            }
        }, uri, override, inventory, invName);

    }

    /**
     * Takes the last path segment and drops only its final extension: /a/b/Audit1.csv gives
     * Audit1, and a.b.c gives a.b. Requiring pos > 0 means a name whose only dot is its first
     * character, such as .csv, comes back whole, as does a name with no dot.
     */
    private String getFileNameFromUri(Uri uri) {
        String filename = new File(uri.getPath()).getName();

        int pos = filename.lastIndexOf(".");

        if (pos > 0)
            return filename.substring(0, pos);

        return filename;
    }

    private void showFinishImport() {
        AlertDialog.Builder builder = new AlertDialog.Builder(StandAloneImportActivity.this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.standalone_import_finished);
        builder.setPositiveButton(R.string.accept,
                (dialogInterf, which) -> goToMain());

        builder.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stand_alone);

        inventoryManager = new InventoryManager(this);
        standAloneManager = new StandAloneManager(this);

        pendingInventoryTextView = findViewById(R.id.standalone_pending_inventory_label);
        finishedInventoryTextView = findViewById(R.id.standalone_finished_inventory_label);
        inProcessInventoryTextView = findViewById(R.id.standalone_inprocess_inventory_label);
        lastAuditInventoryTextView = findViewById(R.id.standalone_last_inventory_label);
        lastAuditInventoryStateTextView = findViewById(R.id.standalone_last_inventory_state_label);

        // Without read permission, the request is sent and storage setup waits for
        // onRequestPermissionsResult; with it, setup runs at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_READ_STORAGE);
        else
            standAloneManager.checkAndCreateIfNotExists();


        Button importButton = findViewById(R.id.standalone_import_button);
        importButton.setOnClickListener(v -> selectAudit());


        Button omitButton = findViewById(R.id.standalone_omit_button);
        omitButton.setOnClickListener(v -> goToMain());


        // The summary is filled only here in onCreate, so it is not refreshed after an import on
        // this screen.
        setInventorySummary();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST_READ_STORAGE) {

            // An empty result array, as when the request is interrupted, counts as a refusal and
            // closes the screen, just as a denial does.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                standAloneManager.checkAndCreateIfNotExists();

            } else {

                finish();
            }

        }
    }

    /**
     * Finishing after starting MainActivity removes this screen from the back stack.
     */
    private void goToMain() {
        Intent openActivity = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(openActivity);


        finish();
    }


    private void setInventorySummary() {
        pendingInventoryTextView.setText(String.valueOf(inventoryManager.getPendingQty()));
        finishedInventoryTextView.setText(String.valueOf(inventoryManager.getFinishedQty()));
        inProcessInventoryTextView.setText(String.valueOf(inventoryManager.getInProcessQty()));

        Inventory inventory = inventoryManager.getLastInventory();

        // The last-inventory labels are set only for a non-null inventory with a non-empty name;
        // otherwise they keep the text from the layout.
        if (inventory != null && inventory.getName() != null && !inventory.getName().isEmpty()) {
            lastAuditInventoryTextView.setText(inventory.getName());
            lastAuditInventoryStateTextView.setText(inventoryManager.getInventoryStateName(inventory.getInventoryStateId()));
        }
    }

    private void selectAudit() {
        // The import dialog opens only when the manager reports input files; otherwise a short
        // snackbar on main_layout reports that none exist.
        if (standAloneManager.inputFilesExist()) {
            new ImportDialog(this, (str) -> performImport(str)).show();
        } else {
            Snackbar.make(findViewById(R.id.main_layout), getString(R.string.standalone_import_no_input_file), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Same name lookup and overwrite prompt as onActivityResult, but for a path string chosen in
     * ImportDialog, which is parsed straight into a Uri without RealPathHelper.
     */
    private void performImport(String folderPath) {
        Uri uri = Uri.parse(folderPath);
        String inventoryName = getFileNameFromUri(uri);

        Inventory findInv = standAloneManager.importFindInventory(inventoryName);
        if (findInv != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.standalone_import_override_audit).setTitle(R.string.app_name);

            builder.setPositiveButton(R.string.yes,
                    (dialogInterf, which) -> importFile(uri, true, findInv, inventoryName));

            builder.setNegativeButton(R.string.no,
                    (dialogInterf, which) -> dialogInterf.cancel());

            builder.create().show();
        } else
            importFile(uri, false, null, inventoryName);
    }
}
