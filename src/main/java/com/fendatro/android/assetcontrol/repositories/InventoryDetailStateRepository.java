package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.entities.InventoryDetailState;

import java.util.ArrayList;
import java.util.List;

/**
 * Seeds the fixed state ids that other repositories compare literally: 1 pending, 3 wrong located,
 * 5 pending with error, 6 lost.
 */
public class InventoryDetailStateRepository extends GenericRepository<InventoryDetailState> {

    public InventoryDetailStateRepository(Context c) {
        super(c, InventoryDetailState.class);
    }

    /**
     * Names come from string resources, so they follow the locale at the time this runs. saveAll
     * upserts, so a repeat run updates the rows.
     */
    public void initializeData() {
        List<InventoryDetailState> al = new ArrayList<>();
        al.add(new InventoryDetailState(1, context.getResources().getString(R.string.inventory_detail_state_pending)));
        al.add(new InventoryDetailState(2, context.getResources().getString(R.string.inventory_detail_state_well_located)));
        al.add(new InventoryDetailState(3, context.getResources().getString(R.string.inventory_detail_state_wrong_located)));
        al.add(new InventoryDetailState(4, context.getResources().getString(R.string.inventory_detail_state_new)));
        al.add(new InventoryDetailState(5, context.getResources().getString(R.string.inventory_detail_state_pending_with_error)));
        al.add(new InventoryDetailState(6, context.getResources().getString(R.string.inventory_detail_state_lost)));
        al.add(new InventoryDetailState(7, context.getResources().getString(R.string.inventory_detail_state_ignored)));

        saveAll(al);
    }
}
