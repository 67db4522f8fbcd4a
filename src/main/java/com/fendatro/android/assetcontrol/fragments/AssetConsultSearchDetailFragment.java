/*
 * Runs an asset search with filter values passed in as fragment arguments, and lists the matches.
 * onActivityCreated binds the views and reads the arguments through initializeFilter. It then
 * shows a please-wait dialog and starts GetAssetConsultSearchAsyncTask. The task's background step
 * fills the shared list field through AssetManager. Its UI step dismisses the dialog, switches
 * between an empty-result message and the list, and hands the list to the adapter. An arguments
 * bundle must be set before the fragment is shown, since initializeFilter reads from it without a
 * null check.
 */
package com.fendatro.android.assetcontrol.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.fendatro.android.assetcontrol.activities.AssetDetailActivity;
import com.fendatro.android.assetcontrol.adapters.AssetConsultAdapter;
import com.fendatro.android.assetcontrol.helpers.DialogsHelper;
import com.fendatro.android.assetcontrol.listitems.AssetItem;
import com.fendatro.android.assetcontrol.managers.AssetManager;

import java.util.ArrayList;

public class AssetConsultSearchDetailFragment extends Fragment {

	private View view;
	/**
	 * Written on the background thread and read in onPostExecute; a null or empty list means no
	 * matches are shown.
	 */
	private ArrayList<AssetItem> list;
	private AssetConsultAdapter adapter;
	private AssetManager assetManager;
	private ProgressDialog progressDialog;
	private TextView searchResultTextView;
	private ListView assetListView;
	private Button backButton;
	private String rfidBarcode, code, description;
	private long idAssetType, idCategory, idAssetState, idLocation, idResponsible;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_asset_consult_search_detail, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new AssetConsultAdapter();
		assetManager = new AssetManager(getActivity());
		// set components
		searchResultTextView = view.findViewById(R.id.asset_consult_search_detail_result_message);
		assetListView = view.findViewById(R.id.asset_consult_search_detail_list_rfid);
		backButton = view.findViewById(R.id.asset_consult_search_detail_back_button);
		// The row id reported by AssetConsultAdapter is passed on as the "id" extra, which
		// AssetDetailActivity uses to load the asset.
		assetListView.setOnItemClickListener((parent, vw, position, id) -> {
			Intent intent = new Intent(getContext(), AssetDetailActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		});
		backButton.setOnClickListener(view -> {
			// Pops the back stack of the manager holding this fragment, which brings back the
			// entry it replaced in the same container.
			getFragmentManager().popBackStack();
		});
		// Must run before the task starts, because doInBackground passes these filter fields to
		// the search.
		initializeFilter();
		// show the please-wait dialog while searching
		progressDialog = DialogsHelper.getPleaseWaitDialog(getActivity());
		progressDialog.show();
		// The adapter is attached while still empty; results arrive later through setList in
		// onPostExecute.
		assetListView.setAdapter(adapter);
		new GetAssetConsultSearchAsyncTask().execute();
	}

	/**
	 * Method to initialize all fields that the user selected in the filter
	 */
	private void initializeFilter() {
		// Keys match those written by AssetConsultSearchFragment.onSearchClicked. A missing string
		// key yields null, and a missing long key yields 0.
		Bundle bundle = getArguments();
		rfidBarcode = bundle.getString("rfidBarcode");
		code = bundle.getString("code");
		description = bundle.getString("description");
		idAssetType = bundle.getLong("idAssetType");
		idCategory = bundle.getLong("idCategory");
		idAssetState = bundle.getLong("idAssetState");
		idLocation = bundle.getLong("idLocation");
		idResponsible = bundle.getLong("idResponsible");
	}

	private class GetAssetConsultSearchAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread, so it only assigns the field and touches no view.
			list = assetManager.consultByFilters(rfidBarcode, code, description, idAssetType, idCategory, idAssetState, idLocation, idResponsible);
			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {
			super.onPostExecute(nothing);
			progressDialog.dismiss();
			// For example, a null or zero-size result shows the message and hides the list, while
			// three matches hide the message and show the list.
			if(list == null || list.size() == 0) {
				searchResultTextView.setVisibility(View.VISIBLE);
				assetListView.setVisibility(View.GONE);
			} else {
				searchResultTextView.setVisibility(View.GONE);
				assetListView.setVisibility(View.VISIBLE);
			}
			// Called in both branches, so the adapter always holds the latest result, even an
			// empty one.
			adapter.setList(list);
		}
	}
}
