/*
 * Lets the user pick an asset category through up to three cascading spinners, then opens
 * LocateDetailActivity for the deepest one chosen. Each level is loaded from AssetManager by its
 * parent's id, with 0 for the top level. Choosing at one level reloads every deeper level, which
 * defaults to its first entry. Empty levels are hidden. The three id fields use 0 for no choice,
 * and getSelectedCategory returns the deepest nonzero one. Each resume switches the device to
 * barcode mode.
 */
package com.fendatro.android.assetcontrol.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.entities.Category;
import com.fendatro.android.assetcontrol.managers.AssetManager;

import java.util.ArrayList;
import java.util.List;

public class LocateActivity extends AppCompatActivity {
    private Spinner categoryLevelOneSpinner;
    private Spinner categoryLevelTwoSpinner;
    private Spinner categoryLevelThreeSpinner;

    /**
     * Chosen category id at each level; 0 means that level has no entries.
     */
    private long categoryOne;
    private long categoryTwo;
    private long categoryThree;

    private AssetManager assetManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate);
        assetManager = new AssetManager(this);

        setTitle(R.string.home_locate);

        categoryLevelOneSpinner = findViewById(R.id.category_level_one_spinner);
        categoryLevelTwoSpinner = findViewById(R.id.category_level_two_spinner);
        categoryLevelThreeSpinner = findViewById(R.id.category_level_three_spinner);

        Button nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(v -> goToNextActivityForLocation(getSelectedCategory()));

        configureCategories();
        setSpinnerEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.useBarcode();
        }
    }

    private void goToNextActivityForLocation(long selectedCategoryId){
        // 0 is reached only when the top level is empty too, since getSelectedCategory falls back
        // to categoryOne.
        if(selectedCategoryId == 0){
            Snackbar.make(findViewById(R.id.main_layout), this.getResources().getString(R.string.locate_select_category), Snackbar.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, LocateDetailActivity.class);
        intent.putExtra("selectedCategoryId", selectedCategoryId);

        startActivity(intent);
    }

    /**
     * The deepest nonzero level wins. For example, one=4, two=9, three=0 returns 9; with all three
     * 0 it returns 0.
     */
    private long getSelectedCategory(){
        if(categoryThree > 0) {
            return categoryThree;
        } else if(categoryTwo > 0) {
            return categoryTwo;
        } else {
            return categoryOne;
        }
    }

    /**
     * Order matters: loadCategoryTwo reads categoryOne and loadCategoryThree reads categoryTwo, so
     * each must be assigned before the next load. All three adapters also exist before
     * visibilities are checked.
     */
    private void configureCategories() {
        categoryOne = loadCategoryOne();
        categoryTwo = loadCategoryTwo();
        categoryThree = loadCategoryThree();

        setSpinnerVisibilities();
    }

    /**
     * A spinner whose list is empty is hidden, and it is shown again once it has entries.
     */
    private void setSpinnerVisibilities() {
        if(categoryLevelTwoSpinner.getAdapter().getCount() == 0){
            categoryLevelTwoSpinner.setVisibility(View.GONE);
        } else {
            categoryLevelTwoSpinner.setVisibility(View.VISIBLE);
        }

        if(categoryLevelThreeSpinner.getAdapter().getCount() == 0){
            categoryLevelThreeSpinner.setVisibility(View.GONE);
        } else {
            categoryLevelThreeSpinner.setVisibility(View.VISIBLE);
        }
    }

    private void setSpinnerEvents(){
        categoryLevelOneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because setCategorySpinnerAdapter fills every adapter with
                // Category objects.
                categoryOne = ((Category) categoryLevelOneSpinner.getAdapter().getItem(position)).getId();
                categoryTwo = loadCategoryTwo();
                categoryThree = loadCategoryThree();
                setSpinnerVisibilities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        categoryLevelTwoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only level three depends on level two, so level one keeps its choice.
                categoryTwo = ((Category) categoryLevelTwoSpinner.getAdapter().getItem(position)).getId();
                categoryThree = loadCategoryThree();

                setSpinnerVisibilities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        categoryLevelThreeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Level three has no deeper level, so only its id is recorded.
                categoryThree = ((Category) categoryLevelThreeSpinner.getAdapter().getItem(position)).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private long loadCategoryOne() {
        // Parent id 0 asks for the top-level categories.
        List<Category> listOne = assetManager.findCategoryByParent(0);
        setCategorySpinnerAdapter(categoryLevelOneSpinner, listOne);
        // The first entry is taken as the default choice, or 0 when the list is empty.
        return listOne.size() > 0 ? listOne.get(0).getId() : 0;
    }

    private long loadCategoryTwo() {
        long defaultCategory = 0;
        List<Category> listTwo;

        // With no level-one choice, an empty list is set, so the spinner hides and the method
        // returns 0.
        if(categoryOne > 0){
            listTwo = assetManager.findCategoryByParent(categoryOne);
        } else {
            listTwo = new ArrayList<>();
        }
        setCategorySpinnerAdapter(categoryLevelTwoSpinner, listTwo);

        return listTwo.size() > 0 ? listTwo.get(0).getId() : defaultCategory;
    }

    private long loadCategoryThree() {
        List<Category> listThree;
        long defaultCategory = 0;

        // With no level-two choice, an empty list is set, so level three hides and the method
        // returns 0.
        if(categoryTwo > 0){
            listThree = assetManager.findCategoryByParent(categoryTwo);
        } else {
            listThree = new ArrayList<>();
        }
        setCategorySpinnerAdapter(categoryLevelThreeSpinner, listThree);

        return listThree.size() > 0 ? listThree.get(0).getId() : defaultCategory;
    }

    private void setCategorySpinnerAdapter(Spinner spinner, List<Category> categories) {
        // The raw ArrayAdapter shows each Category through its toString and uses the dropdown
        // layout for both the closed spinner and its list.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, categories);
        spinner.setAdapter(adapter);
    }
}
