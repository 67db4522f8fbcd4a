/*
 * Menu of sync actions: download main data, download shipping data, upload, upload inventories and
 * export configuration. Each button press is forwarded to OnSyncListener. Which buttons stay
 * visible depends on global Application state read once in onCreate, namely the permission set and
 * the stand-alone flag.
 */
package com.fendatro.android.assetcontrol.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.enumerators.SYSTEM_MODULE;

public class SyncDialog extends Dialog {
    private OnSyncListener listener;

    public SyncDialog(Activity activity, OnSyncListener listener) {
        super(activity);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setDimAmount(0.5f);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sync);

        // The inventories button is removed when the user lacks the STOCK_AUDIT permission.
        if(!Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.STOCK_AUDIT)
                && !Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.STOCK_AUDIT)){
            findViewById(R.id.btn_sync_inventories).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_sync_download_main).setOnClickListener(v -> {
            listener.OnDownloadMain();
        });

        findViewById(R.id.btn_sync_download_shipping).setOnClickListener(v -> {
            listener.OnDownloadShipping();
        });

        findViewById(R.id.btn_sync_upload).setOnClickListener(v -> {
            listener.OnUpload();
        });

        // In stand-alone mode the upload button is hidden. Its click handler stays attached but
        // cannot be reached.
        if(Application.IS_STANDALONE){
            findViewById(R.id.btn_sync_upload).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_sync_inventories).setOnClickListener(v -> {
            listener.OnUploadInventories();
        });

        findViewById(R.id.btn_export_config).setOnClickListener(v -> {
            listener.OnExportConfig();
        });

        // The shipping download button is hidden in every case after its handler was set above, so
        // OnDownloadShipping is never triggered from this layout.
        findViewById(R.id.btn_sync_download_shipping).setVisibility(View.GONE);
    }

    public interface OnSyncListener{
        void OnDownloadMain();
        void OnDownloadShipping();
        void OnUpload();
        void OnUploadInventories();
        void OnExportConfig();
    }
}
