/*
 * Signs the user in, or skips straight to PreConnectActivity. A stored user token skips the form
 * unless the last sync status is error, main ongoing or main error. Otherwise the button checks
 * the fields, requests a token with the username and an MD5 hash of the password, and then
 * downloads the main sync information before moving on. A demo license may continue with both
 * fields empty.
 */
package com.fendatro.android.assetcontrol.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.helpers.DialogsHelper;
import com.fendatro.android.assetcontrol.helpers.SecurityHelper;
import com.fendatro.android.assetcontrol.managers.AccountManager;
import com.fendatro.android.assetcontrol.managers.DownloadManager;
import com.fendatro.android.assetcontrol.managers.LicenseManager;

public class LoginActivity extends BaseSyncActivity {

    private EditText usernameText;
    private TextInputEditText passwordText;
    private Button button;
    private LicenseManager licenseManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Initializing views
        usernameText = findViewById(R.id.edit_username);
        passwordText = findViewById(R.id.edit_password);
        button = findViewById(R.id.button_login);

        // downloadManager and dialog are inherited fields, assigned here and used by the sync
        // callbacks.
        downloadManager = new DownloadManager(this);
        AccountManager accountManager = new AccountManager(this);
        licenseManager = new LicenseManager(this);

        // Read once at start; it decides whether the stored token alone is enough to skip the
        // form.
        int syncStatus = downloadManager.getSyncStatus();

        // Logged user with a sync status other than error, ongoing or main error goes to the next activity
        if (accountManager.getUserToken() != null && syncStatus != DownloadManager.SYNC_STATUS_ERROR
                && syncStatus != DownloadManager.SYNC_STATUS_MAIN_ONGOING && syncStatus != DownloadManager.SYNC_STATUS_MAIN_ERROR) {
            goToPreConnectActivity();
        } else
            setLoginButtonClick();
    }

    final void goToPreConnectActivity() {
        startActivity(new Intent(this, PreConnectActivity.class));
        // Finishing removes this screen, so back does not return to the login form.
        finish();
    }

    private void setLoginButtonClick() {
        button.setOnClickListener(view -> {

            String username = usernameText.getText().toString();
            String password = passwordText.getText().toString();

            // Both fields empty is allowed only for a demo license, which continues without
            // signing in.
            if (password.isEmpty() && username.isEmpty()) {

                if (licenseManager.isDemo()) {
                    goToPreConnectActivity();
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main_layout),
                            R.string.login_user_and_password_message,
                            Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                return;
            }
            else if (username.isEmpty()) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.main_layout),
                        R.string.login_user_message,
                        Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }
            else if (password.isEmpty()) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.main_layout),
                        R.string.login_password_message,
                        Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }

            // Only the hash of the password is sent with the token request.
            String md5 = SecurityHelper.getMd5(password);
            dialog = DialogsHelper.getDialog(this, ProgressDialog.STYLE_SPINNER, R.string.sync_connecting);
            dialog.show();

            DownloadManager.OnSyncListener onSyncListener = new DownloadManager.OnSyncListener() {
                @Override
                public void onSyncOk() {
                    dialog.dismiss();

                    // The next screen opens when the main sync download reports back, whatever its
                    // message.
                    downloadMainSyncInfo(message -> goToPreConnectActivity());
                }

                @Override
                public void onSyncError(String message) {
                    // The dialog closes and the server's message shows; the form stays available
                    // for another attempt.
                    dialog.dismiss();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main_layout),
                            message,
                            Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            };

            downloadManager.getUserToken(username, md5, onSyncListener);
        });
    }
}
