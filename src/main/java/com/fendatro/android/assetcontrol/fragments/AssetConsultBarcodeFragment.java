/*
 * Shows the barcode consult screen as either a text line (the trigger prompt or a not-found
 * message) or an embedded AssetDetailFragment. Each public method makes one of the two visible and
 * hides the other. onActivityCreated must run before the other methods, because it sets the fields
 * they use and hides the detail child at the start.
 */
package com.fendatro.android.assetcontrol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.entities.AssetMeta;
import com.fendatro.android.assetcontrol.listitems.AssetItem;

import java.util.List;

public class AssetConsultBarcodeFragment extends Fragment {

    private View view;
    private TextView triggerInfoTextView;
    private AssetDetailFragment fragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_asset_consult_barcode, container, false);
        return this.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.triggerInfoTextView = this.view.findViewById(R.id.asset_consult_barcode_trigger_info);

        // The detail view is a child fragment declared in this layout, and it stays hidden until a
        // barcode matches.
        this.fragment = (AssetDetailFragment) getChildFragmentManager().findFragmentById(R.id.fragment_asset_detail);
        this.fragment.getView().setVisibility(View.GONE);

    }

    public void showTriggerInfo() {
        // Posted to the UI thread, so this method can be called from a reader callback thread.
        // onBarcodeRead and onInvalidBarcodeRead touch views directly and must be called on the UI
        // thread.
        getActivity().runOnUiThread(() -> {
            this.triggerInfoTextView.setText(getText(R.string.asset_consult_trigger_barcode_info));
            this.triggerInfoTextView.setVisibility(View.VISIBLE);

            this.fragment.getView().setVisibility(View.GONE);
        });
    }

    public void onBarcodeRead(AssetItem asset, List<AssetMeta> meta) {
        // Asset fields and metadata are loaded into the child fragment before it is made visible.
        this.fragment.loadAssetData(asset);
        this.fragment.loadAssetMetaData(meta);

        this.triggerInfoTextView.setVisibility(View.GONE);
        this.fragment.getView().setVisibility(View.VISIBLE);
    }

    public void onInvalidBarcodeRead(String barcode) {
        String notFoundText = getText(R.string.not_search_found_for_barcode_message).toString();
        // The resource string holds a format placeholder that receives the scanned barcode text.
        this.triggerInfoTextView.setText(String.format(notFoundText, barcode));
        this.triggerInfoTextView.setVisibility(View.VISIBLE);

        this.fragment.getView().setVisibility(View.GONE);
    }
}
