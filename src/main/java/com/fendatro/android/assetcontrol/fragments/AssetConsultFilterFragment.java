/*
 * Builds the asset search form. Each spinner is filled from AssetManager with a localized "select"
 * placeholder at position 0, and fields are hidden depending on standalone mode and on what the
 * license allows. The search button calls performSearch, which reads the text fields and the ids
 * of the selected entities and passes them to the parent AssetConsultSearchFragment through
 * onSearchClicked. The fragment works only as a child of that fragment, and onActivityCreated must
 * run before any search because it creates the manager and finds the views.
 */
package com.fendatro.android.assetcontrol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.entities.AssetState;
import com.fendatro.android.assetcontrol.entities.AssetType;
import com.fendatro.android.assetcontrol.entities.Category;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.entities.Responsible;
import com.fendatro.android.assetcontrol.helpers.SpinnerHelper;
import com.fendatro.android.assetcontrol.managers.AssetManager;
import com.fendatro.android.assetcontrol.managers.LicenseManager;

import java.util.List;

public class AssetConsultFilterFragment extends Fragment {
    private View view;

    private AssetManager assetManager;

    private EditText rfidBarcodeEditText;
    private EditText codeEditText;
    private EditText descriptionEditText;
    private Spinner typeSpinner;
    private Spinner categorySpinner;
    private Spinner stateSpinner;
    private Spinner locationSpinner;
    private Spinner responsibleSpinner;
    TextView codeLabel;
    TextView categoryLabel;
    TextView stateLabel;
    TextView responsibleLabel;

    private Button searchButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_asset_consult_filter, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before any load method, since every one of them reads from it.
        assetManager = new AssetManager(getActivity());

        rfidBarcodeEditText = view.findViewById(R.id.asset_consult_search_rfid_barcode);
        codeEditText = view.findViewById(R.id.asset_consult_search_code);
        descriptionEditText = view.findViewById(R.id.asset_consult_search_description);
        typeSpinner = view.findViewById(R.id.asset_consult_search_type);
        categorySpinner = view.findViewById(R.id.asset_consult_search_category);
        stateSpinner = view.findViewById(R.id.asset_consult_search_state);
        locationSpinner = view.findViewById(R.id.asset_consult_search_location);
        responsibleSpinner = view.findViewById(R.id.asset_consult_search_responsible);

        codeLabel = view.findViewById(R.id.asset_consult_search_code_label);
        categoryLabel = view.findViewById(R.id.asset_consult_search_category_label);
        stateLabel = view.findViewById(R.id.asset_consult_search_state_label);
        responsibleLabel = view.findViewById(R.id.asset_consult_search_responsible_label);

        searchButton = view.findViewById(R.id.asset_consult_search_button);
        searchButton.setOnClickListener(v -> performSearch());

        // Type and location lists are always loaded, so their spinners hold at least the
        // placeholder and performSearch can cast their selection without a null check.
        loadAssetTypes();
        loadLocations();

        setViewsVisibility();
    }

    private void setViewsVisibility() {
        // Standalone mode hides code, category, state and responsible, and never loads states.
        // performSearch skips those fields in that mode, so their empty spinners are never read.
        if (Application.IS_STANDALONE) {
            setVisibilityGone(codeLabel, codeEditText);
            setVisibilityGone(categoryLabel, categorySpinner);
            setVisibilityGone(stateLabel, stateSpinner);
            setVisibilityGone(responsibleLabel, responsibleSpinner);
        } else {
            loadAssetStates();
        }

        // The license checks come after the mode check, so a licensed category or responsible list
        // is still loaded in standalone mode even though its views are already hidden.
        LicenseManager licenseManager = new LicenseManager(getActivity());

        if (!licenseManager.hasCategory()) {
            setVisibilityGone(categoryLabel, categorySpinner);
        } else {
            loadCategories();
        }

        if(!licenseManager.hasResponsible()) {
            setVisibilityGone(responsibleLabel, responsibleSpinner);
        } else {
            loadResponsibles();
        }
    }

    private void setVisibilityGone(View element, View element2) {
        element.setVisibility(View.GONE);
        element2.setVisibility(View.GONE);
    }

    private void loadAssetTypes() {
        // The placeholder has only a name, and leaving it selected sends its id as the filter
        // value. The manager's list is changed in place, so it must allow insertion at index 0;
        // the other loaders follow the same pattern.
        AssetType placeholder = new AssetType();
        placeholder.setName(getResources().getString(R.string.placeholder_select));
        List<AssetType> typeList = assetManager.getAssetTypes();
        typeList.add(0, placeholder);
        ArrayAdapter<AssetType> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, typeList);
        typeSpinner.setAdapter(spinnerArrayAdapter);
    }

    private void loadCategories() {
        Category placeholder = new Category();
        placeholder.setName(getResources().getString(R.string.placeholder_select));
        List<Category> categoryList = assetManager.getChildlessCategories();
        categoryList.add(0, placeholder);
        ArrayAdapter<Category> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, categoryList);
        categorySpinner.setAdapter(spinnerArrayAdapter);
    }

    private void loadAssetStates() {
        AssetState placeholder = new AssetState();
        placeholder.setName(getResources().getString(R.string.placeholder_select));
        List<AssetState> stateList = assetManager.getAssetStates();
        stateList.add(0, placeholder);
        ArrayAdapter<AssetState> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, stateList);
        stateSpinner.setAdapter(spinnerArrayAdapter);
    }

    private void loadLocations() {
        // Locations set the full name rather than the name, and take their adapter from
        // SpinnerHelper instead of a plain ArrayAdapter.
        Location placeholder = new Location();
        placeholder.setFullname(getResources().getString(R.string.placeholder_select));
        List<Location> locationList = assetManager.getAssetLocations();
        locationList.add(0, placeholder);
        ArrayAdapter<Location> spinnerArrayAdapter = SpinnerHelper.getHierarchyArrayAdapter(getActivity(), locationList);
        locationSpinner.setAdapter(spinnerArrayAdapter);
    }

    private void loadResponsibles() {
        Responsible placeholder = new Responsible();
        placeholder.setName(getResources().getString(R.string.placeholder_select));
        List<Responsible> responsibleList = assetManager.getAssetResponsibles();
        responsibleList.add(0, placeholder);
        ArrayAdapter<Responsible> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, responsibleList);
        responsibleSpinner.setAdapter(spinnerArrayAdapter);
    }

    public void performSearch() {
        String rfidBarcode = rfidBarcodeEditText.getText().toString();
        // The description field may be absent from the layout, which gives an empty string.
        String description = descriptionEditText != null ? descriptionEditText.getText().toString() : "";
        long assetType = ((AssetType) typeSpinner.getSelectedItem()).getId();
        long location = ((Location) locationSpinner.getSelectedItem()).getId();

        String code = "";
        // These are the defaults sent for unused fields: an empty code and zero ids. For example,
        // outside standalone mode without the category license, the category spinner has no
        // adapter, its selection is null and category stays 0.
        long category = 0, state = 0, responsible = 0;

        if(!Application.IS_STANDALONE) {
            if (codeEditText != null) {
                code = codeEditText.getText().toString();
            }

            if (categorySpinner.getSelectedItem() != null) {
                category = ((Category) categorySpinner.getSelectedItem()).getId();
            }

            if (stateSpinner.getSelectedItem() != null) {
                state = ((AssetState) stateSpinner.getSelectedItem()).getId();
            }

            if (responsibleSpinner.getSelectedItem() != null) {
                responsible = ((Responsible) responsibleSpinner.getSelectedItem()).getId();
            }
        }

        ((AssetConsultSearchFragment)getParentFragment()).onSearchClicked(rfidBarcode, code, description, assetType, category, state, location, responsible);
    }
}
