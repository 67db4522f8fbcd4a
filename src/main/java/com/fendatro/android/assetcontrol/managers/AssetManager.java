package com.fendatro.android.assetcontrol.managers;

import android.content.Context;

import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.entities.AssetMeta;
import com.fendatro.android.assetcontrol.entities.AssetState;
import com.fendatro.android.assetcontrol.entities.AssetType;
import com.fendatro.android.assetcontrol.entities.Category;
import com.fendatro.android.assetcontrol.entities.Condition;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.entities.Responsible;
import com.fendatro.android.assetcontrol.listitems.AssetItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Asset consult, enrol and detail operations over the repositories. Lists come straight from
 * ORMLite queries, so callers may add to them; null on a database error.
 */
public class AssetManager {

    private final UnitOfWork unitOfWork;
    private HashSet<String> rfidList = new HashSet<>();
    private ArrayList<AssetItem> rfidItems = new ArrayList<>();

    public AssetManager(Context context) {
        unitOfWork = new UnitOfWork(context);
    }

    public List<Asset> getAssetsByCategory(long categoryId) {
        return unitOfWork.getAssetRepository().getAssetsByCategory(categoryId);
    }

    /**
     * Empty strings and zero ids mean "no filter". Assets whose consult row cannot be built are
     * left out.
     */
    public ArrayList<AssetItem> consultByFilters(String epc, String code, String description, long typeId,
                                                 long categoryId, long stateId, long locationId, long responsibleId) {
        return toAssetItems(unitOfWork.getAssetRepository().findByFilters(epc, code, description,
                typeId, categoryId, stateId, locationId, responsibleId));
    }

    /**
     * Same as consultByFilters, for assets that have no tag yet.
     */
    public ArrayList<AssetItem> consultEnrollByFilters(String code, String description, long typeId,
                                                       long categoryId, long stateId, long locationId, long responsibleId) {
        return toAssetItems(unitOfWork.getAssetRepository().findEnrollByFilters(code, description,
                typeId, categoryId, stateId, locationId, responsibleId));
    }

    private ArrayList<AssetItem> toAssetItems(List<Asset> assets) {
        if (assets == null) {
            return null;
        }
        ArrayList<AssetItem> items = new ArrayList<>();
        for (Asset asset : assets) {
            AssetItem item = unitOfWork.getAssetRepository().getAssetConsultById(asset.getId());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public Asset getAssetById(long assetId) {
        return unitOfWork.getAssetRepository().findById(assetId);
    }

    public AssetItem getAssetItemById(long assetId) {
        return unitOfWork.getAssetRepository().getAssetItemById(assetId);
    }

    public List<AssetMeta> getAssetMetasById(long assetId) {
        return unitOfWork.getAssetMetaRepository().getByAssetId(assetId);
    }

    public List<Condition> getConditionsByAssetTypeId(long assetTypeId) {
        return unitOfWork.getConditionRepository().findByAssetTypeId(assetTypeId);
    }

    public void changeAssetCondition(long assetId, long conditionId) {
        unitOfWork.getAssetRepository().changeConditionByAssetId(assetId, conditionId);
    }

    /**
     * The remark goes to the asset, which the detail screen shows and the asset upload sends, and
     * to the inventory detail, which the audit upload sends.
     */
    public void changeAssetRemark(long assetId, long inventoryDetailId, String remark) {
        unitOfWork.getAssetRepository().changeRemarkByAssetId(assetId, remark);
        unitOfWork.getInventoryDetailRepository().changeRemarkByDetailId(inventoryDetailId, remark);
    }

    public void enrollAsset(Long assetId, String barcode) {
        unitOfWork.getAssetRepository().enrollAsset(assetId, barcode);
    }

    public Asset getAssetByBarcode(String barcode) {
        return unitOfWork.getAssetRepository().findByBarcode(barcode);
    }

    public List<AssetType> getAssetTypes() {
        return unitOfWork.getAssetTypeRepository().getAllSorted();
    }

    public List<Category> getChildlessCategories() {
        return unitOfWork.getCategoryRepository().getChildlessSorted();
    }

    public List<AssetState> getAssetStates() {
        return unitOfWork.getAssetStateRepository().getAllSorted();
    }

    public List<Location> getAssetLocations() {
        return unitOfWork.getLocationRepository().getAllSorted();
    }

    public List<Responsible> getAssetResponsibles() {
        return unitOfWork.getResponsibleRepository().getAllSorted();
    }

    public List<Category> findCategoryByParent(long categoryId) {
        return unitOfWork.getCategoryRepository().findByParent(categoryId);
    }

    /**
     * Invalid EPCs are dropped, and each EPC is processed once until clearRfidList. Returns true
     * only when the EPC belongs to an asset that was added to the list.
     */
    public boolean processRfid(String epc) {
        if (!Application.EPC_INFO.isValidEpc(epc)) {
            return false;
        }

        synchronized (this) {
            if (this.rfidList.contains(epc)) {
                return false;
            }

            this.rfidList.add(epc);
        }

        Asset asset = unitOfWork.getAssetRepository().findByEpc(epc);
        if (asset == null) {
            return false;
        }

        AssetItem assetItem = unitOfWork.getAssetRepository().getAssetConsultById(asset.getId());
        if (assetItem == null) {
            return false;
        }

        synchronized (this) {
            this.rfidItems.add(assetItem);
        }
        return true;
    }

    /**
     * A copy, so reads still arriving do not change a list that is already shown.
     */
    public synchronized ArrayList<AssetItem> getRfidList() {
        return new ArrayList<>(rfidItems);
    }

    public synchronized void clearRfidList() {
        rfidList = new HashSet<>();
        rfidItems = new ArrayList<>();
    }

    /**
     * Null when no asset has this code in either tag column.
     */
    public AssetItem processBarcode(String barcode) {
        Asset asset = unitOfWork.getAssetRepository().findByBarcode(barcode);
        if (asset == null) {
            return null;
        }
        return unitOfWork.getAssetRepository().getAssetItemById(asset.getId());
    }
}
