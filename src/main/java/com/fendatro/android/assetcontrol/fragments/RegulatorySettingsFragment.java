package com.fendatro.android.assetcontrol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.activities.SettingsDetailActivity;
import com.fendatro.android.assetcontrol.core.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Region, frequency hopping and enabled channels of the connected reader. Picking a region asks the
 * reader for its channels, which arrive through setSelectedChannels. On back the settings are sent
 * only when one of them differs from what the reader reported.
 */
public class RegulatorySettingsFragment extends BackPressedFragment implements AdapterView.OnItemSelectedListener {

    private Spinner currentRegionSpinner;
    private CheckBox hoppingCheckBox;
    private ListView channelsList;
    private ArrayList<String> regions = new ArrayList<>();
    private ArrayList<String> channels = new ArrayList<>();
    private ArrayAdapter<String> regionAdapter;
    private ArrayAdapter<String> channelAdapter;
    // Region whose channels were last asked for, and the channels checked when they arrived.
    private String detailsRegion;
    private String reportedChannels = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_regulatory_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null)
                actionBar.setTitle(R.string.title_regulatory_settings);
        }

        currentRegionSpinner = findViewById(R.id.currentRegionSpinner);
        hoppingCheckBox = findViewById(R.id.hoppingCheckBox);
        channelsList = findViewById(R.id.channelsList);

        regionAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner_layout, regions);
        regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currentRegionSpinner.setAdapter(regionAdapter);
        currentRegionSpinner.setOnItemSelectedListener(this);

        channelAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_multiple_choice, channels);
        channelsList.setAdapter(channelAdapter);

        deviceConnected();
    }

    /**
     * Reloads the reader's regions, selects its current one and asks for that region's channels.
     */
    public void deviceConnected() {
        regions.clear();
        regions.addAll(Application.SUPPORTED_REGIONS);
        regionAdapter.notifyDataSetChanged();
        int position = regionAdapter.getPosition(Application.REGION);
        if (position >= 0)
            currentRegionSpinner.setSelection(position);

        detailsRegion = null;
        if (currentRegionSpinner.getSelectedItem() != null)
            requestRegionDetails(currentRegionSpinner.getSelectedItem().toString());
    }

    /**
     * Shows the channels the reader reported for the region, checking the enabled ones. Must run on
     * the UI thread.
     */
    public void setSelectedChannels() {
        channels.clear();
        channels.addAll(Application.SUPPORTED_CHANNELS);
        channelAdapter.notifyDataSetChanged();

        List<String> enabledChannels = Application.ENABLED_CHANNELS == null ? new ArrayList<>()
                : Arrays.asList(Application.ENABLED_CHANNELS.trim().split(" "));
        for (int i = 0; i < channels.size(); i++)
            channelsList.setItemChecked(i, enabledChannels.contains(channels.get(i)));
        reportedChannels = getCheckedChannels();

        hoppingCheckBox.setEnabled(Application.HOPPING_CONFIGURABLE);
        hoppingCheckBox.setChecked(Application.HOPPING_CONFIGURABLE);
    }

    private void requestRegionDetails(String region) {
        if (region.equals(detailsRegion))
            return;
        detailsRegion = region;
        // The previous region's channels go first, until the reader's reply fills the list.
        Application.SUPPORTED_CHANNELS.clear();
        setSelectedChannels();
        ((SettingsDetailActivity) activity).getRegionDetails(region);
    }

    /**
     * Checked channels in list order, separated by spaces.
     */
    private String getCheckedChannels() {
        StringBuilder checked = new StringBuilder();
        for (int i = 0; i < channels.size(); i++) {
            if (channelsList.isItemChecked(i)) {
                if (checked.length() > 0)
                    checked.append(" ");
                checked.append(channels.get(i));
            }
        }
        return checked.toString();
    }

    private boolean isSettingsChanged() {
        return !currentRegionSpinner.getSelectedItem().toString().equals(Application.REGION)
                || hoppingCheckBox.isChecked() != Application.HOPPING_CONFIGURABLE
                || !getCheckedChannels().equals(reportedChannels);
    }

    /**
     * Sending the settings takes the place of normal back navigation; unchanged settings go
     * straight back.
     */
    @Override
    public void onBackPressed() {
        SettingsDetailActivity settingsActivity = (SettingsDetailActivity) activity;
        if (currentRegionSpinner.getSelectedItem() != null && isSettingsChanged())
            settingsActivity.sendRegulatoryCommand(hoppingCheckBox.isChecked(), getCheckedChannels());
        else
            settingsActivity.callBackPressed();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        requestRegionDetails(regions.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
