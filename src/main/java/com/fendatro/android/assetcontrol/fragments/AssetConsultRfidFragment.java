/*
 * Shows RFID consult results in one of three states: a start prompt, a release-trigger message
 * while reading, or the list of assets found. AssetConsultActivity drives it through onRfidStart,
 * onRfidReading and onRfidStop, and the on-screen button hands control back through
 * triggerRfidButton. Tapping an asset opens AssetDetailActivity, and a flag keeps the results on
 * screen when the user comes back.
 */
package com.fendatro.android.assetcontrol.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.activities.AssetConsultActivity;
import com.fendatro.android.assetcontrol.activities.AssetDetailActivity;
import com.fendatro.android.assetcontrol.adapters.AssetConsultAdapter;
import com.fendatro.android.assetcontrol.listitems.AssetItem;

import java.util.ArrayList;

public class AssetConsultRfidFragment extends Fragment {
    private View view;

    private AssetConsultAdapter adapter;
    private ListView tagsListView;

    private Button triggerButton;

    private TextView triggerInfo;
    private TextView releaseTriggerInfo;

    /**
     * Set by an item tap, so the next onResume, caused by returning from the detail screen, keeps
     * the list. Any other resume resets the screen to the prompt.
     */
    private Boolean itemDetailSelected = false;

    @Override
    public void onResume() {
        super.onResume();

        if(this.itemDetailSelected) {
            this.itemDetailSelected = false;
        } else {
            showTextTriggerInfo();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_asset_consult_rfid, container, false);


        adapter = new AssetConsultAdapter();
        tagsListView = view.findViewById(R.id.asset_consult_list_rfid);
        tagsListView.setAdapter(this.adapter);
        // Passes the adapter's row id as the "id" extra for the detail screen.
        tagsListView.setOnItemClickListener((parent, row, position, id) -> {
            this.itemDetailSelected = true;

            Intent intent = new Intent(this.getContext(), AssetDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        });

        this.triggerButton = view.findViewById(R.id.asset_consult_rfid_button);
        this.triggerButton.setOnClickListener(v -> {
            AssetConsultActivity activity = (AssetConsultActivity) getActivity();

            activity.triggerRfidButton();
        });

        this.triggerInfo = view.findViewById(R.id.asset_consult_trigger_info);
        this.releaseTriggerInfo = view.findViewById(R.id.asset_consult_release_trigger_info);

        return view;
    }

    private void showTextTriggerInfo() {
        this.releaseTriggerInfo.setVisibility(View.GONE);
        this.triggerInfo.setVisibility(View.VISIBLE);
        tagsListView.setVisibility(View.GONE);
    }

    /**
     * A null result means a read is in progress, so the list is emptied and the release text is
     * shown. An empty result brings back the prompt, and a result of three assets shows only the
     * list.
     */
    private void showItemsForList(ArrayList<AssetItem> result) {
        ArrayList<AssetItem> list = result == null ? new ArrayList<>() : result;

        adapter.setList(list);

        releaseTriggerInfo.setVisibility(result == null ? View.VISIBLE : View.GONE);
        triggerInfo.setVisibility(result != null && result.size() == 0 ? View.VISIBLE : View.GONE);

        tagsListView.setVisibility(result != null && result.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Starting and reading differ only in the button label and in which release message is shown.
     */
    public void onRfidStart() {
        showItemsForList(null);
        triggerButton.setText(getText(R.string.trigger_button_stop));
        releaseTriggerInfo.setText(getText(R.string.asset_consult_release_trigger_rfid_button));

    }

    /**
     * When the read stops, the button returns to its start label and the collected assets decide
     * which state is shown.
     */
    public void onRfidStop(ArrayList<AssetItem> result) {
        triggerButton.setText(getText(R.string.trigger_button_start));
        showItemsForList(result);
    }

    public void onRfidReading() {
        showItemsForList(null);

        triggerButton.setText(getText(R.string.trigger_button_reading));
        releaseTriggerInfo.setText(getText(R.string.asset_consult_release_trigger_rfid));

    }
}
