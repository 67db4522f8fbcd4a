/*
 * Backs a list of assets with one row per AssetItem, showing EPC, description, code, type,
 * location and category. Each row is inflated once, and its text views are cached in a ViewHolder
 * stored as the view's tag, so recycled rows skip the lookups. The adapter starts empty. setList
 * swaps in a whole new list and tells the attached view to redraw.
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

public class AssetConsultAdapter extends BaseAdapter {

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
        // The asset id serves as the row id instead of the position.
        return list.get(pos).getAssetId();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent){
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // views are looked up once. Otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_asset_consult, parent, false);
            holder = new ViewHolder();
            holder.epc = convertView.findViewById(R.id.asset_consult_epc_item);
            holder.description = convertView.findViewById(R.id.asset_consult_description_item);
            holder.code = convertView.findViewById(R.id.asset_consult_code_item);
            holder.type = convertView.findViewById(R.id.asset_consult_type_item);
            holder.location = convertView.findViewById(R.id.asset_consult_location_item);
            holder.category = convertView.findViewById(R.id.asset_consult_category_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AssetItem item = list.get(pos);
        // findViewById returns null for an id the inflated layout lacks, so each field is checked
        // and a missing one is skipped rather than throwing.
        if (holder.epc != null) holder.epc.setText(item.getEpc1());
        if (holder.description != null) holder.description.setText(item.getDescription());
        if (holder.code != null) holder.code.setText(item.getCode());
        if (holder.type != null) holder.type.setText(item.getType());
        if (holder.location != null) holder.location.setText(item.getLocation());
        if (holder.category != null) holder.category.setText(item.getCategory());
        // Visibility is set in both branches because a recycled row may still be GONE from an
        // earlier item with an empty code. A null code throws here.
        if (item.getCode().isEmpty()) {
            if (holder.code != null) holder.code.setVisibility(View.GONE);
        } else {
            if (holder.code != null) holder.code.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public void setList(ArrayList<AssetItem> list){
        // The given list is kept by reference, not copied, so later changes to it appear on the
        // next redraw.
        this.list = list;
        notifyDataSetChanged();
    }

    private class ViewHolder{
        TextView epc;
        TextView description;
        TextView code;
        TextView type;
        TextView location;
        TextView category;
    }
}
