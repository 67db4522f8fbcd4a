/*
 * Shows received shipments as list rows. getCount, getItem and getItemId read from the list given
 * to the constructor, which is kept by reference rather than copied. getView inflates the row
 * layout only when no recycled row is passed in. It caches the row's four text views in a
 * ViewHolder kept as the view's tag, then fills them from the item at the requested position.
 */
package com.fendatro.android.assetcontrol.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.listitems.ShippingItem;

import java.util.List;

public class ShippingListReceiveAdapter extends BaseAdapter {

    private List<ShippingItem> shippingItemList;

    public ShippingListReceiveAdapter(List<ShippingItem> shippingItemList) {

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
        // The row id is the shipping id rather than the position, so a row keeps its id when items
        // are reordered.
        return shippingItemList.get(position).getShippingId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A null convertView means there is no row to reuse. Otherwise the recycled row already
        // carries its ViewHolder in its tag, so the findViewById lookups are skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shipping_consult_receive, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = convertView.findViewById(R.id.shipping_consult_name);
            viewHolder.date = convertView.findViewById(R.id.shipping_consult_date);
            viewHolder.locationOrigin = convertView.findViewById(R.id.shipping_consult_location_origin);
            viewHolder.location = convertView.findViewById(R.id.shipping_consult_location);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ShippingItem shippingItem = (ShippingItem) getItem(position);

        viewHolder.name.setText(shippingItem.getName());
        // The received date is shown exactly as the item returns it, with no formatting applied
        // here.
        viewHolder.date.setText(shippingItem.getReceivedDate());
        // The arrows set origin apart from destination within the row.
        viewHolder.locationOrigin.setText("← " + shippingItem.getOriginLocation());
        viewHolder.location.setText("→ " + shippingItem.getDestinationLocation());

        return convertView;
    }

    private class ViewHolder {
        TextView name;
        TextView date;
        TextView locationOrigin;
        TextView location;
    }
}
