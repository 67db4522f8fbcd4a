/*
 * Offers two actions, sending and receiving statistics, and forwards each button press to the
 * listener; the dialog does not dismiss itself. After the click handlers are set, each button is
 * passed to MenuHelper.enableMenu with its own SYSTEM_MODULE value, so whatever that sets is
 * applied last.
 */
package com.fendatro.android.assetcontrol.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.enumerators.SYSTEM_MODULE;
import com.fendatro.android.assetcontrol.helpers.MenuHelper;

public class StatisticsDialog extends Dialog {
    private OnSyncListener listener;

    public StatisticsDialog(Activity activity, OnSyncListener listener) {
        super(activity);
        if(getWindow() != null){
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setDimAmount(0.5f);
        }
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_statistics);

        // Clicks call the listener without a null check, so a listener must be supplied.
        findViewById(R.id.btn_home_statistics_sent).setOnClickListener(v -> {
            listener.OnStatisticsSent();
        });

        findViewById(R.id.btn_home_statistics_receive).setOnClickListener(v -> {
            listener.OnStatisticsReceive();
        });

        MenuHelper.enableMenu(findViewById(R.id.btn_home_statistics_sent), SYSTEM_MODULE.STATISTICS_SENT);
        MenuHelper.enableMenu(findViewById(R.id.btn_home_statistics_receive), SYSTEM_MODULE.STATISTICS_RECEIVE);
    }

    public interface OnSyncListener {
        void OnStatisticsSent();
        void OnStatisticsReceive();
    }
}
