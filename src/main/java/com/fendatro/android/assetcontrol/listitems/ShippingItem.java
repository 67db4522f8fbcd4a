package com.fendatro.android.assetcontrol.listitems;

import java.util.Date;

/**
 * List row for a shipping, with the full names of its locations. A received date is set only on
 * receptions, and it is kept as the text the server sent.
 */
public class ShippingItem {

    private long shippingId;
    private String name;
    private Date createdDate;
    private String originLocation;
    private String destinationLocation;
    private String receivedDate;

    public ShippingItem(long shippingId, String name, Date createdDate, String originLocation,
                        String destinationLocation) {
        this.shippingId = shippingId;
        this.name = name;
        this.createdDate = createdDate;
        this.originLocation = originLocation;
        this.destinationLocation = destinationLocation;
    }

    public long getShippingId() {
        return shippingId;
    }

    public String getName() {
        return name;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public String getOriginLocation() {
        return originLocation;
    }

    public String getDestinationLocation() {
        return destinationLocation;
    }

    public String getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(String receivedDate) {
        this.receivedDate = receivedDate;
    }
}
