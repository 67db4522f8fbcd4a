package com.fendatro.android.assetcontrol.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import com.fendatro.android.assetcontrol.R;

/**
 * Asks for the reader password. OK hands the typed text to the listener; Cancel and the back key
 * call onCancel. Both end the request, which clears isDialogShowing.
 */
public class PasswordDialog extends Dialog {

    /**
     * Set while a password is being asked for, including while the dialog is hidden with its
     * screen, so the screen can show it again on resume.
     */
    public static boolean isDialogShowing = false;

    private final PasswordObtainedListener listener;

    public PasswordDialog(Context context, PasswordObtainedListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_password);

        EditText password = findViewById(R.id.edit_reader_password);

        findViewById(R.id.btn_password_ok).setOnClickListener(v -> {
            isDialogShowing = false;
            dismiss();
            listener.onFinished(password.getText().toString());
        });

        findViewById(R.id.btn_password_cancel).setOnClickListener(v -> cancel());

        setOnCancelListener(dialog -> {
            isDialogShowing = false;
            listener.onCancel();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        isDialogShowing = true;
    }

    public interface PasswordObtainedListener {
        void onFinished(String password);

        void onCancel();
    }
}
