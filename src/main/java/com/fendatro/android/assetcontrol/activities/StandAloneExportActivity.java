/*
 * Lets the user export a finished inventory. Finished inventories from InventoryManager fill a
 * list, or a not-found label takes its place when there are none. Tapping a row runs ExportTask
 * with that row's id, after a yes/no prompt when StandAloneManager reports an existing output
 * file. The task calls exportFile in the background and relays its callbacks to the activity,
 * which swaps a spinner for a horizontal progress bar, updates it and ends with a finished
 * message, all through runOnUiThread.
 */
package com.fendatro.android.assetcontrol.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.adapters.StandAloneExportAdapter;
import com.fendatro.android.assetcontrol.entities.Inventory;
import com.fendatro.android.assetcontrol.helpers.DialogsHelper;
import com.fendatro.android.assetcontrol.listitems.StandAloneError;
import com.fendatro.android.assetcontrol.managers.InventoryManager;
import com.fendatro.android.assetcontrol.managers.StandAloneManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StandAloneExportActivity extends AppCompatActivity {

    public StandAloneManager standAloneManager;

    /**
     * Request code sent with the storage write permission request in onCreate.
     */
    private static final int WRITE_REQUEST_CODE = 4;
    /**
     * Static, so the class holds one current progress dialog shared by all instances; each show
     * and set method reads or replaces it.
     */
    protected static ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stand_alone_export);

        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Activity.requestPermissions exists only from API 23, hence the version check. Setup
        // continues below without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestPermissions(perms, WRITE_REQUEST_CODE);
        }

        standAloneManager = new StandAloneManager(this);

        InventoryManager inventoryManager = new InventoryManager(this);

        ListView exportListView = findViewById(R.id.standalone_export_listview);
        TextView notFound = findViewById(R.id.standalone_export_not_found_finished_inventories);

        final List<Inventory> items = inventoryManager.getFinishedInventories();

        // A null or empty result shows the not-found label instead of the list; the click listener
        // below is attached in either case.
        if (items == null || items.size() <= 0) {
            exportListView.setVisibility(View.GONE);
            notFound.setVisibility(View.VISIBLE);
        } else {
            StandAloneExportAdapter adapter = new StandAloneExportAdapter();

            exportListView.setAdapter(adapter);

            // The adapter receives its own ArrayList copy of the inventories.
            adapter.setList(new ArrayList<>(items));

            notFound.setVisibility(View.GONE);
            exportListView.setVisibility(View.VISIBLE);
        }

        // id is the row id the adapter reports for the tapped position. It is used both for the
        // existing-file check and as the export task's parameter.
        exportListView.setOnItemClickListener((parent, view, position, id) -> {
            // Ask before overwriting an existing export
            if (standAloneManager.outputFileExists(id)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);


                builder.setMessage(R.string.standalone_export_override_audit).setTitle(R.string.app_name);


                // Confirming starts a fresh ExportTask for the same id; declining only cancels the
                // prompt.
                builder.setPositiveButton(R.string.yes,
                        (dialogInterf, which) -> new ExportTask(this).execute(id));

                builder.setNegativeButton(R.string.no,
                        (dialogInterf, which) -> dialogInterf.cancel());

                builder.create().show();
            } else {

                new ExportTask(this).execute(id);
            }
        });

    }

    /**
     * Called from onPreExecute. It is posted to the UI thread so it works whatever thread the
     * caller is on.
     */
    public void showProgressDialog() {
        runOnUiThread(() -> {
            dialog = DialogsHelper.getDialog(StandAloneExportActivity.this, ProgressDialog.STYLE_SPINNER, R.string.standalone_export_step_parse);
            dialog.show();
        });
    }

    /**
     * Dismisses the spinner before the field is reassigned, since the old dialog could not be
     * reached to close it afterwards. The new horizontal dialog counts up to max.
     */
    public void setMaxProgressDialog(final int title, final int max) {
        runOnUiThread(() -> {
            dialog.dismiss();

            dialog = DialogsHelper.getDialog(StandAloneExportActivity.this, ProgressDialog.STYLE_HORIZONTAL, title, max);
            dialog.show();
        });
    }

    /**
     * Progress values are measured against the max from setMaxProgressDialog, so that call must
     * come before this one.
     */
    public void setProgressDialog(final int progress) {
        runOnUiThread(() -> dialog.setProgress(progress));
    }

    /**
     * Besides dismissing the progress dialog, this shows the export-finished alert, whose accept
     * button only closes it.
     */
    public void dismissProgressDialog() {
        runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(StandAloneExportActivity.this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.standalone_export_finished);
            builder.setPositiveButton(R.string.accept,
                    (dialogInterf, which) -> {
                    });

            builder.show();
            dialog.dismiss();

        });
    }

    /**
     * Holds the activity only through a WeakReference, so a running export does not keep a
     * destroyed activity alive. Each callback checks get() again and skips the UI update when the
     * activity is gone.
     */
    static class ExportTask extends AsyncTask<Long, Void, Void> {
        private WeakReference<StandAloneExportActivity> activity;
        protected ProgressDialog dialog;

        ExportTask(StandAloneExportActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            if (activity.get() != null)
                activity.get().showProgressDialog();
        }

        @Override
        protected Void doInBackground(Long... ids) {
            // Each id is exported in turn; the click listener passes exactly one, so one export
            // runs per tap.
            for (Long id : ids) {
                {
                    if (activity.get() != null) {
                        activity.get().standAloneManager.exportFile(new StandAloneManager.SyncListener() {
                            @Override
                            public void onSyncProgressMax(int max, int stringId) {
                                // The manager's stringId is ignored here; the bar is always titled
                                // with the export string.
                                if (activity.get() != null)
                                    activity.get().setMaxProgressDialog(R.string.standalone_export, max);
                            }

                            @Override
                            public void onSyncProgress(int progress) {
                                if (activity.get() != null)
                                    activity.get().setProgressDialog(progress);

                            }

                            @Override
                            public void onSyncError(List<StandAloneError.Summary> summaries) {/*DO NOTHING*/}


                            @Override
                            public void onSyncFinished() {
                                if (activity.get() != null)
                                    activity.get().dismissProgressDialog();
                            }

                        }, id);
                    }
                }
            }
            return null;
        }
    }
}
