/*
 * Shows assets in enrollment detail rows with description, code, type and location. A row is
 * inflated once, its four text views are cached in a ViewHolder kept in the view's tag, and it is
 * refilled for each position. setList swaps in a new list and triggers a redraw.
 */
package com.fendatro.android.assetcontrol.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.listitems.AssetItem;

import java.util.ArrayList;

public class EnrollSelectionAdapter extends BaseAdapter {

    private ArrayList<AssetItem> list = new ArrayList<AssetItem>();

    @Override
    public int getCount(){
        return list.size();
    }

    @Override
    public Object getItem(int pos){
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos){
        return list.get(pos).getAssetId();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent){
        ViewHolder holder;
        // New rows inflate the layout and cache the four text views. Reused rows take the cached
        // holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_enroll_detail, parent, false);
            holder = new ViewHolder();
            holder.description = convertView.findViewById(R.id.enroll_detail_description_item);
            holder.code = convertView.findViewById(R.id.enroll_detail_code_item);
            holder.type = convertView.findViewById(R.id.enroll_detail_type_item);
            holder.location = convertView.findViewById(R.id.enroll_detail_location_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AssetItem item = list.get(pos);
        // These views are not null-checked, so the layout must contain all four ids or binding
        // throws.
        holder.description.setText(item.getDescription());
        holder.code.setText(item.getCode());
        holder.type.setText(item.getType());
        holder.location.setText(item.getLocation());
        return convertView;
    }

    public void setList(ArrayList<AssetItem> list){
        // The caller's list is held by reference, and the redraw reads from it directly.
        this.list = list;
        notifyDataSetChanged();
    }

    private class ViewHolder{
        TextView description;
        TextView code;
        TextView type;
        TextView location;
    }
}
