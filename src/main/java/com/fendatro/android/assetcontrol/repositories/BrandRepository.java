/*
 * Brand repository with only the behavior inherited from GenericRepository, bound to the Brand
 * entity.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;

import com.fendatro.android.assetcontrol.entities.Brand;

public class BrandRepository extends GenericRepository<Brand> {
    public BrandRepository(Context context) {
        super(context, Brand.class);
    }
}
