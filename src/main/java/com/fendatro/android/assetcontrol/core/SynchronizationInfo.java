/*
 * Holds the record counts a server reports before a sync, collects the entity lists gathered while
 * it runs, and turns each count into a number of download pages. A caller first fills the counts
 * with set, or with setForShipping for the shipping-only flow. It then reads the per-entity page
 * totals to drive paged downloads, appending each page's results through the matching add method.
 * Page totals are computed on demand from the stored counts, so they reflect whichever setter ran
 * last. The lists start empty, and nothing in this class removes entries from them.
 */
package com.fendatro.android.assetcontrol.core;

import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.entities.AssetMeta;
import com.fendatro.android.assetcontrol.entities.AssetState;
import com.fendatro.android.assetcontrol.entities.AssetType;
import com.fendatro.android.assetcontrol.entities.Brand;
import com.fendatro.android.assetcontrol.entities.Category;
import com.fendatro.android.assetcontrol.entities.Condition;
import com.fendatro.android.assetcontrol.entities.CostCenter;
import com.fendatro.android.assetcontrol.entities.Inventory;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.entities.Responsible;
import com.fendatro.android.assetcontrol.entities.Shipping;
import com.fendatro.android.assetcontrol.entities.ShippingDetail;
import com.fendatro.android.assetcontrol.entities.StockConfig;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SynchronizationInfo {
    /**
     * Records per download page. Every page total except version 2 shipping divides by this, so
     * 2500 records give 3 pages.
     */
    public static final int DOWNLOAD_PAGE_SIZE = 1000;
    public static final int UPLOAD_PAGE_SIZE = 250;

    /**
     * Counts are 0 until set or setForShipping assigns them, and a count of 0 yields 0 pages.
     */
    private int assetCount;
    private int assetMetaCount;
    private int assetStateCount;
    private int assetTypeCount;
    private int brandCount;
    private int categoryCount;
    private int conditionCount;
    private int costCenterCount;
    private int inventoryCount;
    private int locationCount;
    private int responsibleCount;
    private int stockConfigCount;
    private int shippingCount;
    private int shippingDetailCount;
    /**
     * Selects how shippings are paged: 2 means one record per page, and any other value uses
     * DOWNLOAD_PAGE_SIZE. It is 0 before a setter runs and 1 when the JSON omits the key.
     */
    private int shippingDownloadVersion;

    /**
     * Accumulated download results, one list per entity. The constructor makes them empty, so add
     * and get never meet null.
     */
    private ArrayList<Asset> assets;
    private ArrayList<AssetMeta> assetMetas;
    private ArrayList<AssetState> assetStates;
    private ArrayList<AssetType> assetTypes;
    private ArrayList<Brand> brands;
    private ArrayList<Category> categories;
    private ArrayList<Condition> conditions;
    private ArrayList<CostCenter> costCenters;
    private ArrayList<Inventory> inventories;
    private ArrayList<Location> locations;
    private ArrayList<Responsible> responsibles;
    private ArrayList<StockConfig> stockConfigs;
    private ArrayList<Shipping> shippings;
    private ArrayList<ShippingDetail> shippingDetails;

    public SynchronizationInfo() {
        assets = new ArrayList<>();
        assetMetas = new ArrayList<>();
        assetStates = new ArrayList<>();
        assetTypes = new ArrayList<>();
        brands = new ArrayList<>();
        categories = new ArrayList<>();
        conditions = new ArrayList<>();
        costCenters = new ArrayList<>();
        inventories = new ArrayList<>();
        locations = new ArrayList<>();
        responsibles = new ArrayList<>();
        stockConfigs = new ArrayList<>();
        shippings = new ArrayList<>();
        shippingDetails = new ArrayList<>();
    }

    /**
     * Reads the full-sync counts from the server's JSON. The eleven keys from AssetCount to
     * ResponsibleCount are required, while the stock config and shipping keys may be absent.
     */
    public void set(JSONObject object) {
        try {
            assetCount = object.getInt("AssetCount");
            assetMetaCount = object.getInt("AssetMetaCount");
            assetStateCount = object.getInt("AssetStateCount");
            assetTypeCount = object.getInt("AssetTypeCount");
            brandCount = object.getInt("BrandCount");
            categoryCount = object.getInt("CategoryCount");
            conditionCount = object.getInt("ConditionCount");
            costCenterCount = object.getInt("CostCenterCount");
            inventoryCount = object.getInt("InventoryCount");
            locationCount = object.getInt("LocationCount");
            responsibleCount = object.getInt("ResponsibleCount");
            // Absent keys mean 0, so a response without stock config or shipping counts produces 0
            // pages for those entities.
            stockConfigCount = object.has("StockConfigCount") ? object.getInt("StockConfigCount") : 0;
            shippingCount = object.has("ShippingCount") ? object.getInt("ShippingCount") : 0;
            shippingDetailCount = object.has("ShippingDetailCount") ? object.getInt("ShippingDetailCount") : 0;
            // A missing ShippingDownloadVersion falls back to 1, which pages shippings by
            // DOWNLOAD_PAGE_SIZE.
            shippingDownloadVersion = object.has("ShippingDownloadVersion") ? object.getInt("ShippingDownloadVersion") : 1;
        } catch (JSONException e) {
            // On a JSONException, such as a missing required key, the error is only printed.
            // Counts read before the failing key keep their new values and the rest keep their
            // previous ones, so the object can be left partly updated.
            e.printStackTrace();
        }
    }

    /**
     * Reads only the counts the shipping flow needs, each optional with default 0, and the version
     * with default 1. Asset, asset meta, inventory and stock config counts are not touched and
     * keep whatever an earlier set stored.
     */
    public void setForShipping(JSONObject object) {
        try {
            assetStateCount = object.has("AssetStateCount") ? object.getInt("AssetStateCount") : 0;
            assetTypeCount = object.has("AssetTypeCount") ? object.getInt("AssetTypeCount") : 0;
            brandCount = object.has("BrandCount") ? object.getInt("BrandCount") : 0;
            categoryCount = object.has("CategoryCount") ? object.getInt("CategoryCount") : 0;
            conditionCount = object.has("ConditionCount") ? object.getInt("ConditionCount") : 0;
            costCenterCount = object.has("CostCenterCount") ? object.getInt("CostCenterCount") : 0;
            locationCount = object.has("LocationCount") ? object.getInt("LocationCount") : 0;
            responsibleCount = object.has("ResponsibleCount") ? object.getInt("ResponsibleCount") : 0;
            shippingCount = object.has("ShippingCount") ? object.getInt("ShippingCount") : 0;
            shippingDetailCount = object.has("ShippingDetailCount") ? object.getInt("ShippingDetailCount") : 0;
            shippingDownloadVersion = object.has("ShippingDownloadVersion") ? object.getInt("ShippingDownloadVersion") : 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Getters return the live lists rather than copies, so changes a caller makes to a returned
     * list show up here.
     */
    public ArrayList<Asset> getAssets() {
        return assets;
    }

    /**
     * Appends a downloaded page. Nothing removes duplicates, so adding the same page twice stores
     * its records twice.
     */
    public void addAssets(ArrayList<Asset> items) {
        assets.addAll(items);
    }

    public ArrayList<AssetMeta> getAssetMetas() {
        return assetMetas;
    }

    public void addAssetMetas(ArrayList<AssetMeta> items) {
        assetMetas.addAll(items);
    }

    public ArrayList<AssetState> getAssetStates() {
        return assetStates;
    }

    public void addAssetStates(ArrayList<AssetState> items) {
        assetStates.addAll(items);
    }

    public ArrayList<AssetType> getAssetTypes() {
        return assetTypes;
    }

    public void addAssetTypes(ArrayList<AssetType> items) {
        assetTypes.addAll(items);
    }

    public ArrayList<Brand> getBrands() {
        return brands;
    }

    public void addBrands(ArrayList<Brand> items) {
        brands.addAll(items);
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void addCategories(ArrayList<Category> items) {
        categories.addAll(items);
    }

    public ArrayList<Condition> getConditions() {
        return conditions;
    }

    public void addConditions(ArrayList<Condition> items) {
        conditions.addAll(items);
    }

    public ArrayList<CostCenter> getCostCenters() {
        return costCenters;
    }

    public void addCostCenters(ArrayList<CostCenter> items) {
        costCenters.addAll(items);
    }

    public ArrayList<Inventory> getInventories() {
        return inventories;
    }

    public void addInventories(ArrayList<Inventory> items) {
        inventories.addAll(items);
    }

    public ArrayList<Location> getLocations() {
        return locations;
    }

    public void addLocations(ArrayList<Location> items) {
        locations.addAll(items);
    }

    public ArrayList<Responsible> getResponsibles() {
        return responsibles;
    }

    public void addResponsibles(ArrayList<Responsible> items) {
        responsibles.addAll(items);
    }

    public ArrayList<StockConfig> getStockConfigs() {
        return stockConfigs;
    }

    public void addStockConfigs(ArrayList<StockConfig> items) {
        stockConfigs.addAll(items);
    }

    public ArrayList<Shipping> getShippings() {
        return shippings;
    }

    public void addShippings(ArrayList<Shipping> items) {
        shippings.addAll(items);
    }

    public ArrayList<ShippingDetail> getShippingDetails() {
        return shippingDetails;
    }

    public void addShippingDetails(ArrayList<ShippingDetail> items) {
        shippingDetails.addAll(items);
    }

    /**
     * Rounds up: 0 gives 0, 1000 gives 1, and 1001 gives 2 when DOWNLOAD_PAGE_SIZE is 1000.
     */
    private int getTotalPages(int count) {
        return (int) Math.ceil((double) count / DOWNLOAD_PAGE_SIZE);
    }

    public int getAssetTotalPages() {
        return getTotalPages(assetCount);
    }

    public int getAssetMetaTotalPages() {
        return getTotalPages(assetMetaCount);
    }

    public int getAssetStateTotalPages() {
        return getTotalPages(assetStateCount);
    }

    public int getAssetTypeTotalPages() {
        return getTotalPages(assetTypeCount);
    }

    public int getBrandTotalPages() {
        return getTotalPages(brandCount);
    }

    public int getCategoryTotalPages() {
        return getTotalPages(categoryCount);
    }

    public int getConditionTotalPages() {
        return getTotalPages(conditionCount);
    }

    public int getCostCenterTotalPages() {
        return getTotalPages(costCenterCount);
    }

    public int getInventoryTotalPages() {
        return getTotalPages(inventoryCount);
    }

    public int getLocationTotalPages() {
        return getTotalPages(locationCount);
    }

    public int getResponsibleTotalPages() {
        return getTotalPages(responsibleCount);
    }

    public int getStockConfigTotalPages() {
        return getTotalPages(stockConfigCount);
    }

    /**
     * With 37 shippings, version 2 returns 37 pages and version 1 returns 1.
     */
    public int getShippingTotalPages() {
        // Version 2 downloads one shipping per page
        if (shippingDownloadVersion == 2)
            return shippingCount;
        return getTotalPages(shippingCount);
    }

    /**
     * Matches getShippingTotalPages, so pages times size covers the count in both modes: 37 pages
     * of size 1 in version 2, or 1 page of size 1000 otherwise, for 37 shippings.
     */
    public int getShippingPageSize() {
        return shippingDownloadVersion == 2 ? 1 : DOWNLOAD_PAGE_SIZE;
    }

    /**
     * Shipping detail pages always use DOWNLOAD_PAGE_SIZE, whatever the shipping version.
     */
    public int getShippingDetailTotalPages() {
        return getTotalPages(shippingDetailCount);
    }

    /**
     * Adds the per-entity page totals into one overall count. For example, 2500 assets and 37
     * version-2 shippings with every other count 0 give 3 + 37 = 40. Shipping detail pages are not
     * part of this sum.
     */
    public int getTotalPages() {
        return getAssetTotalPages() + getAssetMetaTotalPages() + getAssetStateTotalPages() +
                getAssetTypeTotalPages() + getBrandTotalPages() + getCategoryTotalPages() +
                getConditionTotalPages() + getCostCenterTotalPages() + getInventoryTotalPages() +
                getLocationTotalPages() + getResponsibleTotalPages() + getStockConfigTotalPages() +
                getShippingTotalPages();
    }
}
