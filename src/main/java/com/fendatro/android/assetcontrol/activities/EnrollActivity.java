/*
 * Shows one asset's details and binds the asset to a freshly scanned barcode. onCreate binds the
 * views, hides the fields that standalone mode does not use, reads the asset id from the intent
 * and prepares the save button. onResume turns on barcode reading, fills the fixed fields and
 * rebuilds the metadata rows below them. Each barcode delivered to onBarcodeListened is checked
 * against existing assets, and that check sets canSave. The save button reads canSave before
 * enrolling the asset and closing the screen.
 */
package com.fendatro.android.assetcontrol.activities;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.entities.AssetMeta;
import com.fendatro.android.assetcontrol.interfaces.BarcodeListener;
import com.fendatro.android.assetcontrol.listitems.AssetItem;
import com.fendatro.android.assetcontrol.managers.AssetManager;

import java.util.List;

public class EnrollActivity extends BaseReceiverActivity implements BarcodeListener {

    private Button saveButton;
    private TextView epc1TextView;
    private TextView codeTextView;
    private TextView descriptionTextView;
    private TextView remarksTextView;
    private TextView typeTextView;
    private TextView stateTextView;
    private TextView responsibleTextView;
    private TextView locationTextView;
    private TextView categoryTextView;
    private TextView conditionTextView;
    private TextView costCenterTextView;
    private TextView codeLabel;
    private TextView categoryLabel;
    private TextView stateLabel;
    private TextView costLabel;
    private TextView responsibleLabel;
    private TextView conditionLabel;
    private TextView remarksLabel;
    private View codeLine;
    private View categoryLine;
    private View stateLine;
    private View costLine;
    private View responsibleLine;
    private View conditionLine;

    private LinearLayout layout;
    /**
     * The layout's own rows; the metadata rows follow them.
     */
    private int layoutRows;
    private Long selectedAssetId;
    private String barcode;
    private AssetItem result;
    private AssetManager assetManager;
    /**
     * True only while the last checked barcode matched no existing asset. It starts false, so
     * pressing save before any scan shows the error dialog.
     */
    private Boolean canSave = false;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll);
        assetManager = new AssetManager(this);

        layout = findViewById(R.id.linear_enroll_detail);
        layoutRows = layout.getChildCount();

        epc1TextView = findViewById(R.id.enroll_detail_epc1);
        codeTextView = findViewById(R.id.enroll_detail_code);
        descriptionTextView = findViewById(R.id.enroll_detail_description);
        remarksTextView = findViewById(R.id.enroll_detail_remarks);
        typeTextView = findViewById(R.id.enroll_detail_type);
        stateTextView = findViewById(R.id.enroll_detail_state);
        responsibleTextView = findViewById(R.id.enroll_detail_responsible);
        locationTextView = findViewById(R.id.enroll_detail_location);
        categoryTextView = findViewById(R.id.enroll_detail_category);
        conditionTextView = findViewById(R.id.enroll_detail_condition);
        costCenterTextView = findViewById(R.id.enroll_detail_cost_center);

        codeLabel = findViewById(R.id.enroll_detail_code_label);
        categoryLabel = findViewById(R.id.enroll_detail_category_label);
        stateLabel = findViewById(R.id.enroll_detail_state_label);
        costLabel = findViewById(R.id.enroll_detail_cost_label);
        responsibleLabel = findViewById(R.id.enroll_detail_responsible_label);
        conditionLabel = findViewById(R.id.enroll_detail_condition_label);
        remarksLabel = findViewById(R.id.enroll_detail_remarks_label);

        codeLine = findViewById(R.id.enroll_detail_code_line);
        categoryLine = findViewById(R.id.enroll_detail_category_line);
        stateLine = findViewById(R.id.enroll_detail_state_line);
        costLine = findViewById(R.id.enroll_detail_cost_line);
        responsibleLine = findViewById(R.id.enroll_detail_responsible_line);
        conditionLine = findViewById(R.id.enroll_detail_condition_line);

        // In standalone mode only the epc, description, type and location rows stay visible,
        // matching the fields loadAssetData fills in that mode.
        if (Application.IS_STANDALONE) {
            setVisibilityGone(codeLabel, categoryLabel, stateLabel, costLabel, responsibleLabel,
                    conditionLabel, remarksLabel);
            setVisibilityGone(codeTextView, categoryTextView, stateTextView, costCenterTextView,
                    responsibleTextView, conditionTextView, remarksTextView);
            setVisibilityGone(codeLine, categoryLine, stateLine, costLine, responsibleLine,
                    conditionLine);
        }

        // Defaults to 0 when the extra is absent. onResume then looks up that id and leaves the
        // fields empty if no item comes back.
        selectedAssetId = getIntent().getLongExtra("assetId", 0);


        // Built once here and reused each time saving is refused.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.enroll_error_message);
        builder.setPositiveButton(R.string.accept, (dialog, id) -> {
            dialog.dismiss();
        });
        dialog = builder.create();

        saveButton = findViewById(R.id.enroll_save_button);
        // Enrolls the asset with the barcode kept by onBarcodeListened and closes the screen;
        // otherwise only the error dialog appears.
        saveButton.setOnClickListener(v -> {
            if (canSave) {
                assetManager.enrollAsset(selectedAssetId, barcode);
                finish();
            } else {
                dialog.show();
            }
        });
    }

    private void setVisibilityGone(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.useBarcode();
        }

        // Reloaded on every resume, so changes made while the screen was hidden are shown.
        result = assetManager.getAssetItemById(selectedAssetId);

        // With no item, neither the fixed fields nor the metadata rows are touched.
        if (result == null) {
            return;
        }
        loadAssetData(result);
        loadAssetMetaData(assetManager.getAssetMetasById(selectedAssetId));
    }

    public void loadAssetData(AssetItem result) {

        if (Application.IS_STANDALONE) {
                descriptionTextView.setText(result.getDescription());
                typeTextView.setText(result.getType());
                locationTextView.setText(result.getLocation());
        } else {
                codeTextView.setText(result.getCode());
                descriptionTextView.setText(result.getDescription());
                remarksTextView.setText(result.getRemarks());
                typeTextView.setText(result.getType());
                stateTextView.setText(result.getState());
                responsibleTextView.setText(result.getResponsible());
                locationTextView.setText(result.getLocation());
                categoryTextView.setText(result.getCategory());
                conditionTextView.setText(result.getCondition());
                costCenterTextView.setText(result.getCostCenter());
        }
    }

    /**
     * For example, in standalone mode with 20 layout rows and two metas shown, the first meta adds
     * 2 views and the second adds 3. The layout then holds 25 children, and the removal drops 5
     * starting at index 20.
     */
    public void loadAssetMetaData(List<AssetMeta> assetMetaList) {
        // The rows added on an earlier resume go first, so each meta is shown once.
        layout.removeViews(layoutRows, layout.getChildCount() - layoutRows);
        int index = 0;
        for (AssetMeta meta : assetMetaList) {
            addMeta(meta, index);
            index++;
        }
    }

    /**
     * Appends, in this order, a separator line, a bold key with a trailing colon, and the value.
     * The separator is left out only for the first meta in standalone mode, so each meta adds
     * three views, or two in that one case.
     */
    private void addMeta(AssetMeta assetMeta, int index){

        // Converts dp to pixels by screen density and truncates. At density 1.5 the line becomes
        // 1.5, so 1 px, and the margin 7.5, so 7 px; at density 2 they are 2 px and 10 px.
        int heightOfTheLine = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        LinearLayout.LayoutParams lineParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, heightOfTheLine );
        lineParameters.setMargins(margin,margin, margin, margin);

        if (index != 0 || !Application.IS_STANDALONE) {
            View line = new View(this);
            line.setLayoutParams(lineParameters);
            line.setBackgroundColor(getResources().getColor(R.color.colorSeparator));
            layout.addView(line);
        }

        LinearLayout.LayoutParams textParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParameters.setMargins(margin,margin, margin, margin);

        TextView textViewKey = new TextView(this);
        textViewKey.setLayoutParams(textParameters);
        textViewKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textViewKey.setTypeface(Typeface.DEFAULT_BOLD);
        textViewKey.setText(assetMeta.getKey() + ":");
        layout.addView(textViewKey);

        TextView textViewValue = new TextView(this);
        textViewValue.setLayoutParams(textParameters);
        // Unlike the key's sp size, a dip size does not follow the system font scale.
        textViewValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textViewValue.setText(assetMeta.getValue());
        layout.addView(textViewValue);

    }

    /**
     * The barcode field is stored at once. The lookup and the view changes are posted to the UI
     * thread, and canSave changes only when that runnable runs.
     */
    @Override
    public void onBarcodeListened(String barcode, int deviceType) {
        this.barcode = barcode;
        this.runOnUiThread(() -> {
            Asset assetToEnroll = assetManager.getAssetByBarcode(barcode);
            epc1TextView.setText(barcode);

            // If no asset holds this barcode yet, it can be enrolled. A barcode already in use
            // turns the text red, blocks saving and shows the enroll error text as a snackbar.
            if (assetToEnroll == null) {
                epc1TextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                canSave = true;

            } else {
                epc1TextView.setTextColor(getResources().getColor(R.color.red));
                canSave = false;
                Snackbar snackbar = Snackbar.make(findViewById(R.id.main_layout), getResources().getString(R.string.enroll_error_message), Snackbar.LENGTH_SHORT);
                snackbar.show();
            }

        });

    }
}
