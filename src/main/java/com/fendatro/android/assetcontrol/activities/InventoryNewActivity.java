/*
 * Creates a new audit record named after the current minute and opens location selection with its
 * id. onCreate fills in the name, sets the stock switch from the user's audit permissions, and
 * then restores the last remembered choice. click checks the name and saves the inventory through
 * InventoryManager. It then remembers the switch state in private preferences and replaces this
 * screen with LocationSelectionActivity.
 */
package com.fendatro.android.assetcontrol.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.enumerators.SYSTEM_MODULE;
import com.fendatro.android.assetcontrol.managers.InventoryManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InventoryNewActivity extends AppCompatActivity {
    /**
     * The private preferences file and the key that remember the stock switch between visits to
     * this screen.
     */
    private static final String PREFS_NAME = "INVENTORY_NEW_PREFS";
    private static final String PREF_STOCK_SWITCH = "PREF_STOCK_SWITCH";
    SharedPreferences preferences;
    EditText inventoryNameText;
    Switch stockSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_new);
        setTitle(R.string.home_audit);
        preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        inventoryNameText = findViewById(R.id.text_inventory_name);
        // Locale.US keeps Western digits whatever the device language, so the name reads as AUDIT
        // followed by yyyy-MM-dd HH:mm.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        String currentDateAndTime = "AUDIT "+sdf.format(new Date());
        inventoryNameText.setText(currentDateAndTime);
        stockSwitch = findViewById(R.id.switch_stock);
        // Holding both permissions leaves the switch free to change. Stock only forces it on and
        // locks it, and general only forces it off and locks it. Holding neither runs no branch,
        // so the layout's own state stands.
        if(Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.GENERAL_AUDIT) && Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.STOCK_AUDIT)){
            stockSwitch.setEnabled(true);
        }else if(Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.STOCK_AUDIT)){
            stockSwitch.setChecked(true);
            stockSwitch.setClickable(false);
        }else if(Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.GENERAL_AUDIT)){
            stockSwitch.setChecked(false);
            stockSwitch.setClickable(false);
        }

        // A stored true turns the switch on only where it was left free to change.
        if(stockSwitch.isClickable() && preferences.getBoolean(PREF_STOCK_SWITCH, false)){
            stockSwitch.setChecked(true);
        }
    }

    /**
     * An empty name shows a snackbar and saves nothing. A name of only spaces is not empty, so it
     * passes.
     */
    public void click(View view){
        String inventoryName = inventoryNameText.getText().toString();
        if(inventoryName.isEmpty()){
            Snackbar.make(findViewById(R.id.main_layout), R.string.invalid_new_inventory_name, Snackbar.LENGTH_SHORT).show();
            return;
        }

        InventoryManager inventoryManager = new InventoryManager(this);

        // The switch state is read twice, once for the saved record and once for the remembered
        // choice; both reads give the same value.
        long inventoryId = inventoryManager.saveNewInventory(inventoryName, stockSwitch.isChecked());

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_STOCK_SWITCH, stockSwitch.isChecked());
        // apply writes the preference in the background, so the screen change below does not wait
        // on disk.
        editor.apply();

        Intent intent = new Intent(this, LocationSelectionActivity.class);
        intent.putExtra("inventoryId", inventoryId);
        startActivity(intent);
        // Finishing removes this screen, so Back from location selection does not return to a form
        // that could save a second inventory.
        finish();
    }
}
