/*
 * Seeds the InventoryDetailState table with seven states, each named from the app's localized
 * string resources. initializeData builds the list and writes it through saveAll in one
 * transaction.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.entities.InventoryDetailState;

import java.util.ArrayList;
import java.util.List;

public class InventoryDetailStateRepository extends GenericRepository<InventoryDetailState> {

    public InventoryDetailStateRepository(Context c) {
        super(c, InventoryDetailState.class);
    }

    /**
     * Names come from the resources of the current locale when this runs, so they follow the
     * device language at that moment.
     */
    public void initializeData() {
        List<InventoryDetailState> states = new ArrayList<>();
        states.add(new InventoryDetailState(InventoryDetailState.VALUE_PENDING, context.getResources().getString(R.string.inventory_detail_state_pending)));
        states.add(new InventoryDetailState(InventoryDetailState.VALUE_WELL_LOCATED, context.getResources().getString(R.string.inventory_detail_state_well_located)));
        states.add(new InventoryDetailState(InventoryDetailState.VALUE_WRONG_LOCATED, context.getResources().getString(R.string.inventory_detail_state_wrong_located)));
        states.add(new InventoryDetailState(InventoryDetailState.VALUE_NEW, context.getResources().getString(R.string.inventory_detail_state_new)));
        states.add(new InventoryDetailState(InventoryDetailState.VALUE_PENDING_WITH_ERROR, context.getResources().getString(R.string.inventory_detail_state_pending_with_error)));
        states.add(new InventoryDetailState(InventoryDetailState.VALUE_LOST, context.getResources().getString(R.string.inventory_detail_state_lost)));
        states.add(new InventoryDetailState(InventoryDetailState.VALUE_IGNORED, context.getResources().getString(R.string.inventory_detail_state_ignored)));

        // Written with createOrUpdate in one transaction, so a state whose id is already stored is
        // updated instead of inserted again, and a failure keeps none of the seven.
        saveAll(states);
    }
}
