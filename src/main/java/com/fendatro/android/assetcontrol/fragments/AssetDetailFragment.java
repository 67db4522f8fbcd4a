/*
 * Shows one asset's fields, an editable condition and remark when used in inventory, and a
 * variable list of key/value meta entries. onActivityCreated binds the views, records how many
 * children the layout holds before any meta rows, wires the save button, and hides fields by
 * standalone mode and license. Callers then use loadAssetData, optionally showDetailForInventary,
 * and loadAssetMetaData. loadAssetData must run before showDetailForInventary and before save is
 * pressed, because both read assetItem. Save hands the chosen condition and remark to
 * AssetDetailActivity and then closes it.
 */
package com.fendatro.android.assetcontrol.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.activities.AssetDetailActivity;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.entities.AssetMeta;
import com.fendatro.android.assetcontrol.entities.Condition;
import com.fendatro.android.assetcontrol.listitems.AssetItem;
import com.fendatro.android.assetcontrol.managers.LicenseManager;

import java.util.List;

public class AssetDetailFragment extends Fragment {

	private View view;
	private TextView codeTextView;
	private TextView epc1TextView;
	private TextView epc2TextView;
	private TextView descriptionTextView;
	private TextView typeTextView;
	private TextView stateTextView;
	private TextView responsibleTextView;
	private TextView locationTextView;
	private TextView categoryTextView;
	private TextView conditionTextView;
	private TextView costCenterTextView;
	private TextView remarksTextView;
	private Spinner conditionSpinner;
	private EditText remarkEditText;
	private Button saveButton;
	private LinearLayout layout;
	private AssetItem assetItem;
	/**
	 * Number of children the inflated layout holds on its own. Every child from this index onward
	 * is a meta row added by addMeta, so those rows can be removed without touching the fixed
	 * views.
	 */
	private int metaStart;

	private TextView codeLabel;
	private TextView categoryLabel;
	private TextView stateLabel;
	private TextView costCenterLabel;
	private TextView conditionLabel;
	private TextView responsibleLabel;
	private TextView remarksLabel;
	private View codeLine;
	private View categoryLine;
	private View stateLine;
	private View costCenterLine;
	private View conditionLine;
	private View responsibleLine;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_asset_consult_detail, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		layout = view.findViewById(R.id.linear_asset_detail);
		// Captured before any addMeta call, so it counts only the views from the layout file.
		metaStart = layout.getChildCount();
		epc1TextView = view.findViewById(R.id.asset_consult_detail_epc1);
		epc2TextView = view.findViewById(R.id.asset_consult_detail_epc2);
		descriptionTextView = view.findViewById(R.id.asset_consult_detail_description);
		typeTextView = view.findViewById(R.id.asset_consult_detail_type);
		codeTextView = view.findViewById(R.id.asset_consult_detail_code);
		stateTextView = view.findViewById(R.id.asset_consult_detail_state);
		responsibleTextView = view.findViewById(R.id.asset_consult_detail_responsible);
		locationTextView = view.findViewById(R.id.asset_consult_detail_location);
		categoryTextView = view.findViewById(R.id.asset_consult_detail_category);
		conditionTextView = view.findViewById(R.id.asset_consult_detail_condition);
		costCenterTextView = view.findViewById(R.id.asset_consult_detail_cost_center);
		remarksTextView = view.findViewById(R.id.asset_consult_detail_remarks);

		codeLabel = view.findViewById(R.id.asset_consult_detail_code_label);
		categoryLabel = view.findViewById(R.id.asset_consult_detail_category_label);
		stateLabel = view.findViewById(R.id.asset_consult_detail_state_label);
		costCenterLabel = view.findViewById(R.id.asset_consult_detail_cost_center_label);
		conditionLabel = view.findViewById(R.id.asset_consult_detail_condition_label);
		responsibleLabel = view.findViewById(R.id.asset_consult_detail_responsible_label);
		remarksLabel = view.findViewById(R.id.asset_consult_detail_remarks_label);

		codeLine = view.findViewById(R.id.asset_consult_detail_code_line);
		categoryLine = view.findViewById(R.id.asset_consult_detail_category_line);
		stateLine = view.findViewById(R.id.asset_consult_detail_state_line);
		costCenterLine = view.findViewById(R.id.asset_consult_detail_cost_center_line);
		conditionLine = view.findViewById(R.id.asset_consult_detail_condition_line);
		responsibleLine = view.findViewById(R.id.asset_consult_detail_responsible_line);

		conditionSpinner = view.findViewById(R.id.asset_consult_detail_condition_editable);
		remarkEditText = view.findViewById(R.id.asset_consult_detail_remarks_editable);
		saveButton = view.findViewById(R.id.asset_consult_detail_save_button);

		saveButton.setOnClickListener(view -> {
			// Assets created in inventory get no condition editor from showDetailForInventary, so
			// only the others report a condition. The cast holds because the spinner adapter is
			// built from a List of Condition.
			if (!assetItem.isCreatedInInventory()) {
				Condition condition = (Condition) conditionSpinner.getSelectedItem();
				long selectedID = condition.getId();
				((AssetDetailActivity) getActivity()).changeAssetCondition(selectedID);
			}
			// The remark is sent whenever the editor exists, even if its text was not changed.
			if (remarkEditText != null) {
				((AssetDetailActivity) getActivity()).changeAssetRemark(remarkEditText.getText().toString());
			}
			// Closes the activity only after both changes have been handed over.
			getActivity().finish();
		});
		setViewsVisibility();
	}

	/**
	 * In standalone mode every listed label, separator, value and edit control is hidden, leaving
	 * epc1, description, type and location visible. The license checks then hide the category,
	 * cost center, responsible and condition rows in either mode.
	 */
	private void setViewsVisibility() {
		if (Application.IS_STANDALONE) {
			setVisibilityGone(
					codeLabel,
					categoryLabel,
					stateLabel,
					costCenterLabel,
					responsibleLabel,
					remarksLabel,
					conditionLabel
			);

			setVisibilityGone(
					codeLine,
					categoryLine,
					stateLine,
					costCenterLine,
					responsibleLine,
					conditionLine
			);

			setVisibilityGone(
					epc2TextView,
					codeTextView,
					remarksTextView,
					stateTextView,
					responsibleTextView,

					categoryTextView,
					conditionTextView,
					costCenterTextView
			);

			setVisibilityGone(
					conditionSpinner,
					remarkEditText,
					saveButton
			);
		}

		LicenseManager licenseManager = new LicenseManager(getActivity());
		if (!licenseManager.hasCategory()) setVisibilityGone(categoryLine, categoryLabel, categoryTextView);
		if (!licenseManager.hasCostCenter()) setVisibilityGone(costCenterLine, costCenterLabel, costCenterTextView);
		if (!licenseManager.hasResponsible()) setVisibilityGone(responsibleLine, responsibleLabel, responsibleTextView);
		if (!licenseManager.hasCondition()) setVisibilityGone(conditionLine, conditionLabel, conditionTextView, conditionSpinner);

	}

	/**
	 * Null entries, meaning ids that findViewById did not find, are skipped.
	 */
	private void setVisibilityGone(View... views) {
		for (View v : views) {
			if (v != null)
				v.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only outside standalone mode. It swaps the read-only condition and remark texts for the
	 * spinner and the edit field and shows the save button. Assets created in inventory get no
	 * condition editor, and their condition row and label are hidden.
	 */
	public void showDetailForInventary(List<Condition> conditions, long selectedID, String remark) {
		if (!Application.IS_STANDALONE) {
			conditionTextView.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);

			if (remarkEditText != null) {
				remarksTextView.setVisibility(View.GONE);
			}

			if (!assetItem.isCreatedInInventory()) {
				conditionSpinner.setVisibility(View.VISIBLE);
				ArrayAdapter<Condition> dataAdapter = new ArrayAdapter<Condition>(getActivity(), android.R.layout.simple_spinner_dropdown_item, conditions);
				conditionSpinner.setAdapter(dataAdapter);
				// Selects the first condition whose id equals selectedID. For example, ids 3, 7, 9
				// with selectedID 7 select position 1; if no id matches, the spinner keeps its
				// default item.
				for (int i = 0; i < conditions.size(); i++) {
					if (conditions.get(i).getId() == selectedID) {
						conditionSpinner.setSelection(conditions.indexOf(conditions.get(i)));
						break;
					}
				}
			} else {
				conditionSpinner.setVisibility(View.GONE);
				conditionLine.setVisibility(View.GONE);
				conditionLabel.setVisibility(View.GONE);
			}
			if (remarkEditText != null) {
				remarkEditText.setVisibility(View.VISIBLE);
			}
			saveButton.setVisibility(View.VISIBLE);
			remarkEditText.setText(remark);
		}
	}

	/**
	 * The item is kept for the save handler and showDetailForInventary.
	 */
	public void loadAssetData(AssetItem assetItem) {
		this.assetItem = assetItem;
		epc1TextView.setText(assetItem.getEpc1());
		// getEpc2 must not be null. An empty second EPC hides its row; standalone mode never shows it.
		if (!assetItem.getEpc2().isEmpty()) {
			epc2TextView.setText(assetItem.getEpc2());
			epc2TextView.setVisibility(Application.IS_STANDALONE ? View.GONE : View.VISIBLE);
		} else {
			epc2TextView.setVisibility(View.GONE);
		}
		// Only code, description and remarks are null-checked; the other value views are written
		// directly.
		if (codeTextView != null) codeTextView.setText(assetItem.getCode());
		if (descriptionTextView != null) descriptionTextView.setText(assetItem.getDescription());
		if (remarksTextView != null) remarksTextView.setText(assetItem.getRemarks());
		typeTextView.setText(assetItem.getType());
		stateTextView.setText(assetItem.getState());
		responsibleTextView.setText(assetItem.getResponsible());
		locationTextView.setText(assetItem.getLocation());
		categoryTextView.setText(assetItem.getCategory());
		conditionTextView.setText(assetItem.getCondition());
		costCenterTextView.setText(assetItem.getCostCenter());
	}

	/**
	 * The index is the entry's position. addMeta uses it to omit the separator above the first entry in
	 * standalone mode. The entries of the asset shown before are removed first.
	 */
	public void loadAssetMetaData(List<AssetMeta> assetMetas) {
		// Clears the previous asset's meta rows. For example, with metaStart 12 and 18 children,
		// six views are removed starting at index 12; on the first call the count equals metaStart
		// and nothing is removed.
		layout.removeViews(metaStart, layout.getChildCount() - metaStart);
		int index = 0;
		for (AssetMeta assetMeta : assetMetas) {
			addMeta(assetMeta, index++);
		}
	}

	/**
	 * Each entry adds an optional 1dp separator, a bold key followed by a colon, and its value.
	 * For example, index 0 in standalone mode gets no separator, while index 2, or any index
	 * outside standalone mode, gets one.
	 */
	private void addMeta(AssetMeta meta, int index) {
		// Converts dp to pixels by display density; at density 2 this gives a 2px line and 10px
		// margins.
		int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		LinearLayout.LayoutParams layoutLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, lineHeight);
		layoutLineParams.setMargins(margin, margin, margin, margin);

		if (index != 0 || !Application.IS_STANDALONE) {
			View line = new View(getActivity());
			line.setLayoutParams(layoutLineParams);
			line.setBackgroundColor(getResources().getColor(R.color.colorSeparator));
			layout.addView(line);
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(margin, margin, margin, margin);

		TextView key = new TextView(getActivity());
		key.setLayoutParams(layoutParams);
		// The key is sized in sp, so it follows the user's font scale; the value below is sized in
		// dip, which does not.
		key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		key.setTypeface(Typeface.DEFAULT_BOLD);
		key.setText(meta.getKey() + ":");
		layout.addView(key);
		TextView value = new TextView(getActivity());
		value.setLayoutParams(layoutParams);
		value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		value.setText(meta.getValue());
		layout.addView(value);
	}
}
