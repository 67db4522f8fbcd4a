/*
 * Shows the inventory settings screen and binds two switches to flags kept in
 * GeneralConfiguration: whether a signature is required and whether asset metas are exported.
 * onCreateView inflates the layout. onActivityCreated then sets the action bar title, loads each
 * switch's stored value and attaches a listener that writes every toggle straight back, so the
 * screen has no separate save step.
 */
package com.fendatro.android.assetcontrol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.devices.GeneralConfiguration;

public class InventorySettingsFragment extends Fragment {

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inventory_settings, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null)
                actionBar.setTitle(R.string.title_inventory);
        }

        // Views are looked up through the host activity rather than the fragment's own view, which
        // works only because by onActivityCreated the inflated layout is attached to the
        // activity's view hierarchy.
        FragmentActivity fragmentActivity = getActivity();
        if(fragmentActivity != null)
        {
            Switch requireSignatureSwitch = fragmentActivity.findViewById(R.id.switchRequireSignature);
            // The stored value is applied before the listener is attached, so loading it does not
            // cause a write back to the configuration.
            requireSignatureSwitch.setChecked(GeneralConfiguration.getInventoryRequireSignature(fragmentActivity));
            requireSignatureSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> GeneralConfiguration.setInventoryRequireSignature(fragmentActivity, isChecked));

            Switch exportAssetMetasSwitch = fragmentActivity.findViewById(R.id.switchExportAssetMetas);
            exportAssetMetasSwitch.setChecked(GeneralConfiguration.getExportAssetMetas(fragmentActivity));
            exportAssetMetasSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> GeneralConfiguration.setExportAssetMetas(fragmentActivity, isChecked));
        }
    }
}
