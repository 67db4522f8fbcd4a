/*
 * Gives subclass activities four confirm-then-run sync flows: downloading main data, downloading
 * shipping data, uploading data and uploading inventories. Each entry method asks a yes/no
 * question. Answering no reports null to the caller's OnSyncFinishedListener at once; answering
 * yes shows a spinner and hands the work to the download or upload manager. The two download flows
 * run in two stages: a preparation call to downloadInfo, then the data download, whose progress
 * callbacks swap the spinner for a horizontal bar. All flows share the single dialog field, and
 * downloadManager and uploadManager are never assigned here, so a subclass sets them before
 * starting a flow.
 */
package com.fendatro.android.assetcontrol.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.helpers.DialogsHelper;
import com.fendatro.android.assetcontrol.managers.DownloadManager;
import com.fendatro.android.assetcontrol.managers.ShippingManager;
import com.fendatro.android.assetcontrol.managers.UploadManager;

public abstract class BaseSyncActivity extends AppCompatActivity {
    /**
     * Holds the progress dialog of whichever flow is running. The perform methods and the progress
     * callbacks replace it, so each later callback dismisses or updates the most recent one.
     */
    protected ProgressDialog dialog;
    protected DownloadManager downloadManager;
    protected UploadManager uploadManager;

    /**
     * Receives the outcome of a flow: null when the user declines or a download finishes, and the
     * upload manager's message when an upload finishes. It is not called when a manager reports an
     * error or when a shipping sync is refused.
     */
    protected interface OnSyncFinishedListener {
        void OnSyncFinished(String message);
    }

    /**
     * Entry point for the main data download. Confirming leads to performMainSyncInfo; declining
     * calls the listener with null so the caller can carry on.
     */
    protected void downloadMainSyncInfo(OnSyncFinishedListener onSyncFinishedListener) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(getString(R.string.download_main_data))
                .setMessage(R.string.sync_download_confirm)
                .setPositiveButton(R.string.yes, (dialog, whichButton) -> performMainSyncInfo(onSyncFinishedListener))
                .setNegativeButton(R.string.no, (dialog, whichButton) -> onSyncFinishedListener.OnSyncFinished(null))
                .show();
    }

    protected void performMainSyncInfo(OnSyncFinishedListener onSyncFinishedListener) {
        // Held in a local because inside the anonymous listener below, this refers to the
        // listener, while AlertDialog.Builder needs the activity as its context.
        BaseSyncActivity context = this;

        dialog = DialogsHelper.getDialog(this, ProgressDialog.STYLE_SPINNER, R.string.sync_preparing_download);
        dialog.show();

        // First stage: preparation in MAIN mode. Only on success does it move on to
        // downloadMainData; on failure the user sees the error message and the flow ends without
        // calling the listener.
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                // The spinner is dismissed here, before the data stage, which creates its own
                // progress bar once it reports a maximum.
                dialog.dismiss();
                downloadMainData(onSyncFinishedListener);
            }

            @Override
            public void onSyncError(String errorMessage) {
                dialog.dismiss();

                new AlertDialog.Builder(context)
                        .setIcon(R.drawable.ic_alert_confirm)
                        .setTitle(R.string.sync_title)
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.ok, (dialog, whichButton) -> dialog.dismiss()).show();
            }
        }, DownloadManager.DownloadMode.MAIN);

    }

    protected void downloadShippingSyncInfo(OnSyncFinishedListener onSyncFinishedListener) {
        // Refuses to start while a shipping sync is already running and shows a toast instead; in
        // that case the listener is not called.
        if (new ShippingManager(this).areShippingsCurrentlySyncing()) {
            Toast.makeText(this, R.string.wait_until_sync_finishes, Toast.LENGTH_LONG).show();
            return;
        }

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(getString(R.string.download_shipping_data))
                .setMessage(R.string.sync_download_shipping_confirm)
                .setPositiveButton(R.string.yes, (dialog, whichButton) -> performShippingSyncInfo(onSyncFinishedListener))
                .setNegativeButton(R.string.no, (dialog, whichButton) -> onSyncFinishedListener.OnSyncFinished(null))
                .show();
    }

    protected void performShippingSyncInfo(OnSyncFinishedListener onSyncFinishedListener) {
        BaseSyncActivity context = this;

        dialog = DialogsHelper.getDialog(this, ProgressDialog.STYLE_SPINNER, R.string.sync_preparing_download);
        dialog.show();

        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                // Unlike the main flow, the spinner stays up here. downloadShippingData's
                // callbacks dismiss it, either when a bar replaces it or when the download ends.
                BaseSyncActivity.this.downloadShippingData(onSyncFinishedListener);
            }

            @Override
            public void onSyncError(String errorMessage) {
                dialog.dismiss();

                new AlertDialog.Builder(context)
                        .setIcon(R.drawable.ic_alert_confirm)
                        .setTitle(R.string.sync_title)
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.ok, (dialog, whichButton) -> dialog.dismiss()).show();
            }
        }, DownloadManager.DownloadMode.SHIPPING);
    }

    /**
     * Second stage of the main download. Progress arrives as a maximum for each step, followed by
     * progress values against it. On success a confirmation alert is shown, and only its OK button
     * reports null to the listener.
     */
    private void downloadMainData(OnSyncFinishedListener onSyncFinishedListener) {
        BaseSyncActivity context = this;

        downloadManager.download(new DownloadManager.OnSyncListenerWithProgress() {
            @Override
            public void onSyncOk() {
                // The dismissal and the success alert are posted to the UI thread, so they run
                // there whichever thread delivers the callback.
                BaseSyncActivity.this.runOnUiThread(() -> {
                    dialog.dismiss();

                    new AlertDialog.Builder(context)
                            .setIcon(R.drawable.ic_baseline_check_circle_24)
                            .setTitle(R.string.sync_title)
                            .setMessage(getString(R.string.download_main_data_success))
                            .setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                                onSyncFinishedListener.OnSyncFinished(null);
                                // Here, dialog is the alert's own DialogInterface from the lambda
                                // parameter, not the progress dialog field.
                                dialog.dismiss();
                            })
                            .show();
                });

            }

            @Override
            public void onSyncError(String errorMessage) {
                dialog.dismiss();

                new AlertDialog.Builder(context)
                        .setIcon(R.drawable.ic_alert_confirm)
                        .setTitle(R.string.sync_title)
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.ok, (dialog, whichButton) -> dialog.dismiss()).show();
            }

            @Override
            public void onSyncProgressMax(int max, DownloadManager.STEP step) {
                // Each step gets a fresh horizontal dialog sized to its maximum, and the previous
                // dialog is dismissed first. A DOWNLOADING step is titled sync_loading, a SAVING
                // step sync_saving, and any other step sync_error. For example, a DOWNLOADING step
                // with max 250 shows a bar from 0 to 250, which onSyncProgress then moves.
                dialog.dismiss();
                dialog = DialogsHelper.getDialog(BaseSyncActivity.this, ProgressDialog.STYLE_HORIZONTAL,
                        step == DownloadManager.STEP.DOWNLOADING ? R.string.sync_loading : step == DownloadManager.STEP.SAVING ? R.string.sync_saving : R.string.sync_error, max);
                dialog.show();
            }

            @Override
            public void onSyncProgress(int progress) {
                // Sets an absolute position, not an increment, on the bar created by the last
                // onSyncProgressMax.
                dialog.setProgress(progress);
            }
        });
    }

    /**
     * Second stage of the shipping download. Progress is handled as in downloadMainData but titled
     * for shipping, and success reports null to the listener straight away, with no confirmation
     * alert.
     */
    private void downloadShippingData(OnSyncFinishedListener onSyncFinishedListener) {
        BaseSyncActivity context = this;

        downloadManager.downloadShipping(new DownloadManager.OnSyncListenerWithProgress() {
            @Override
            public void onSyncOk() {
                dialog.dismiss();
                BaseSyncActivity.this.runOnUiThread(() -> onSyncFinishedListener.OnSyncFinished(null));
            }

            @Override
            public void onSyncError(String errorMessage) {
                dialog.dismiss();

                new AlertDialog.Builder(context)
                        .setIcon(R.drawable.ic_alert_confirm)
                        .setTitle(R.string.sync_title)
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.ok, (dialog, whichButton) -> dialog.dismiss()).show();
            }

            @Override
            public void onSyncProgressMax(int max, DownloadManager.STEP step) {
                dialog.dismiss();
                dialog = DialogsHelper.getDialog(BaseSyncActivity.this, ProgressDialog.STYLE_HORIZONTAL,
                        step == DownloadManager.STEP.DOWNLOADING ? R.string.sync_loading_shipping : step == DownloadManager.STEP.SAVING ? R.string.sync_saving : R.string.sync_error, max);
                dialog.show();
            }

            @Override
            public void onSyncProgress(int progress) {
                dialog.setProgress(progress);
            }
        });

    }

    /**
     * Entry point for the data upload. Confirming leads to performUploadData; declining reports
     * null.
     */
    protected void uploadData(OnSyncFinishedListener onSyncFinishedListener) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(getString(R.string.upload_data))
                .setMessage(R.string.confirm_asset_export)
                .setPositiveButton(R.string.yes, (dialog, whichButton) -> performUploadData(onSyncFinishedListener))
                .setNegativeButton(R.string.no, (dialog, whichButton) -> onSyncFinishedListener.OnSyncFinished(null))
                .show();
    }

    private void performUploadData(OnSyncFinishedListener onSyncFinishedListener) {
        BaseSyncActivity context = this;

        dialog = DialogsHelper.getDialog(this, ProgressDialog.STYLE_SPINNER, R.string.sync_preparing_upload);
        dialog.show();

        // Uploads run in one stage: the spinner shows until the manager reports a maximum, then a
        // horizontal bar titled upload_data tracks progress.
        uploadManager.uploadData(new UploadManager.OnSyncListener() {
            @Override
            public void onSyncOk(String message) {
                dialog.dismiss();
                // Passes the manager's message through to the caller, on the UI thread.
                BaseSyncActivity.this.runOnUiThread(() -> onSyncFinishedListener.OnSyncFinished(message));
            }

            @Override
            public void onSyncError(String errorMessage) {
                dialog.dismiss();

                new AlertDialog.Builder(context)
                        .setIcon(R.drawable.ic_alert_confirm)
                        .setTitle(R.string.sync_title)
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.ok, (dialog, whichButton) -> dialog.dismiss()).show();
            }

            @Override
            public void onSyncProgressMax(int max) {
                dialog.dismiss();
                dialog = DialogsHelper.getDialog(BaseSyncActivity.this, ProgressDialog.STYLE_HORIZONTAL, R.string.upload_data, max);
                dialog.show();
            }

            @Override
            public void onSyncProgress(int progress) {
                dialog.setProgress(progress);
            }
        });
    }

    /**
     * Entry point for the inventory upload. It uses the same confirmation pattern with its own
     * question and leads to performUploadInventories.
     */
    protected void uploadInventories(OnSyncFinishedListener onSyncFinishedListener) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(getString(R.string.upload_data))
                .setMessage(R.string.sync_upload_confirm)
                .setPositiveButton(R.string.yes, (dialog, whichButton) -> performUploadInventories(onSyncFinishedListener))
                .setNegativeButton(R.string.no, (dialog, whichButton) -> onSyncFinishedListener.OnSyncFinished(null))
                .show();
    }

    private void performUploadInventories(OnSyncFinishedListener onSyncFinishedListener) {
        BaseSyncActivity context = this;

        dialog = DialogsHelper.getDialog(this, ProgressDialog.STYLE_SPINNER, R.string.sync_preparing_upload);
        dialog.show();

        // Works like performUploadData, but calls the inventory upload instead.
        uploadManager.uploadInventory(new UploadManager.OnSyncListener() {
            @Override
            public void onSyncOk(String message) {
                dialog.dismiss();
                BaseSyncActivity.this.runOnUiThread(() -> onSyncFinishedListener.OnSyncFinished(message));
            }

            @Override
            public void onSyncError(String errorMessage) {
                dialog.dismiss();

                new AlertDialog.Builder(context)
                        .setIcon(R.drawable.ic_alert_confirm)
                        .setTitle(R.string.sync_title)
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.ok, (dialog, whichButton) -> dialog.dismiss()).show();
            }

            @Override
            public void onSyncProgressMax(int max) {
                dialog.dismiss();
                dialog = DialogsHelper.getDialog(BaseSyncActivity.this, ProgressDialog.STYLE_HORIZONTAL, R.string.upload_data, max);
                dialog.show();
            }

            @Override
            public void onSyncProgress(int progress) {
                dialog.setProgress(progress);
            }
        });
    }

}
