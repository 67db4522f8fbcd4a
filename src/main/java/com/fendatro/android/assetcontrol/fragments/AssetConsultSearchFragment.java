/*
 * Hosts the asset-consult flow in one child container: it starts with a filter fragment and swaps
 * in the results fragment when a search is submitted. showSearch pops an RFID or barcode scanner
 * fragment if one is on top, so the filter returns whenever the host is created or resumed.
 * onSearchClicked packs the filter values under the argument keys that
 * AssetConsultSearchDetailFragment reads.
 */
package com.fendatro.android.assetcontrol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fendatro.android.assetcontrol.R;

public class AssetConsultSearchFragment extends Fragment {

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_asset_consult_search, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		AssetConsultFilterFragment fragment = new AssetConsultFilterFragment();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.asset_consult_inside_search_fragment, fragment);
		// The first filter is put on the back stack under no name, like any later entry.
		ft.addToBackStack(null);
		ft.commit();
		showSearch();
	}

	@Override
	public void onResume() {
		super.onResume();
		showSearch();
	}

	public void showSearch() {
		// Only a scanner fragment in the container causes a pop; a filter or results fragment is
		// left in place.
		Fragment fg = getChildFragmentManager().findFragmentById(R.id.asset_consult_inside_search_fragment);
		if (fg instanceof AssetConsultRfidFragment || fg instanceof AssetConsultBarcodeFragment)
			getChildFragmentManager().popBackStack();
	}

	/**
	 * Replaces the container's content with a results fragment. The back-stack entry lets that
	 * fragment's back button, through popBackStack, restore the previous content.
	 */
	public void onSearchClicked(String rfidBarcode, String code, String description, long idAssetType, long idCategory, long idAssetState, long idLocation, long idResponsible) {
		AssetConsultSearchDetailFragment fragment = new AssetConsultSearchDetailFragment();

		Bundle args = new Bundle();
		args.putString("code", code);
		args.putString("description", description);
		args.putString("rfidBarcode", rfidBarcode);
		args.putLong("idAssetType", idAssetType);
		args.putLong("idCategory", idCategory);
		args.putLong("idAssetState", idAssetState);
		args.putLong("idLocation", idLocation);
		args.putLong("idResponsible", idResponsible);

		fragment.setArguments(args);

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.asset_consult_inside_search_fragment, fragment);
		// Named entry, so this results transaction can be told apart on the child back stack.
		ft.addToBackStack("asset_consult_inside_search_fragment");
		ft.commit();
	}
}
