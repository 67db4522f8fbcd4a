/*
 * Marks the details of a prebuilt shipping as read when the RFID tag of their asset is scanned,
 * and keeps a running count of read items for the screen. Each scan goes through processRfid,
 * which drops invalid and repeated tags, looks up the asset and saves the matching detail as read.
 * The count is seeded from the stored read quantities when getShippingDetailItems first finds it
 * at zero. A 100 ms loop started by activateSound plays the tag-found sound when a scan has set
 * the pending flag.
 */
package com.fendatro.android.assetcontrol.managers;

import android.content.Context;
import android.os.Handler;

import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.entities.Shipping;
import com.fendatro.android.assetcontrol.entities.ShippingDetail;
import com.fendatro.android.assetcontrol.enumerators.RECEPTION_ORDERBY;
import com.fendatro.android.assetcontrol.listitems.ShippingDetailItem;
import com.fendatro.android.assetcontrol.services.AudioService;

import java.util.HashSet;
import java.util.List;

public class ShippingPrebuiltReceptionManager {
    private Context context;
    private final UnitOfWork unitOfWork;
    /**
     * Holds every tag seen by this manager, so a repeated read of the same tag is dropped before
     * any database lookup.
     */
    private HashSet<String> rfidList = new HashSet<>();
    /**
     * Set by a scan that marks a detail read and cleared by the sound loop, so several reads
     * within one 100 ms tick give a single sound.
     */
    private boolean activateSound;
    private boolean canActivateSound;
    private long shippingId;
    /**
     * Zero means the count has not been seeded yet; see getShippingDetailItems.
     */
    private long rfidCount;

    public ShippingPrebuiltReceptionManager(Context context, long shippingId) {
        this.context = context;
        unitOfWork = new UnitOfWork(context);
        this.shippingId = shippingId;
    }

    public Location getLocation() {
        Shipping shipping = unitOfWork.getShippingRepository().findById(shippingId);
        return unitOfWork.getLocationRepository().findById(shipping.getDestinationLocationId());
    }

    public List<ShippingDetailItem> getShippingDetailItems(RECEPTION_ORDERBY orderBy) {
        List<ShippingDetailItem> shippingDetailItemList = unitOfWork.getShippingDetailRepository().getShippingDetailItems(shippingId, orderBy);

        // The sum runs only while the count is zero, so later calls keep the in-memory count; for
        // example, read quantities 1, 0 and 1 seed it to 2. If all quantities are zero, it stays
        // zero and the sum runs again on the next call.
        if (rfidCount == 0){
            for (ShippingDetailItem shippingDetailItem : shippingDetailItemList) {
                this.rfidCount += shippingDetailItem.getReadQty();
            }
        }

        return shippingDetailItemList;
    }

    //Muestra cuantos items debe traer
    public long getShippingDetailsAmount(){
        // Counts all stored details of the shipping, read or not.
        return unitOfWork.getShippingDetailRepository().getByShipping(this.shippingId).size();
    }

    public void processRfid(String rfid) {
        if (!Application.EPC_INFO.isValidEpc(rfid))
            return;

        // HashSet.add returns false for a tag that is already present, so each tag is handled once
        // per manager.
        if (!rfidList.add(rfid))
            return;

        Asset asset = unitOfWork.getAssetRepository().findByEpc(rfid);
        if (asset == null)
            return;

        ShippingDetail shippingDetail = unitOfWork.getShippingDetailRepository().getByShippingAndAsset(this.shippingId, asset.getId());
        // Only an unread detail of this shipping changes the count and the sound flag, so assets
        // outside the shipping and details that are already read are ignored.
        if (shippingDetail != null && !shippingDetail.isRead()) {
            shippingDetail.setRead(true);

            unitOfWork.getShippingDetailRepository().save(shippingDetail);

            rfidCount++;

            activateSound = true;
        }
        
    }
    
    public long getRfidCount(){
        return this.rfidCount;
    }

    public void syncShipping() {
        new ShippingManager(context, shippingId).syncShipping();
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

        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(() -> {
            if (activateSound)
                AudioService.playTagFoundAction(context);

            activateSound = false; //Se resetea el booleano

            // Re-posting keeps the loop ticking every 100 ms, and the canActivateSound check at
            // the top ends it after disableSound.
            this.activateSound(); //Se llama recursivamente hasta desactivarse

        }, 100L);
    }
}
