/*
 * Hands out one repository object per entity type, all built from the Context given to the
 * constructor. Each getter creates its repository the first time it is called and returns that
 * same object on later calls, so code sharing a UnitOfWork also shares repository instances.
 * Repositories that are never requested are never constructed. The getters hold no lock, so the
 * one-instance behaviour is guaranteed only for calls made from a single thread.
 */
package com.fendatro.android.assetcontrol.core;

import android.content.Context;

import com.fendatro.android.assetcontrol.repositories.AssetMetaRepository;
import com.fendatro.android.assetcontrol.repositories.AssetRepository;
import com.fendatro.android.assetcontrol.repositories.AssetStateRepository;
import com.fendatro.android.assetcontrol.repositories.AssetTypeRepository;
import com.fendatro.android.assetcontrol.repositories.BrandRepository;
import com.fendatro.android.assetcontrol.repositories.CategoryRepository;
import com.fendatro.android.assetcontrol.repositories.ConditionRepository;
import com.fendatro.android.assetcontrol.repositories.CostCenterRepository;
import com.fendatro.android.assetcontrol.repositories.InventoryDetailRepository;
import com.fendatro.android.assetcontrol.repositories.InventoryDetailStateRepository;
import com.fendatro.android.assetcontrol.repositories.InventoryRepository;
import com.fendatro.android.assetcontrol.repositories.InventoryStateRepository;
import com.fendatro.android.assetcontrol.repositories.LocationRepository;
import com.fendatro.android.assetcontrol.repositories.ResponsibleRepository;
import com.fendatro.android.assetcontrol.repositories.ShippingDetailRepository;
import com.fendatro.android.assetcontrol.repositories.ShippingRepository;
import com.fendatro.android.assetcontrol.repositories.StockConfigRepository;

public class UnitOfWork {
    /**
     * Kept only to construct repositories on demand; every repository this object creates receives
     * this same Context.
     */
    private Context context;
    private AssetRepository assetRepository;
    private AssetMetaRepository assetMetaRepository;
    private AssetStateRepository assetStateRepository;
    private AssetTypeRepository assetTypeRepository;
    private BrandRepository brandRepository;
    private CategoryRepository categoryRepository;
    private ConditionRepository conditionRepository;
    private CostCenterRepository costCenterRepository;
    private InventoryRepository inventoryRepository;
    private InventoryStateRepository inventoryStateRepository;
    private InventoryDetailRepository inventoryDetailRepository;
    private InventoryDetailStateRepository inventoryDetailStateRepository;
    private LocationRepository locationRepository;
    private ResponsibleRepository responsibleRepository;
    private ShippingRepository shippingRepository;
    private ShippingDetailRepository shippingDetailRepository;
    private StockConfigRepository stockConfigRepository;

    /**
     * Creates no repositories; the first call to each getter is what builds one.
     */
    public UnitOfWork(Context context) {
        this.context = context;
    }

    /**
     * Lazy creation: the null check builds the repository on first use, and since nothing here
     * resets the field, every later call returns that instance.
     */
    public AssetRepository getAssetRepository() {
        if (assetRepository == null)
            assetRepository = new AssetRepository(context);
        return assetRepository;
    }

    /**
     * Like every getter here, it returns the instance cached in its field, so only the first call
     * pays the construction cost.
     */
    public AssetMetaRepository getAssetMetaRepository() {
        if (assetMetaRepository == null)
            assetMetaRepository = new AssetMetaRepository(context);
        return assetMetaRepository;
    }

    public AssetStateRepository getAssetStateRepository() {
        if (assetStateRepository == null)
            assetStateRepository = new AssetStateRepository(context);
        return assetStateRepository;
    }

    public AssetTypeRepository getAssetTypeRepository() {
        if (assetTypeRepository == null)
            assetTypeRepository = new AssetTypeRepository(context);
        return assetTypeRepository;
    }

    public BrandRepository getBrandRepository() {
        if (brandRepository == null)
            brandRepository = new BrandRepository(context);
        return brandRepository;
    }

    public CategoryRepository getCategoryRepository() {
        if (categoryRepository == null)
            categoryRepository = new CategoryRepository(context);
        return categoryRepository;
    }

    public ConditionRepository getConditionRepository() {
        if (conditionRepository == null)
            conditionRepository = new ConditionRepository(context);
        return conditionRepository;
    }

    public CostCenterRepository getCostCenterRepository() {
        if (costCenterRepository == null)
            costCenterRepository = new CostCenterRepository(context);
        return costCenterRepository;
    }

    /**
     * Inventory, inventory state, inventory detail and inventory detail state each have their own
     * field and getter, so fetching one never builds the others.
     */
    public InventoryRepository getInventoryRepository() {
        if (inventoryRepository == null)
            inventoryRepository = new InventoryRepository(context);
        return inventoryRepository;
    }

    public InventoryStateRepository getInventoryStateRepository() {
        if (inventoryStateRepository == null)
            inventoryStateRepository = new InventoryStateRepository(context);
        return inventoryStateRepository;
    }

    public InventoryDetailRepository getInventoryDetailRepository() {
        if (inventoryDetailRepository == null)
            inventoryDetailRepository = new InventoryDetailRepository(context);
        return inventoryDetailRepository;
    }

    public InventoryDetailStateRepository getInventoryDetailStateRepository() {
        if (inventoryDetailStateRepository == null)
            inventoryDetailStateRepository = new InventoryDetailStateRepository(context);
        return inventoryDetailStateRepository;
    }

    public LocationRepository getLocationRepository() {
        if (locationRepository == null)
            locationRepository = new LocationRepository(context);
        return locationRepository;
    }

    public ResponsibleRepository getResponsibleRepository() {
        if (responsibleRepository == null)
            responsibleRepository = new ResponsibleRepository(context);
        return responsibleRepository;
    }

    /**
     * Shippings and shipping details likewise come from two separate repositories, each created
     * independently on its own first request.
     */
    public ShippingRepository getShippingRepository() {
        if (shippingRepository == null)
            shippingRepository = new ShippingRepository(context);
        return shippingRepository;
    }

    public ShippingDetailRepository getShippingDetailRepository() {
        if (shippingDetailRepository == null)
            shippingDetailRepository = new ShippingDetailRepository(context);
        return shippingDetailRepository;
    }

    /**
     * Follows the same pattern as the other getters: built once with the shared Context, then
     * reused for the life of this UnitOfWork.
     */
    public StockConfigRepository getStockConfigRepository() {
        if (stockConfigRepository == null)
            stockConfigRepository = new StockConfigRepository(context);
        return stockConfigRepository;
    }
}
