/*
 * Records a shipping that is built by scanning: each valid, first-seen tag whose asset exists is
 * saved as a new read detail of the shipping. The constructor loads the item list ordered by
 * package and seeds the count from the stored details, so a resumed scan continues from the saved
 * total. Scans do not refresh the item list, which changes only when loadItems runs again. A 100
 * ms loop plays a cue after scans, and deleteShippingLocal removes the details and then the
 * shipping.
 */
package com.fendatro.android.assetcontrol.managers;

import android.content.Context;
import android.os.Handler;

import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.entities.ShippingDetail;
import com.fendatro.android.assetcontrol.enumerators.RECEPTION_ORDERBY;
import com.fendatro.android.assetcontrol.listitems.ShippingDetailItem;
import com.fendatro.android.assetcontrol.services.AudioService;

import java.util.HashSet;
import java.util.List;

public class ShippingScanManager {
    private Context context;
    private final UnitOfWork unitOfWork;
    private HashSet<String> rfidList = new HashSet<>();
    private long shippingId;
    private long rfidCount;
    private List<ShippingDetailItem> shippingDetailItems;
    private boolean activateSound;
    private boolean canActivateSound;

    public ShippingScanManager(Context context, long shippingId) {
        this.context = context;
        unitOfWork = new UnitOfWork(context);
        this.shippingId = shippingId;

        this.loadItems();

        this.rfidCount = unitOfWork.getShippingDetailRepository().countByShipping(shippingId);
    }

    public long getRfidCount(){
        return rfidCount;
    }

    public void processRfid(String rfid) {

        if (!Application.EPC_INFO.isValidEpc(rfid))
            return;

        // The check and the insert share one lock, so two threads that read the same tag at once
        // cannot both pass.
        synchronized (this){
            if (rfidList.contains(rfid))
                return;
            else{
                rfidList.add(rfid);
            }

        }

        Asset asset = unitOfWork.getAssetRepository().findByEpc(rfid);
        if (asset == null)
            return;

        // The sound is flagged for any known asset, before its detail is saved.
        activateSound = true;

        addAssetToList(asset);
    }

    public void loadItems(){
        // This is a snapshot ordered by package; callers reload it to see details added by scans.
        this.shippingDetailItems = unitOfWork.getShippingDetailRepository().getShippingDetailItems(this.shippingId, RECEPTION_ORDERBY.PACKAGE);
    }

    public List<ShippingDetailItem> getShippingDetailItems(){
        return shippingDetailItems;
    }

    public void syncShipping() {
        new ShippingManager(context, shippingId).syncShipping();
    }

    public void deleteShippingLocal(){
        //Se borran todos los details
        unitOfWork.getShippingDetailRepository().deleteByShipping(this.shippingId);

        //Se borra el shipping
        unitOfWork.getShippingRepository().delete(this.shippingId);
    }

    private void addAssetToList(Asset asset) {

        // A new detail is saved for each first-seen known asset with no lookup for an existing
        // one, so repeats are filtered only by rfidList within this manager.
        ShippingDetail shippingDetail = new ShippingDetail();
        shippingDetail.setAssetId(asset.getId());
        shippingDetail.setShippingId(this.shippingId);
        shippingDetail.setRead(true);

        unitOfWork.getShippingDetailRepository().save(shippingDetail);
        // The increment uses the same lock as rfidList because scans can arrive on several
        // threads.
        synchronized (this){
            rfidCount++;
        }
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
}
