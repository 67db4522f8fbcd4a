/*
 * Builds a search form whose choices are packed into an Intent for EnrollSelectionActivity.
 * onCreate fills each spinner from AssetManager and puts a placeholder entry, named with the
 * placeholder_select string, at the top of each list. In standalone mode only the type and
 * location spinners and the description field are loaded, and the other fields are hidden. A
 * search starts from the button, or from a scanned barcode that is first written into the code
 * field. currentBarcode is reset on each resume and blocks a repeat search for the same barcode
 * while the screen stays in front.
 */
package com.fendatro.android.assetcontrol.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.entities.AssetState;
import com.fendatro.android.assetcontrol.entities.AssetType;
import com.fendatro.android.assetcontrol.entities.Category;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.entities.Responsible;
import com.fendatro.android.assetcontrol.helpers.SpinnerHelper;
import com.fendatro.android.assetcontrol.interfaces.BarcodeListener;
import com.fendatro.android.assetcontrol.managers.AssetManager;

import java.util.List;

public class EnrollFilterActivity extends BaseReceiverActivity implements BarcodeListener {
	private Spinner typeSpinner;
	private Spinner categorySpinner;
	private Spinner stateSpinner;
	private Spinner responsibleSpinner;
	private Spinner locationSpinner;
	private EditText codeEditText;
	private EditText descriptionEditText;
	private Button searchButton;
	private AssetManager assetManager;
	private String currentBarcode;
	private TextView categoryLabel;
	private TextView codeLabel;
	private TextView responsibleLabel;
	private TextView stateLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enroll_filter);
		assetManager = new AssetManager(this);
		Application.DEVICE_HANDLER.useBarcode();

		codeEditText = findViewById(R.id.asset_consult_search_code);
		descriptionEditText = findViewById(R.id.asset_consult_search_description);
		typeSpinner = findViewById(R.id.asset_consult_search_type);
		categorySpinner = findViewById(R.id.asset_consult_search_category);
		stateSpinner = findViewById(R.id.asset_consult_search_state);
		locationSpinner = findViewById(R.id.asset_consult_search_location);
		responsibleSpinner = findViewById(R.id.asset_consult_search_responsible);
		responsibleLabel = findViewById(R.id.asset_consult_search_responsible_label);
		stateLabel = findViewById(R.id.asset_consult_search_state_label);
		categoryLabel = findViewById(R.id.asset_consult_search_category_label);
		codeLabel = findViewById(R.id.asset_consult_search_code_label);

		// In standalone mode the category, state and responsible spinners are hidden and never get
		// an adapter, which is why performSearch reads them only outside this mode.
		if (Application.IS_STANDALONE) {
			loadAssetTypes();
			loadLocations();
			responsibleLabel.setVisibility(View.GONE);
			responsibleSpinner.setVisibility(View.GONE);
			stateLabel.setVisibility(View.GONE);
			stateSpinner.setVisibility(View.GONE);
			categoryLabel.setVisibility(View.GONE);
			categorySpinner.setVisibility(View.GONE);
			codeLabel.setVisibility(View.GONE);
			codeEditText.setVisibility(View.GONE);
		} else {
			loadAssetTypes();
			loadCategories();
			loadAssetStates();
			loadLocations();
			loadResponsibles();
		}

		searchButton = findViewById(R.id.enroll_search_button);
		searchButton.setOnClickListener(view -> performSearch());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the last barcode here lets the same code, scanned again after returning from
		// the results screen, start a new search. It also makes sure currentBarcode is non-null
		// before canChangeActivity compares against it.
		currentBarcode = "";
	}

	/**
	 * The placeholder is inserted at index 0, so it is the default selection, and performSearch
	 * forwards its id as the type filter like any other entry. add(0, …) changes the list returned
	 * by getAssetTypes, so that list must be modifiable; the same holds for the other load
	 * methods.
	 */
	private void loadAssetTypes() {
		AssetType assetType = new AssetType();
		assetType.setName(getResources().getString(R.string.placeholder_select));
		List<AssetType> assetTypeList = assetManager.getAssetTypes();
		assetTypeList.add(0, assetType);
		ArrayAdapter<AssetType> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
				assetTypeList);
		typeSpinner.setAdapter(adapter);
	}

	private void loadCategories() {
		Category category = new Category();
		category.setName(getResources().getString(R.string.placeholder_select));
		List<Category> categoryList = assetManager.getChildlessCategories();
		categoryList.add(0, category);
		ArrayAdapter<Category> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
				categoryList);
		categorySpinner.setAdapter(adapter);
	}

	private void loadAssetStates() {
		AssetState assetState = new AssetState();
		assetState.setName(getResources().getString(R.string.placeholder_select));
		List<AssetState> assetStateList = assetManager.getAssetStates();
		assetStateList.add(0, assetState);
		ArrayAdapter<AssetState> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
				assetStateList);
		stateSpinner.setAdapter(adapter);
	}

	private void loadLocations() {
		Location location = new Location();
		location.setFullname(getResources().getString(R.string.placeholder_select));
		List<Location> locationList = assetManager.getAssetLocations();
		locationList.add(0, location);
		// Locations use SpinnerHelper's hierarchy adapter instead of a plain ArrayAdapter, and
		// their placeholder sets fullname rather than name.
		ArrayAdapter<Location> adapter = SpinnerHelper.getHierarchyArrayAdapter(this, locationList);
		locationSpinner.setAdapter(adapter);
	}

	private void loadResponsibles() {
		Responsible responsible = new Responsible();
		responsible.setName(getResources().getString(R.string.placeholder_select));
		List<Responsible> responsibleList = assetManager.getAssetResponsibles();
		responsibleList.add(0, responsible);
		ArrayAdapter<Responsible> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
				responsibleList);
		responsibleSpinner.setAdapter(adapter);
	}

	/**
	 * Each spinner's selected item is cast to its entity type and its id is sent under keys that
	 * EnrollSelectionActivity.initializeFilter reads back. For example, in standalone mode with a
	 * type chosen and location left on the placeholder, idAssetType is that type's id, idLocation
	 * is the placeholder's id, and idCategory, idAssetState and idResponsible stay 0.
	 */
	public void performSearch() {
		String code = codeEditText.getText().toString();
		String description = descriptionEditText.getText().toString();
		long typeId = ((AssetType) typeSpinner.getSelectedItem()).getId();
		long locationId = ((Location) locationSpinner.getSelectedItem()).getId();
		long responsibleId = 0;
		long stateId = 0;
		long categoryId = 0;

		if (!Application.IS_STANDALONE) {
			categoryId = ((Category) categorySpinner.getSelectedItem()).getId();
			stateId = ((AssetState) stateSpinner.getSelectedItem()).getId();
			responsibleId = ((Responsible) responsibleSpinner.getSelectedItem()).getId();
		}

		Intent intent = new Intent(getApplicationContext(), EnrollSelectionActivity.class);
		intent.putExtra("code", code);
		intent.putExtra("description", description);
		intent.putExtra("idAssetType", typeId);
		intent.putExtra("idCategory", categoryId);
		intent.putExtra("idAssetState", stateId);
		intent.putExtra("idLocation", locationId);
		intent.putExtra("idResponsible", responsibleId);
		startActivity(intent);
	}

	@Override
	public void onBarcodeListened(final String barcode, int type) {
		// Scans are ignored while the activity is destroyed or not visible. canChangeActivity is
		// checked last, so a scan that arrives while the screen is hidden does not update
		// currentBarcode. Setting the text and starting the next activity are posted through
		// runOnUiThread, so the thread the callback arrives on does not matter.
		if (!isActivityDestroyed && isActivityVisible && canChangeActivity(barcode)) {
			runOnUiThread(() -> {
				codeEditText.setText(barcode);
				performSearch();
			});
		}
	}

	/**
	 * Returns false only when the barcode equals the last accepted one, and otherwise records it
	 * as the new last one. Only one value is remembered, so scanning "A", "A" searches once, while
	 * "A", "B", "A" searches three times.
	 */
	private boolean canChangeActivity(String barcode) {
		if (currentBarcode.equals(barcode)) {
			return false;
		}

		currentBarcode = barcode;
		return true;
	}
}
