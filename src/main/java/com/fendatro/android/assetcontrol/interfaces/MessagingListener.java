/*
 * Callbacks for raising integer-coded messages, dialogs and notifications, plus password prompts,
 * configuration updates and dialog dismissal.
 */
package com.fendatro.android.assetcontrol.interfaces;

import com.fendatro.android.assetcontrol.dialogs.PasswordDialog;

public interface MessagingListener {
    void onMessage(int message);
    void onDialog(int dialog);
    void onNotification(int notification);
    void onPasswordDialog(PasswordDialog.PasswordObtainedListener passwordListener);
    void onConfigurationUpdate();
    void onDialogDismiss();
}
