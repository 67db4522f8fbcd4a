/*
 * Runs an inventory count at one location: each valid, first-seen tag whose asset is known and not
 * yet recorded for this inventory and location becomes a new detail marked well located. The
 * constructor reads whether the inventory is a stock-control one, loads the detail items and seeds
 * the count from the stored details, so a resumed count keeps its total. Scans go from processRfid
 * to processInventory, which saves the detail, increments the count and flags the sound cue. The
 * inventory state can be read and changed, and a 100 ms loop plays the cue.
 */
package com.fendatro.android.assetcontrol.managers;

import android.content.Context;
import android.os.Handler;

import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.entities.InventoryDetail;
import com.fendatro.android.assetcontrol.entities.InventoryDetailState;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.listitems.InventoryStockDetailItem;
import com.fendatro.android.assetcontrol.services.AudioService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class StockInventoryManager {

    private final UnitOfWork unitOfWork;
    private Context context;
    private long inventoryId;
    private long locationId;
    private List<InventoryStockDetailItem> inventoryDetails;
    private HashSet<String> rfidList = new HashSet<>();
    /**
     * Starts at the number of details already stored for this inventory and location, and grows by
     * one for each newly saved detail.
     */
    private long rfidCount;
    /**
     * Read once from the inventory record in the constructor; later changes to that record are not
     * reflected.
     */
    private final boolean stockInventory;
    private boolean activateSound;
    private boolean canActivateSound;

    public StockInventoryManager(Context context, long inventoryId, long locationId) {
        this.unitOfWork = new UnitOfWork(context);
        this.context = context;
        this.inventoryId = inventoryId;
        this.locationId = locationId;
        this.stockInventory = unitOfWork.getInventoryRepository().findById(inventoryId).isStockControl();

        this.loadInventoryItems();

        this.rfidCount = unitOfWork.getInventoryDetailRepository().countByInventoryAndLocation(inventoryId, locationId);
    }

    /**
     * Replaces the list with a fresh query; scans do not change it, so callers reload after
     * scanning.
     */
    public void loadInventoryItems() {
        this.inventoryDetails = unitOfWork.getInventoryDetailRepository().getInventoryStockDetailItems(this.inventoryId, this.locationId);
    }

    public List<InventoryStockDetailItem> getInventoryDetails(){
        // Returns a new ArrayList, so changes that callers make to the result do not reach the
        // manager's list.
        List <InventoryStockDetailItem> synchronize = Collections.synchronizedList(this.inventoryDetails);
        return new ArrayList<>(synchronize);
    }

    /**
     * Uses the argument rather than this manager's locationId, so any location can be looked up.
     */
    public Location getLocation(long locationId){
        return unitOfWork.getLocationRepository().findById(locationId);
    }

    public long getRfidCount(){
        return this.rfidCount;
    }
    public long getInventoryState(long id){
        return unitOfWork.getInventoryRepository().getInventoryState(id);
    }

    /**
     * Writes only when the stored state differs, so setting the current state again does no
     * database write.
     */
    public void changeInventoryState(int state){
        if(getInventoryState(inventoryId) == state)
            return;

        unitOfWork.getInventoryRepository().setInventoryState(inventoryId, state);
    }

    public void processRfid(String rfid) {

        if (!Application.EPC_INFO.isValidEpc(rfid))
            return;

        // The membership check and the insert share one lock, so concurrent reads of one tag pass
        // only once.
        synchronized (this){
            if (rfidList.contains(rfid))
                return;
            else{
                rfidList.add(rfid);
            }

        }

        // A tag with no matching asset stays in rfidList, so this manager never looks it up again.
        Asset asset = unitOfWork.getAssetRepository().findByEpc(rfid);

        if (asset == null)
            return;

        processInventory(asset);
    }

    /**
     * Also skips assets already stored for this inventory and location, such as ones saved before
     * this manager existed, whose tags rfidList has not seen.
     */
    private void processInventory(Asset asset){
        //Si ya existe en el inventario no debería guardarse
        if (unitOfWork.getInventoryDetailRepository().findIfAssetExistsForInventoryAndLocation(this.inventoryId, this.locationId, asset.getId()) != null)
            return;

        InventoryDetail inventoryDetail = new InventoryDetail();

        inventoryDetail.setAssetId(asset.getId());
        inventoryDetail.setDate(new Date());
        inventoryDetail.setInventoryId(this.inventoryId);
        inventoryDetail.setLocationId(this.locationId);
        inventoryDetail.setInventoryDetailStateId(InventoryDetailState.VALUE_WELL_LOCATED);

        unitOfWork.getInventoryDetailRepository().save(inventoryDetail);
        // Locked like rfidList, because scans can run on several threads.
        synchronized (this){
            rfidCount++;
        }

        // The sound is flagged only after a new detail is saved, so rescanning recorded assets
        // stays silent.
        activateSound = true;
    }

    public void enableSound(){
        this.canActivateSound = true;
    }

    public void disableSound(){
        this.canActivateSound = false;
    }

    public void activateSound() {

        if (!this.canActivateSound)
            return;

        // Handler() binds to the calling thread's Looper, and each tick re-posts itself until
        // disableSound clears canActivateSound.
        new Handler().postDelayed(() -> {
            if (activateSound)
                AudioService.playTagFoundAction(context);

            activateSound = false; //Se resetea el booleano

            this.activateSound(); //Se llama recursivamente hasta desactivarse

        }, 100L);
    }

    public boolean isStockInventory(){
        return stockInventory;
    }
}
