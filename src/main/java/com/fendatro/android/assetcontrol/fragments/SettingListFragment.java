/*
 * Shows the settings menu and hides each entry that the model in Application.DEVICE_HANDLER does
 * not list for it. The inventory entry is hidden unless the app runs standalone. All lookups go
 * through the activity's view tree, so they run once the activity has been created.
 */
package com.fendatro.android.assetcontrol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.devices.Device;

public class SettingListFragment extends Fragment {

    LinearLayout localUrlLayout;
    LinearLayout batteryLayout;
    LinearLayout readerListLayout;
    LinearLayout antennaConfigLayout;
    LinearLayout regionLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires an AppCompatActivity host; a missing action bar only skips the title.
        ActionBar actionBar = ((AppCompatActivity) this.getActivity()).getSupportActionBar();
        if(actionBar != null)
            actionBar.setTitle(R.string.title_activity_settings_detail);

        this.enableMenus();
    }

    private void enableMenus() {

        // Example: with TC20 selected, readers list is shown while antenna and battery stay
        // hidden; with UNKNOWN none of these entries is shown.
        this.enableMenu(R.id.button_readers_list, Device.MODEL.ALRH450, Device.MODEL.RFD2000, Device.MODEL.MC333R, Device.MODEL.RFD8500, Device.MODEL.TC20, Device.MODEL.RFD40, Device.MODEL.MC3300XR, Device.MODEL.EMULATOR);
        this.enableMenu(R.id.button_antenna_settings, Device.MODEL.ALRH450, Device.MODEL.RFD2000, Device.MODEL.MC333R, Device.MODEL.RFD8500, Device.MODEL.RFD40, Device.MODEL.MC3300XR);
        // No models are passed, so the loop never runs and this entry always stays hidden.
        this.enableMenu(R.id.button_regulatory_settings);
        this.enableMenu(R.id.button_battery, Device.MODEL.RFD2000, Device.MODEL.MC333R, Device.MODEL.RFD8500, Device.MODEL.RFD40, Device.MODEL.MC3300XR);

        if(!Application.IS_STANDALONE) getActivity().findViewById(R.id.button_inventory).setVisibility(View.GONE);
    }

    /**
     * Hides the view first, then shows it if any listed model equals the current one. A repeated
     * model changes nothing, and an empty list leaves it hidden.
     */
    private void enableMenu(int viewId, Device.MODEL... models) {
        View menuItem = getActivity().findViewById(viewId);
        menuItem.setVisibility(View.GONE);

        for (Device.MODEL model : models)
            if (model == Application.DEVICE_HANDLER.getModel())
                menuItem.setVisibility(View.VISIBLE);
    }
}
