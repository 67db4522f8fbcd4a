/*
 * Startup gate that decides where the app goes next. It first repairs interrupted shipping
 * synchronizations. It then either continues at once with a valid stored license, or waits for the
 * user to enter a plan and validates it through LicenseManager. Both paths set CLIENT_ID and then
 * call goToNextActivity. That method sets the global base URL, EPC info and standalone flag before
 * opening StandAloneImportActivity or LoginActivity and finishing this screen.
 */
package com.fendatro.android.assetcontrol.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.core.EpcInfo;
import com.fendatro.android.assetcontrol.managers.LicenseManager;
import com.fendatro.android.assetcontrol.managers.ShippingManager;

/**
 * An activity to validate the license
 */
public class LicenseActivity extends AppCompatActivity {
    LicenseManager licenseManager;
    TextInputEditText planText;
    Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        licenseManager = new LicenseManager(this);
        planText = findViewById(R.id.edit_plan);
        button = findViewById(R.id.button_activate);
        Intent intent = getIntent();
        if(intent.hasExtra("RESTART_MESSAGE")){
            // If there is a message asking for restart, show a toast.
            Toast.makeText(this, getString(R.string.app_restart_cause) + " "+intent.getStringExtra("RESTART_MESSAGE"), Toast.LENGTH_LONG).show();
        }

        // Any failure in the repair is only printed, so the license check below still runs.
        try {
            ShippingManager shippingManager = new ShippingManager(this);
            shippingManager.fixAllInterruptedSynchronizations();
        }catch (Exception e){
            e.printStackTrace();
        }

        if(licenseManager.isValid()) {

            // CLIENT_ID is set before goToNextActivity, as on the button path, so the next screen
            // finds it already filled.
            Application.CLIENT_ID = licenseManager.getClient();

            // If the license has been validated, go to next activity
            goToNextActivity();
        }else{
            // Put click listeners for the license validate button.
            setActivateButtonClick();
        }
    }

    /**
     * Goes to the next activity. If the application is standalone, goes to the StandAloneActivity, if not, to the login activity.
     */
    final void goToNextActivity(){
        // Set Base URL
        Application.BASE_URL = licenseManager.getBaseUrl();
        // EpcInfo is created after BASE_URL is assigned, and IS_STANDALONE is set before the
        // branch, so the next screen sees all three globals filled.
        Application.EPC_INFO = new EpcInfo(this);
        Application.IS_STANDALONE = licenseManager.isStandAlone();
        if(licenseManager.isStandAlone()){
            goToStandAloneActivity();
        }else{
            goToLoginActivity();
        }
    }

    private void goToStandAloneActivity(){
        Intent intent = new Intent(this, StandAloneImportActivity.class);
        startActivity(intent);
        // Finishing removes the license screen, so Back does not return to it.
        finish();
    }
    private void goToLoginActivity(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Defines the operation for the click of the Button button.
     */
    private void setActivateButtonClick(){
        // Both inputs are disabled while a plan is checked so it cannot be submitted twice. They
        // are enabled again on an empty plan or an error, but not on success, because the screen
        // then finishes.
        button.setOnClickListener(v -> {
            button.setEnabled(false);
            planText.setEnabled(false);
            String plan = planText.getText().toString();
            // An empty plan never reaches validate and only shows the completion message.
            if(plan.isEmpty()){

                Snackbar.make(findViewById(R.id.main_layout), this.getResources().getText(R.string.error_complete_license),  Snackbar.LENGTH_LONG).show();
                button.setEnabled(true);
                planText.setEnabled(true);
                return;
            }

            // Validate the license.
            licenseManager.validate(plan, new LicenseManager.OnLicenseResponseListener() {
                @Override
                public void onLicenseOk() {
                    Application.CLIENT_ID = licenseManager.getClient();

                    goToNextActivity();
                }

                @Override
                public void onLicenseError(String message) {
                    Snackbar.make(findViewById(R.id.main_layout), message, Snackbar.LENGTH_LONG).show();
                    button.setEnabled(true);
                    planText.setEnabled(true);
                }
            });
        });
    }

}
