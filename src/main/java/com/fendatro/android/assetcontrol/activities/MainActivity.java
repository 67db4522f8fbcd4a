/*
 * Sets each home button's visibility from the permissions and routes it to its module, the
 * statistics dialog or the sync dialog. Sync choices go through the inherited download and upload
 * helpers with onSyncFinished as their callback, which replaces the managers and shows the
 * returned message. The configuration export copies the database and shared preferences into the
 * cache, zips the copies to external storage and deletes them. When the write permission is
 * missing, the export asks for it and runs again from onRequestPermissionsResult. homeDialog holds
 * whichever dialog is open so its listener can dismiss it.
 */
package com.fendatro.android.assetcontrol.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.dialogs.ExitDialog;
import com.fendatro.android.assetcontrol.dialogs.StatisticsDialog;
import com.fendatro.android.assetcontrol.dialogs.SyncDialog;
import com.fendatro.android.assetcontrol.enumerators.SYSTEM_MODULE;
import com.fendatro.android.assetcontrol.helpers.FileHelper;
import com.fendatro.android.assetcontrol.helpers.MenuHelper;
import com.fendatro.android.assetcontrol.helpers.ZipHelper;
import com.fendatro.android.assetcontrol.managers.AccountManager;
import com.fendatro.android.assetcontrol.managers.DownloadManager;
import com.fendatro.android.assetcontrol.managers.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The home menu: one button per module the permissions allow, the sync and statistics dialogs, and
 * Back asks whether to close the session or exit.
 */
public class MainActivity extends BaseSyncActivity {
    /**
     * Matched in onRequestPermissionsResult to rerun the export.
     */
    private static final int WRITE_REQUEST_CODE = 5;
    /**
     * Folder under the external storage root; the archive ends up as ASSETCONTROL/config.zip
     * there.
     */
    private static final String CONFIG_DIRECTORY = "ASSETCONTROL";
    private static final String CONFIG_FILE = "config.zip";
    /**
     * Passed to getDatabasePath to find the database file to copy.
     */
    private static final String DATABASE_NAME = "assetControl.db";

    private AccountManager accountManager;
    private Dialog homeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created here and again after every finished sync.
        downloadManager = new DownloadManager(this);
        uploadManager = new UploadManager(this);
        accountManager = new AccountManager(this);

        // ExitDialog offers closing the session only while a user is logged in.
        Application.USER_NAME = accountManager.getUserName();

        enableMenus();

        // Each intent is built once and reused for every tap of its button.
        setModuleClick(R.id.btn_home_audit, new Intent(this, InventoryListActivity.class));
        setModuleClick(R.id.btn_home_asset_consult, new Intent(this, AssetConsultActivity.class));
        setModuleClick(R.id.btn_home_locate, new Intent(this, LocateActivity.class));
        setModuleClick(R.id.btn_home_enroll, new Intent(this, EnrollFilterActivity.class));
        setModuleClick(R.id.btn_home_shipping, new Intent(this, ShippingListSendActivity.class));
        // Same activity as shipping; only the internalShipping extra set to true tells them apart.
        setModuleClick(R.id.btn_home_internal_shipping, new Intent(this, ShippingListSendActivity.class).putExtra("internalShipping", true));
        setModuleClick(R.id.btn_home_reception, new Intent(this, ShippingListReceiveActivity.class));
        setModuleClick(R.id.btn_home_settings, new Intent(this, SettingsDetailActivity.class));

        findViewById(R.id.btn_home_statistics).setOnClickListener(v -> showStatisticsDialog());
        findViewById(R.id.btn_home_sync).setOnClickListener(v -> showSyncDialog());
    }

    private void enableMenus() {
        // The audit opens both kinds of inventory, so either audit permission shows it.
        View auditButton = findViewById(R.id.btn_home_audit);
        MenuHelper.enableMenu(auditButton, SYSTEM_MODULE.GENERAL_AUDIT);
        // STOCK_AUDIT makes the button visible whatever enableMenu did for GENERAL_AUDIT.
        if (Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.STOCK_AUDIT))
            auditButton.setVisibility(View.VISIBLE);

        MenuHelper.enableMenu(findViewById(R.id.btn_home_asset_consult), SYSTEM_MODULE.CONSULT);
        MenuHelper.enableMenu(findViewById(R.id.btn_home_locate), SYSTEM_MODULE.LOCALIZATION);
        MenuHelper.enableMenu(findViewById(R.id.btn_home_enroll), SYSTEM_MODULE.ENROLL);
        MenuHelper.enableMenu(findViewById(R.id.btn_home_shipping), SYSTEM_MODULE.SHIPPING);
        MenuHelper.enableMenu(findViewById(R.id.btn_home_internal_shipping), SYSTEM_MODULE.SHIPPING);
        MenuHelper.enableMenu(findViewById(R.id.btn_home_reception), SYSTEM_MODULE.RECEPTION);
        MenuHelper.enableMenu(findViewById(R.id.btn_home_settings), SYSTEM_MODULE.SETTINGS);

        View statisticsButton = findViewById(R.id.btn_home_statistics);
        MenuHelper.enableMenu(statisticsButton, SYSTEM_MODULE.STATISTICS_SENT);
        // Same pattern: either statistics permission shows the button, and the dialog offers both
        // sent and received.
        if (Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.STATISTICS_RECEIVE))
            statisticsButton.setVisibility(View.VISIBLE);
    }

    private void setModuleClick(int buttonId, Intent intent) {
        findViewById(buttonId).setOnClickListener(v -> startActivity(intent));
    }

    private void showStatisticsDialog() {
        // The listener dismisses through the homeDialog field, which is assigned before show, so
        // it points at this dialog when a choice is made.
        homeDialog = new StatisticsDialog(this, new StatisticsDialog.OnSyncListener() {
            @Override
            public void OnStatisticsSent() {
                homeDialog.dismiss();
                startActivity(new Intent(MainActivity.this, StatisticsSentActivity.class));
            }

            @Override
            public void OnStatisticsReceive() {
                homeDialog.dismiss();
                startActivity(new Intent(MainActivity.this, StatisticsReceivedActivity.class));
            }
        });
        homeDialog.show();
    }

    private void showSyncDialog() {
        homeDialog = new SyncDialog(this, new SyncDialog.OnSyncListener() {
            @Override
            public void OnDownloadMain() {
                homeDialog.dismiss();
                // onSyncFinished is passed as the callback, so every sync path ends in the same
                // reset and message.
                downloadMainSyncInfo(MainActivity.this::onSyncFinished);
            }

            @Override
            public void OnDownloadShipping() {
                homeDialog.dismiss();
                downloadShippingSyncInfo(MainActivity.this::onSyncFinished);
            }

            @Override
            public void OnUpload() {
                homeDialog.dismiss();
                uploadData(MainActivity.this::onSyncFinished);
            }

            @Override
            public void OnUploadInventories() {
                homeDialog.dismiss();
                // Standalone audits go to files instead of the server.
                if (Application.IS_STANDALONE)
                    startActivity(new Intent(MainActivity.this, StandAloneExportActivity.class));
                else
                    uploadInventories(MainActivity.this::onSyncFinished);
            }

            @Override
            public void OnExportConfig() {
                homeDialog.dismiss();
                exportConfiguration();
            }
        });
        homeDialog.show();
    }

    /**
     * A manager skips the requests it already sent, so that a failed sync can be retried; once a
     * sync has finished, the next one starts with fresh managers.
     */
    private void onSyncFinished(String message) {
        downloadManager = new DownloadManager(this);
        uploadManager = new UploadManager(this);
        // A null message resets the managers without showing anything.
        if (message != null)
            Snackbar.make(findViewById(R.id.main_layout), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Copies the database and the preference files, then zips the copies into the app folder of
     * the external storage.
     */
    private void exportConfiguration() {
        // Without the permission the request is made and the export stops here;
        // onRequestPermissionsResult starts it again after a grant.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);
            return;
        }

        // Copies are staged in the app cache; mkdirs does nothing if the folder already exists.
        File copyDirectory = new File(getCacheDir(), "config");
        copyDirectory.mkdirs();

        List<File> sources = new ArrayList<>();
        sources.add(getDatabasePath(DATABASE_NAME));
        // listFiles returns null when the folder is missing or unreadable, and then only the
        // database is exported.
        File[] preferences = new File(getApplicationInfo().dataDir, "shared_prefs").listFiles();
        if (preferences != null)
            for (File preference : preferences)
                sources.add(preference);

        List<File> copies = new ArrayList<>();
        boolean exported = true;
        for (File source : sources) {
            // isFile is false for a missing path, so a database that doesn't exist yet is skipped,
            // not failed.
            if (source.isFile()) {
                File copy = new File(copyDirectory, source.getName());
                // &= keeps copying after a failure but remembers it; the copy is listed either
                // way, so it is deleted at the end too.
                exported &= FileHelper.copyFile(source, copy);
                copies.add(copy);
            }
        }

        File directory = new File(Environment.getExternalStorageDirectory(), CONFIG_DIRECTORY);
        directory.mkdirs();
        File zip = new File(directory, CONFIG_FILE);
        // The zip result is folded in as well: if one copy failed, the error message shows even
        // when the archive was written.
        exported &= ZipHelper.zip(copies.toArray(new File[0]), zip.getPath());

        // The copies are deleted whatever the outcome; the staging folder itself is kept.
        for (File copy : copies)
            copy.delete();

        Snackbar.make(findViewById(R.id.main_layout), exported ? getString(R.string.export_config_done, zip.getPath())
                : getString(R.string.export_config_error), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant of the first requested permission reruns the export; a denial does nothing
        // more.
        if (requestCode == WRITE_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            exportConfiguration();
    }

    @Override
    public void onBackPressed() {
        // Closing the session opens the login and finishes home; exiting finishes this activity
        // and every activity below it in the task.
        homeDialog = new ExitDialog(this, new ExitDialog.OnExitListener() {
            @Override
            public void OnSessionClose() {
                homeDialog.dismiss();
                accountManager.closeSession();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            }

            @Override
            public void OnAppExit() {
                homeDialog.dismiss();
                finishAffinity();
            }
        });
        homeDialog.show();
    }
}
