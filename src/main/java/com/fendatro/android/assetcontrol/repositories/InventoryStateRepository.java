/*
 * Seeds the InventoryState lookup table with three fixed states: id 1 pending, 2 in process and 3
 * finished. Their names come from string resources, so they follow the device locale.
 * InventoryRepository filters on these ids, so they must not be renumbered.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.entities.InventoryState;

import java.util.ArrayList;
import java.util.List;

public class InventoryStateRepository extends GenericRepository<InventoryState> {

    public InventoryStateRepository(Context context) {
        super(context, InventoryState.class);
    }

    public void initializeData() {
        List<InventoryState> inventoryStateList = new ArrayList<>();

        inventoryStateList.add(new InventoryState(1, context.getResources().getString(R.string.inventory_state_pending)));
        inventoryStateList.add(new InventoryState(2, context.getResources().getString(R.string.inventory_state_in_process)));
        inventoryStateList.add(new InventoryState(3, context.getResources().getString(R.string.inventory_state_finished)));

        saveAll(inventoryStateList);
    }
}
