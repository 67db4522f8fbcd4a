/*
 * Asks the user whether to close the current session or quit the app, and reports the choice
 * through OnExitListener. The dialog never dismisses itself, so the listener decides what happens
 * next. Clicks call the listener without a null check, so one must be supplied.
 */
package com.fendatro.android.assetcontrol.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;

public class ExitDialog extends Dialog {
    private OnExitListener listener;

    public ExitDialog(Activity activity, OnExitListener listener) {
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
        setContentView(R.layout.dialog_exit);

        LinearLayout btn_session_close = findViewById(R.id.btn_session_close);
        // When Application.USER_NAME is null the session-close button is removed from the layout
        // and gets no click handler; otherwise a click calls OnSessionClose.
        if(Application.USER_NAME == null){
            btn_session_close.setVisibility(View.GONE);
        }else{
            btn_session_close.setOnClickListener(v -> {
                listener.OnSessionClose();
            });
        }

        findViewById(R.id.btn_app_exit).setOnClickListener(v -> {
            listener.OnAppExit();
        });
    }

    public interface OnExitListener {
        void OnSessionClose();
        void OnAppExit();
    }
}
