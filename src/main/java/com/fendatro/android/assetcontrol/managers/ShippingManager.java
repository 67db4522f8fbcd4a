/*
 * Wraps repository queries and the upload of one shipping, chosen by the id given to the
 * constructor, 0 by default. syncShipping marks that shipping as syncing, passes it to
 * UploadManager, and on success deletes the shipping and its details; on failure it clears the
 * flag, shows a toast and broadcasts BROAD_SYNC_ERROR. The location finders and list queries pass
 * straight through to the repositories.
 */
package com.fendatro.android.assetcontrol.managers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.entities.Shipping;
import com.fendatro.android.assetcontrol.enumerators.RECEPTION_ORDERBY;
import com.fendatro.android.assetcontrol.listitems.ShippingDetailItem;
import com.fendatro.android.assetcontrol.listitems.ShippingItem;

import java.util.List;

public class ShippingManager {

    /**
     * Action of the broadcast sent when syncShipping fails; screens that register a receiver for
     * it learn of the error.
     */
    public static final String BROAD_SYNC_ERROR = "BroadSyncError";
    private final UnitOfWork unitOfWork;
    private Context context;
    private long shippingId;

    public ShippingManager(Context context) {
        this(context, 0);
    }

    public ShippingManager(Context context, long shippingId) {
        this.context = context;
        this.unitOfWork = new UnitOfWork(context);
        this.shippingId = shippingId;
    }

    public List<ShippingItem> getPendingSendShippings(boolean showInProgressSending) {
        return unitOfWork.getShippingRepository().findSendPendings(showInProgressSending);
    }

    public List<ShippingItem> getPendingReceiveShippings() {
        return unitOfWork.getShippingRepository().findReceivePendings();
    }

    public long findOriginLocation() {
        return unitOfWork.getShippingRepository().findById(shippingId).getOriginLocationId();
    }

    public long findDestinationLocation() {
        return unitOfWork.getShippingRepository().findById(shippingId).getDestinationLocationId();
    }

    public Location getLocation(long id) {
        return unitOfWork.getLocationRepository().findById(id);
    }

    public List<Location> findByLevel(int level) {
        return unitOfWork.getLocationRepository().findByLevel(level);
    }

    public List<Location> findSingleList(long parent) {
        return unitOfWork.getLocationRepository().findSingleList(parent);
    }

    public List<Location> findByLevelAndLocation(int level, long location) {
        return unitOfWork.getLocationRepository().findByLevelAndLocation(level, location);
    }

    public List<Location> findByParent(long parent) {
        return unitOfWork.getLocationRepository().findByParent(parent);
    }

    public ShippingItem getShippingItem() {
        return unitOfWork.getShippingRepository().getShippingItemById(shippingId);
    }

    public List<ShippingDetailItem> getShippingDetailItems(RECEPTION_ORDERBY order) {
        return unitOfWork.getShippingDetailRepository().getShippingDetailItems(shippingId, order);
    }

    /**
     * Details are removed before the shipping row they belong to.
     */
    public void deleteShipping() {
        unitOfWork.getShippingDetailRepository().deleteByShipping(shippingId);
        unitOfWork.getShippingRepository().delete(shippingId);
    }

    public void syncShipping() {
        // The flag is saved before the upload starts, so areShippingsCurrentlySyncing reports this
        // shipping while it is in flight.
        setSyncing(true);

        new UploadManager(context).saveShipping(shippingId, new UploadManager.OnSyncListener() {
            @Override
            public void onSyncOk(String message) {
                // The flag is not cleared on success because the shipping row is deleted.
                deleteShipping();
            }

            @Override
            public void onSyncError(String message) {
                Log.w(ShippingManager.class.getSimpleName(), "Sync error in syncShipping: " + message);
                setSyncing(false);
                Toast.makeText(context, R.string.shipping_sync_error, Toast.LENGTH_LONG).show();

                Intent intent = new Intent(BROAD_SYNC_ERROR);
                context.sendBroadcast(intent);
            }

            @Override
            public void onSyncProgressMax(int max) {

            }

            @Override
            public void onSyncProgress(int progress) {

            }
        });
    }

    /**
     * Reads, changes and saves the whole shipping row; the shipping must exist.
     */
    private void setSyncing(boolean state) {
        Shipping shipping = unitOfWork.getShippingRepository().findById(shippingId);
        shipping.setSyncing(state);
        unitOfWork.getShippingRepository().save(shipping);
    }

    public boolean areShippingsCurrentlySyncing() {
        return unitOfWork.getShippingRepository().areShippingsCurrentlySyncing();
    }

    /**
     * syncShipping clears the flag only in onSyncError, so the flag from an upload that never
     * reports back stays stored; this passes the handling of such shippings to the repository.
     */
    public void fixAllInterruptedSynchronizations() {
        unitOfWork.getShippingRepository().fixAllInterruptedSynchronizations();
    }
}
