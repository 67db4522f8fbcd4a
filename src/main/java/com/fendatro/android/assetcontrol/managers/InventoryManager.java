/*
 * Runs one inventory count for one location: the constructor fixes the inventory id and location
 * id, and nearly every query and write goes through the UnitOfWork repositories scoped to those
 * ids. Scans enter through processRfid or processBarcode, which look up the asset, create a new
 * asset with a NEW detail when it is unknown, and then let processInventory move the detail to a
 * well-located or wrong-located state. loadInventoryItems must run before the list getters and
 * getInventoryCounters, because they return the fields it fills. Each scan path sets a found flag
 * that the activateSoundFor loops poll every 100 ms after enableSound, playing a sound and
 * clearing the flag.
 */
package com.fendatro.android.assetcontrol.managers;

import android.content.Context;
import android.os.Handler;

import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.entities.Inventory;
import com.fendatro.android.assetcontrol.entities.InventoryDetail;
import com.fendatro.android.assetcontrol.entities.InventoryDetailState;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.listitems.InventoryDetailItem;
import com.fendatro.android.assetcontrol.listitems.InventoryItem;
import com.fendatro.android.assetcontrol.services.AudioService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class InventoryManager {

    private final UnitOfWork unitOfWork;
    private Context context;
    /**
     * EPCs already handled in this session, so repeated reads of one tag are processed once;
     * clearRfidList replaces the set to allow them again.
     */
    private HashSet<String> rfidList = new HashSet<>();

    /**
     * Holds details in the PENDING, PENDING_WITH_ERROR and LOST states together; these lists stay
     * null until loadInventoryItems runs.
     */
    private List<InventoryDetailItem> inventoryPending;
    private List<InventoryDetailItem> inventoryWellLocated;
    private List<InventoryDetailItem> inventoryWrongLocated;
    private List<InventoryDetailItem> inventoryNew;
    /**
     * Counts keyed by state value and rebuilt by loadInventoryItems; the PENDING entry counts the
     * merged pending list, so it includes error and lost details, and it stays empty before the
     * first load.
     */
    private HashMap<Integer, Integer> inventoryCounters = new HashMap<>();

    /**
     * Zero means no inventory was given; the constructor only loads the Inventory entity when this
     * is positive.
     */
    private long inventoryId;
    private long locationId;
    private Inventory inventory;

    /**
     * Set by scan processing and cleared by the matching sound loop after each 100 ms tick.
     */
    private boolean newTagsFound = false;
    private boolean wrongTagsFound = false;
    private boolean wellTagsFound = false;
    private boolean canActivateSound;

    public InventoryManager(Context context) {
        this(context, 0, 0);
    }

    public InventoryManager(Context context, long inventoryId) {
        this(context, inventoryId, 0);
    }

    public InventoryManager(Context context, long inventoryId, long locationId) {
        unitOfWork = new UnitOfWork(context);
        this.context = context;

        this.inventoryId = inventoryId;
        this.locationId = locationId;

        // With an id of 0 or less the inventory stays null, so getInventory returns null for such
        // managers.
        if (inventoryId > 0) {
            this.inventory = unitOfWork.getInventoryRepository().findById(inventoryId);
        }
    }

    /**
     * Each state is queried separately and the three pending-like states are appended into the
     * first list returned.
     */
    public void loadInventoryItems() {
        this.inventoryPending = getInventoryDetailItems(InventoryDetailState.VALUE_PENDING);
        this.inventoryPending.addAll(getInventoryDetailItems(InventoryDetailState.VALUE_PENDING_WITH_ERROR));
        this.inventoryPending.addAll(getInventoryDetailItems(InventoryDetailState.VALUE_LOST));
        this.inventoryWellLocated = getInventoryDetailItems(InventoryDetailState.VALUE_WELL_LOCATED);
        this.inventoryWrongLocated = getInventoryDetailItems(InventoryDetailState.VALUE_WRONG_LOCATED);
        this.inventoryNew = getInventoryDetailItems(InventoryDetailState.VALUE_NEW);

        // The anonymous subclass initializer reads the lists assigned just above, so it must stay
        // after them.
        this.inventoryCounters = new HashMap<Integer, Integer>() {{
            put(InventoryDetailState.VALUE_PENDING, inventoryPending.size());
            put(InventoryDetailState.VALUE_WELL_LOCATED, inventoryWellLocated.size());
            put(InventoryDetailState.VALUE_WRONG_LOCATED, inventoryWrongLocated.size());
            put(InventoryDetailState.VALUE_NEW, inventoryNew.size());
        }};
    }

    public HashMap<Integer, Integer> getInventoryCounters() {
        return inventoryCounters;
    }

    public List<InventoryDetailItem> getInventoryPending() {
        return this.inventoryPending;
    }

    public List<InventoryDetailItem> getInventoryWellLocated() {
        return this.inventoryWellLocated;
    }

    /**
     * Unlike the other list getters this re-queries, so it reflects scans made since
     * loadInventoryItems; the counters are not updated by it.
     */
    public List<InventoryDetailItem> getInventoryWrongLocated() {
        this.inventoryWrongLocated = getInventoryDetailItems(InventoryDetailState.VALUE_WRONG_LOCATED);
        return this.inventoryWrongLocated;
    }

    public List<InventoryDetailItem> getInventoryNew() {
        return this.inventoryNew;
    }

    public Location getLocation(long locationId) {
        return unitOfWork.getLocationRepository().findById(locationId);
    }

    /**
     * Two steps: the detail rows for this state, inventory and location are fetched, then passed
     * to the asset meta repository, whose return value is the list handed back.
     */
    private List<InventoryDetailItem> getInventoryDetailItems(int stateId) {
        List<InventoryDetailItem> inventoryDetailItems = unitOfWork.getInventoryDetailRepository().getInventoryDetailItems(stateId, inventoryId, locationId);
        inventoryDetailItems = unitOfWork.getAssetMetaRepository().getInventoryDetailItems(inventoryDetailItems);

        return inventoryDetailItems;
    }

    public List<InventoryItem> getPendingOrInProcessInventories() {
        return unitOfWork.getInventoryRepository().findPendingsOrInProcess();
    }

    public List<Location> findByLevel(int level) {
        return unitOfWork.getLocationRepository().findByLevel(level);
    }

    /**
     * True only for three fixed client ids; findByParent passes the negation to the location
     * query.
     */
    private boolean canAuditNegativeLocations() {
        return Application.CLIENT_ID == 18 || Application.CLIENT_ID == 25 || Application.CLIENT_ID == 28;
    }

    public List<Location> findByParent(long parent) {
        return unitOfWork.getLocationRepository().findByParent(parent, !canAuditNegativeLocations());
    }

    private long getInventoryState(long inventoryId) {
        return unitOfWork.getInventoryRepository().getInventoryState(inventoryId);
    }

    public String getInventoryStateName(long inventoryStateId) {
        return unitOfWork.getInventoryStateRepository().findById(inventoryStateId).getName();
    }

    /**
     * Skips the write when the stored state already equals stateId.
     */
    public void changeInventoryState(int stateId) {
        if (getInventoryState(inventoryId) == stateId) {
            return;
        }

        unitOfWork.getInventoryRepository().setInventoryState(inventoryId, stateId);
    }

    /**
     * Returns early if this inventory already has a detail at this location, so entering the same
     * location again does not create a second set of pending rows; a location with no assets
     * creates nothing.
     */
    public void createInventoryDetail() {
        InventoryDetail inventoryDetail = unitOfWork.getInventoryDetailRepository().findByInventoryAndLocation(inventoryId, locationId);
        if (inventoryDetail != null) {
            return;
        }

        List<Asset> assets = unitOfWork.getAssetRepository().findByLocation(locationId);
        if (assets != null && assets.size() > 0) {
            unitOfWork.getInventoryDetailRepository().createPendingInventoryDetail(inventoryId, locationId, assets);
        }
    }

    /**
     * Skips the existing-detail check that createInventoryDetail makes, so every call asks the
     * repository to create pending rows for the location's assets.
     */
    public void createInventoryDetailStandAlone() {
        List<Asset> assets = unitOfWork.getAssetRepository().findByLocation(locationId);
        if (assets != null && assets.size() > 0) {
            unitOfWork.getInventoryDetailRepository().createPendingInventoryDetailStandAlone(inventoryId, locationId, assets);
        }
    }

    public List<Inventory> getFinishedInventories() {
        return unitOfWork.getInventoryRepository().getFinishedInventories();
    }

    public void clearRfidList() {
        rfidList = new HashSet<>();
    }

    public void finishInventory() {
        unitOfWork.getInventoryRepository().finalizeInventory(inventoryId);
    }

    public void finishInventory(String signatureFileName) {
        unitOfWork.getInventoryRepository().finalizeInventory(inventoryId, signatureFileName);
    }

    /**
     * Assets created during this inventory and all its details are removed first; then a planned
     * inventory outside standalone mode is reset to state 1, and any other inventory row is
     * deleted.
     */
    public void cancelInventory() {
        unitOfWork.getAssetRepository().deleteCreatedInInventory(inventoryId);
        unitOfWork.getInventoryDetailRepository().deleteByInventory(inventoryId);

        if (unitOfWork.getInventoryRepository().findById(inventoryId).isPlanned() && !Application.IS_STANDALONE) {
            unitOfWork.getInventoryRepository().setInventoryState(inventoryId, 1);
        } else {
            unitOfWork.getInventoryRepository().delete(inventoryId);
        }
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * The local inventoryId shadows the field, so this manager's own ids and loaded inventory are
     * left unchanged; the new inventory starts in state 1 with location 0.
     */
    public long saveNewInventory(String name, boolean isStockControl) {
        long inventoryId = unitOfWork.getInventoryRepository().getNextInventoryId();

        Inventory inventory = new Inventory();
        inventory.setId(inventoryId);
        inventory.setName(name);
        inventory.setInventoryStateId(1);

        inventory.setLocationId(0);

        inventory.setStockControl(isStockControl);

        unitOfWork.getInventoryRepository().save(inventory);

        return inventoryId;
    }

    public void processRfid(String epc) {
        // Invalid EPCs are dropped before the duplicate check, so they are never added to
        // rfidList.
        if (!Application.EPC_INFO.isValidEpc(epc)) {
            return;
        }

        // The check and the add happen together under the lock, so only one caller gets past it
        // for a given EPC; the repository work below runs outside the lock.
        synchronized (this) {
            if (this.rfidList.contains(epc)) {
                return;
            }

            this.rfidList.add(epc);
        }

        Asset asset = unitOfWork.getAssetRepository().findByEpc(epc);
        asset = processNewInventoryAssetByRfid(asset, epc);

        processInventory(asset);
    }

    /**
     * Barcodes get no validity check and no duplicate filter, so scanning the same barcode again
     * processes it again.
     */
    public void processBarcode(String barcode) {
        Asset asset = unitOfWork.getAssetRepository().findByBarcode(barcode);

        asset = processNewInventoryAssetByBarcode(asset, barcode);
        processInventory(asset);
    }

    public long findLocationForInventory(long inventoryId){
        return unitOfWork.getInventoryRepository().findById(inventoryId).getLocationId();
    }

    public void setIgnored(long inventoryDetailId) {
        unitOfWork.getInventoryDetailRepository().changeAssetState(inventoryDetailId, InventoryDetailState.VALUE_IGNORED);
    }

    private Asset processNewInventoryAssetByBarcode(Asset asset, String barcode) {
        if (asset != null) {
            return asset;
        }

        return createNewInventoryDetail(barcode);
    }

    private Asset processNewInventoryAssetByRfid(Asset asset, String epc) {
        if (asset != null) {
            return asset;
        }

        // Removes the first match of the EPC header before storing the code; replaceFirst treats
        // the header as a regular expression.
        return createNewInventoryDetail(epc.replaceFirst(Application.EPC_INFO.getEpcHeader(), ""));
    }

    /**
     * Builds an asset placed at the current location and flagged as created in this inventory,
     * which is what lets cancelInventory remove it, and as pending synchronization.
     */
    private Asset createNewInventoryDetail(String epc) {
        Asset asset = new Asset();
        asset.setEpc1(epc);
        asset.setCreatedInInventory(true);
        asset.setPendingSynchronization(true);
        asset.setLocationId(locationId);

        // Reading the max id and saving stay together under the manager's lock so two scans
        // through this manager do not pick the same id.
        synchronized (this) {
            asset.setId(unitOfWork.getAssetRepository().getMaxId() + 1);
            unitOfWork.getAssetRepository().save(asset);
        }

        // The NEW detail created here is found again by processInventory, and since NEW is not one
        // of the pending states that detail is left as it is.
        unitOfWork.getInventoryDetailRepository().createInventoryDetail(inventoryId, locationId, asset.getId(), InventoryDetailState.VALUE_NEW);
        newTagsFound = true;

        return asset;
    }

    /**
     * Example: an asset whose home is location A is scanned while counting B; with no detail at B
     * but a pending one at A, that detail is moved to B as wrong located.
     */
    private void processInventory(Asset asset) {
        InventoryDetail inventoryDetail = unitOfWork.getInventoryDetailRepository().findIfAssetExistsForInventoryAndLocation(inventoryId, locationId, asset.getId());

        if (inventoryDetail != null) {
            long currentStateId = inventoryDetail.getInventoryDetailStateId();

            // A detail here changes only when the asset's home is this location and the detail is
            // pending, pending with error or lost; well-located, new or foreign details stay as
            // they are.
            if (asset.getLocationId() == locationId) {
                if (currentStateId == InventoryDetailState.VALUE_PENDING || currentStateId == InventoryDetailState.VALUE_PENDING_WITH_ERROR || currentStateId == InventoryDetailState.VALUE_LOST) {
                    unitOfWork.getInventoryDetailRepository().changeAssetState(inventoryDetail.getId(), InventoryDetailState.VALUE_WELL_LOCATED);
                    wellTagsFound = true;
                }
            }
        } else {
            // Looks for the asset's detail anywhere in this inventory, for example a pending row
            // at its home location.
            inventoryDetail = unitOfWork.getInventoryDetailRepository().findIfAssetExistsForInventory(inventoryId, asset.getId());

            if (inventoryDetail != null) {
                //in standalone mode a tag stored as wrong located that is read in its own location becomes well located
                boolean isStoredWrongLocated = inventoryDetail.getInventoryDetailStateId() == InventoryDetailState.VALUE_WRONG_LOCATED;
                if (Application.IS_STANDALONE && asset.getLocationId() == locationId && isStoredWrongLocated) {
                    unitOfWork.getInventoryDetailRepository().setStateAndLocation(inventoryDetail.getId(), InventoryDetailState.VALUE_WELL_LOCATED, locationId);
                } else {
                    unitOfWork.getInventoryDetailRepository().setStateAndLocation(inventoryDetail.getId(), InventoryDetailState.VALUE_WRONG_LOCATED, locationId);
                }
            } else {
                // The asset has no detail in this inventory at all, so it is recorded here as
                // wrong located.
                unitOfWork.getInventoryDetailRepository().createInventoryDetail(inventoryId, locationId, asset.getId(), InventoryDetailState.VALUE_WRONG_LOCATED);
            }

            // Set for every branch of this else, including the standalone case that ends well
            // located.
            wrongTagsFound = true;
        }
    }

    public long getFinishedQty() {
        return unitOfWork.getInventoryRepository().getFinishedQty();
    }

    public long getPendingQty() {
        return unitOfWork.getInventoryRepository().getPendingQty();
    }

    public long getInProcessQty() {
        return unitOfWork.getInventoryRepository().getInProcessQty();
    }

    public Inventory getLastInventory() {
        return unitOfWork.getInventoryRepository().getLastInventory();
    }

    public void deleteInventoryDetail(long detailId) {
        unitOfWork.getInventoryDetailRepository().delete(detailId);
    }

    public void setPendingAsLost() {
        unitOfWork.getInventoryDetailRepository().setPendingAsLost(inventoryId, locationId);
    }

    public boolean isThereAnyDetail() {
        return unitOfWork.getInventoryDetailRepository().inventoryHasDetail(inventoryId);
    }

    public void enableSound() {
        canActivateSound = true;
    }

    public void disableSound() {
        canActivateSound = false;
    }

    public void activateSoundForNew() {
        // Each loop stops at its next tick after disableSound, because the rescheduled call checks
        // canActivateSound again; calling this twice while enabled starts two loops.
        if (!canActivateSound) return;

        // new Handler() binds to the calling thread's Looper, so this must be started from a
        // thread that has one, usually the main thread; at most one sound plays per tick however
        // many tags were read.
        new Handler().postDelayed(() -> {
            if (newTagsFound) {
                AudioService.playNewTag(context);
            }

            newTagsFound = false;
            activateSoundForNew();
        }, 100);
    }

    public void activateSoundForWrongLocated() {
        if (!canActivateSound) return;

        new Handler().postDelayed(() -> {
            if (wrongTagsFound) {
                AudioService.playWrongLocatedTag(context);
            }

            wrongTagsFound = false;
            activateSoundForWrongLocated();
        }, 100);
    }

    public void activateSoundForWellLocated() {
        if (!canActivateSound) return;

        new Handler().postDelayed(() -> {
            if (wellTagsFound) {
                AudioService.playWellLocatedTag(context);
            }

            wellTagsFound = false;
            activateSoundForWellLocated();
        }, 100);
    }

}
