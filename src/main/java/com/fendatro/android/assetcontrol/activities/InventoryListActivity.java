/*
 * Each resume asks InventoryManager for the inventories again and attaches a fresh
 * InventoryListAdapter, or shows the not-found text with the list and its header hidden. A row
 * click and the add menu item each start the next screen and finish this one.
 */
package com.fendatro.android.assetcontrol.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.adapters.InventoryListAdapter;
import com.fendatro.android.assetcontrol.listitems.InventoryItem;
import com.fendatro.android.assetcontrol.managers.InventoryManager;

import java.util.List;

/**
 * The audits still to do: pending and in-process inventories. A row resumes one at its location
 * selection, and the add action creates a new one. Both leave this screen, because Back on the
 * location selection opens a fresh list.
 */
public class InventoryListActivity extends AppCompatActivity {

    private InventoryManager inventoryManager;
    private ListView inventoryConsultList;
    private TextView inventoryConsultNotFoundTextView;
    private TextView inventoryConsultSelectionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_list);
        setTitle(R.string.home_audit);

        inventoryManager = new InventoryManager(this);

        inventoryConsultList = findViewById(R.id.inventory_consult_list);
        inventoryConsultNotFoundTextView = findViewById(R.id.inventory_consult_not_found_info);
        inventoryConsultSelectionTextView = findViewById(R.id.inventory_consult_selection);

        // The adapter item id is the inventory id.
        inventoryConsultList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, LocationSelectionActivity.class);
            intent.putExtra("inventoryId", id);
            startActivity(intent);
            finish();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadInventoryList();
    }

    private void loadInventoryList() {
        // With zero items the old adapter stays attached but the list is hidden, so nothing stale
        // shows.
        List<InventoryItem> inventoryItems = inventoryManager.getPendingOrInProcessInventories();
        if (inventoryItems.size() > 0) {
            // A new adapter is built on every load instead of updating the previous one.
            inventoryConsultList.setAdapter(new InventoryListAdapter(inventoryItems));

            inventoryConsultNotFoundTextView.setVisibility(View.GONE);
            inventoryConsultSelectionTextView.setVisibility(View.VISIBLE);
            inventoryConsultList.setVisibility(View.VISIBLE);
        } else {
            inventoryConsultNotFoundTextView.setVisibility(View.VISIBLE);
            inventoryConsultSelectionTextView.setVisibility(View.GONE);
            inventoryConsultList.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu holds item_add, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_inventory_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_add) {
            startActivity(new Intent(this, InventoryNewActivity.class));
            finish();
            return true;
        }

        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
