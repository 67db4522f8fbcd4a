/*
 * Cost center repository with only the behavior inherited from GenericRepository, bound to the
 * CostCenter entity.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;

import com.fendatro.android.assetcontrol.entities.CostCenter;

public class CostCenterRepository extends GenericRepository<CostCenter> {
    public CostCenterRepository(Context context) {
        super(context, CostCenter.class);
    }
}
