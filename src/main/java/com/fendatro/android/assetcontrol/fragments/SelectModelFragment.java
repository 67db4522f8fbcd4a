/*
 * Shows one button per reader model and, when one is tapped, stores that model in the shared
 * Application.DEVICE_HANDLER, initializes the handler, makes the hosting activity its listener and
 * asks the activity to open the readers list. The hosting activity must be a
 * SettingsDetailActivity, because both the model choice and the back press are handed to it
 * through a cast. Listeners are attached once the activity exists, since the buttons are looked up
 * through the activity's view tree.
 */
package com.fendatro.android.assetcontrol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.activities.SettingsDetailActivity;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.devices.Device;

public class SelectModelFragment extends BackPressedFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_model, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getActivity() returns null while the fragment is detached, so no buttons are wired in
        // that case.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if(activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();

            if(actionBar != null)
                actionBar.setTitle(R.string.title_select_model);

            // Each button ID must be in the layout: findViewById would return null and
            // setOnClickListener would throw a NullPointerException.
            this.setListener(activity, R.id.button_device_unknown, Device.MODEL.UNKNOWN);
            this.setListener(activity, R.id.button_device_rfd8500, Device.MODEL.RFD8500);
            this.setListener(activity, R.id.button_device_rfd2000, Device.MODEL.RFD2000);
            this.setListener(activity, R.id.button_device_mc333r, Device.MODEL.MC333R);
            this.setListener(activity, R.id.button_device_rfd40, Device.MODEL.RFD40);
            this.setListener(activity, R.id.button_device_mc3300xr, Device.MODEL.MC3300XR);
            this.setListener(activity, R.id.button_device_alrh450, Device.MODEL.ALRH450);
            this.setListener(activity, R.id.button_device_tc20, Device.MODEL.TC20);
            this.setListener(activity, R.id.button_device_emulator, Device.MODEL.EMULATOR);

            // The emulator button still gets a listener above, but it is hidden here, so users
            // cannot tap it.
            getActivity().findViewById(R.id.button_device_emulator).setVisibility(View.GONE);
        }
    }

    private void setListener(AppCompatActivity activity, int buttonId, final Device.MODEL model){
        activity.findViewById(buttonId).setOnClickListener(view -> setModel(model));
    }

    /**
     * The model is stored on the shared handler before initialize and setListener are called on
     * it; navigation comes last, after the handler is set up.
     */
    private void setModel(Device.MODEL model){
        Application.DEVICE_HANDLER.setModel(model);
        Application.DEVICE_HANDLER.initialize();
        Application.DEVICE_HANDLER.setListener(this.getActivity());

        // Any host other than SettingsDetailActivity makes this cast throw a ClassCastException.
        if(this.getActivity() != null)
            ((SettingsDetailActivity)this.getActivity()).goToReadersList();
    }

    @Override
    public void onBackPressed() {
        if(this.getActivity() != null)
            ((SettingsDetailActivity)this.getActivity()).callBackPressed();
    }
}
