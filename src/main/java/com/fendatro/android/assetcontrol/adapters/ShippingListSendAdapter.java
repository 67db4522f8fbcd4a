/*
 * Shows sent shipments as list rows. The count, item and id come from the list given to the
 * constructor, kept by reference. getView inflates the send row layout only when no recycled row
 * is passed in and caches its text views in a ViewHolder stored as the view's tag. On each call it
 * fills those views from the item at the position, formatting the creation date itself.
 */
package com.fendatro.android.assetcontrol.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.listitems.ShippingItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ShippingListSendAdapter extends BaseAdapter {

    private List<ShippingItem> shippingItemList;

    public ShippingListSendAdapter(List<ShippingItem> shippingItemList) {

        this.shippingItemList = shippingItemList;
    }

    @Override
    public int getCount() {
        return shippingItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return shippingItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the shipping id, so it stays with the item whatever its position.
        return shippingItemList.get(position).getShippingId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Rows are inflated only when none can be recycled; a reused row gets its ViewHolder back
        // from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shipping_consult_send, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = convertView.findViewById(R.id.shipping_consult_name);
            viewHolder.date = convertView.findViewById(R.id.shipping_consult_date);
            viewHolder.originLocation = convertView.findViewById(R.id.shipping_consult_origin_location);
            viewHolder.destinationLocation = convertView.findViewById(R.id.shipping_consult_destination_location);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ShippingItem shippingItem = (ShippingItem) getItem(position);

        // A new formatter is built on every call in the device's default locale. The pattern gives
        // abbreviated weekday, two-digit day, abbreviated month, then 24-hour hours and minutes,
        // with no year. Because the instance is local, it is never shared between threads.
        DateFormat format = new SimpleDateFormat("EEE, dd MMM, HH:mm", Locale.getDefault());

        viewHolder.name.setText(shippingItem.getName());
        viewHolder.date.setText(format.format(shippingItem.getCreatedDate()));
        // Origin and destination are shown without the arrow markers used by the receive adapter.
        viewHolder.originLocation.setText(shippingItem.getOriginLocation());
        viewHolder.destinationLocation.setText(shippingItem.getDestinationLocation());

        return convertView;
    }

    private class ViewHolder {
        TextView name;
        TextView date;
        TextView originLocation;
        TextView destinationLocation;
    }
}
