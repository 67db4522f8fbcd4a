/*
 * Lists inventories with one row per InventoryItem, showing name, state, location and a combined
 * details line. Rows are inflated once and their views cached in a ViewHolder tag. The list handed
 * to the constructor is read directly. There is no setter, so each redraw shows whatever that list
 * holds at that moment.
 */
package com.fendatro.android.assetcontrol.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.listitems.InventoryItem;

import java.util.List;

public class InventoryListAdapter extends BaseAdapter {

    private List<InventoryItem> inventoryItemList;

    public InventoryListAdapter(List<InventoryItem> inventoryItemList) {
        this.inventoryItemList = inventoryItemList;
    }

    @Override
    public int getCount(){
        return inventoryItemList.size();
    }

    @Override
    public Object getItem(int pos){
        return inventoryItemList.get(pos);
    }

    @Override
    public long getItemId(int pos){
        // The inventory id serves as the row id.
        return inventoryItemList.get(pos).getInventoryId();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent){

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inventory_consult, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.inventory_consult_name);
            holder.state = convertView.findViewById(R.id.inventory_consult_state);
            holder.location = convertView.findViewById(R.id.inventory_consult_location);
            holder.details = convertView.findViewById(R.id.inventory_details);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InventoryItem item = (InventoryItem) getItem(pos);

        holder.name.setText(item.getName());
        holder.state.setText(item.getState());
        holder.location.setText(item.getLocation());
        // Builds details from category, cost center and responsible, skipping empty parts and
        // putting " | " only between present ones. For example, category "A", an empty cost center
        // and responsible "B" give "A | B". A null value in any of the three throws on isEmpty.
        String details = "";

        if (!item.getCategory().isEmpty()) details += item.getCategory();
        if (!item.getCostCenter().isEmpty()) details += (details.isEmpty() ? "" : " | ") + item.getCostCenter();
        if (!item.getResponsible().isEmpty()) details += (details.isEmpty() ? "" : " | ") + item.getResponsible();

        holder.details.setText(details);

        // The line is hidden when no part was present. It is set back to visible otherwise, since
        // the row may be recycled from one where it was hidden.
        holder.details.setVisibility(details.isEmpty() ? View.GONE : View.VISIBLE);

        return convertView;
    }

    private class ViewHolder{
        TextView name;
        TextView state;
        TextView location;
        TextView details;
    }
}
