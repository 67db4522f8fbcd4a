/*
 * Lets the user pick a power level for each of five operations (audit, consult, localization,
 * shipping and reception) and stores the choices in Application.CONFIG_INFO.POWER_CONFIG.
 * onActivityCreated sets the title, fills the spinners from the current configuration and then
 * passes each row's modules and view ids to enableField from the base fragment. Changing a spinner
 * writes nothing. The values are stored only by save, which onBackPressed runs before handing the
 * back press to the host activity.
 */
package com.fendatro.android.assetcontrol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.activities.SettingsDetailActivity;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.enumerators.POWER_LEVEL;
import com.fendatro.android.assetcontrol.enumerators.SYSTEM_MODULE;

public class PowerSettingsFragment extends BackPressedFragment {

    /**
     * Assigned in loadPowerSettings and read by save, so save must not run before
     * onActivityCreated has loaded them.
     */
    private Spinner powerAuditSpinner;
    private Spinner powerConsultSpinner;
    private Spinner powerLocalizationSpinner;
    private Spinner powerShippingSpinner;
    private Spinner powerReceptionSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_power_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity is inherited from the base fragment; it is set here and used later by
        // loadPowerSettings and onBackPressed.
        activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null)
                actionBar.setTitle(R.string.title_power_settings);
        }

        this.loadPowerSettings();
        this.enableFields();
    }

    @Override
    public void onBackPressed() {
        this.save();
        ((SettingsDetailActivity) activity).callBackPressed();
    }

    private void loadPowerSettings() {
        // One adapter, built from the power_level_array resource, backs all five spinners because
        // they offer the same choices and none of them changes the list.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.power_level_array, R.layout.custom_spinner_layout);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        powerAuditSpinner = findViewById(R.id.spinner_power_audit);
        powerAuditSpinner.setAdapter(adapter);
        // POWER_LEVEL.getPosition turns the stored level into a spinner index, so the entries of
        // power_level_array must follow the order of POWER_LEVEL's positions. save uses
        // getByPosition to map back the other way.
        powerAuditSpinner.setSelection(POWER_LEVEL.getPosition(Application.CONFIG_INFO.POWER_CONFIG.getPowerForAudit()));

        powerConsultSpinner = findViewById(R.id.spinner_power_consult);
        powerConsultSpinner.setAdapter(adapter);
        powerConsultSpinner.setSelection(POWER_LEVEL.getPosition(Application.CONFIG_INFO.POWER_CONFIG.getPowerForConsult()));

        powerLocalizationSpinner = findViewById(R.id.spinner_power_localization);
        powerLocalizationSpinner.setAdapter(adapter);
        powerLocalizationSpinner.setSelection(POWER_LEVEL.getPosition(Application.CONFIG_INFO.POWER_CONFIG.getPowerForLocalization()));

        powerShippingSpinner = findViewById(R.id.spinner_power_shipping);
        powerShippingSpinner.setAdapter(adapter);
        powerShippingSpinner.setSelection(POWER_LEVEL.getPosition(Application.CONFIG_INFO.POWER_CONFIG.getPowerForShipping()));

        powerReceptionSpinner = findViewById(R.id.spinner_power_reception);
        powerReceptionSpinner.setAdapter(adapter);
        powerReceptionSpinner.setSelection(POWER_LEVEL.getPosition(Application.CONFIG_INFO.POWER_CONFIG.getPowerForReception()));
    }

    private void enableFields() {
        // Audit is tied to two modules, stock audit and general audit, and passes no divider id.
        // Each of the other four rows passes one module plus a divider, label and spinner id.
        enableField(new SYSTEM_MODULE[]{SYSTEM_MODULE.STOCK_AUDIT, SYSTEM_MODULE.GENERAL_AUDIT}, R.id.text_audit, R.id.spinner_power_audit);
        enableField(SYSTEM_MODULE.CONSULT, R.id.divider_consult, R.id.text_consult, R.id.spinner_power_consult);
        enableField(SYSTEM_MODULE.LOCALIZATION, R.id.divider_localization, R.id.text_localization, R.id.spinner_power_localization);
        enableField(SYSTEM_MODULE.SHIPPING, R.id.divider_shipping, R.id.text_shipping, R.id.spinner_power_shipping);
        enableField(SYSTEM_MODULE.RECEPTION, R.id.divider_reception, R.id.text_reception, R.id.spinner_power_reception);
    }

    public void save() {
        // The levels are passed by position in the order audit, consult, localization, shipping,
        // reception, so swapping two arguments would store a level under the wrong operation.
        Application.CONFIG_INFO.POWER_CONFIG.save(POWER_LEVEL.getByPosition(powerAuditSpinner.getSelectedItemPosition()),
                POWER_LEVEL.getByPosition(powerConsultSpinner.getSelectedItemPosition()),
                POWER_LEVEL.getByPosition(powerLocalizationSpinner.getSelectedItemPosition()),
                POWER_LEVEL.getByPosition(powerShippingSpinner.getSelectedItemPosition()),
                POWER_LEVEL.getByPosition(powerReceptionSpinner.getSelectedItemPosition()));
    }
}
