/*
 * Backs a ListView with a list of Inventory rows, each drawn as one text line holding the
 * inventory name, with the inventory id as the row id. setList swaps in a whole new list and tells
 * the view to redraw; the other methods just read from whatever list is current.
 */
package com.fendatro.android.assetcontrol.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendatro.android.assetcontrol.entities.Inventory;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the finished inventories that can be exported. The row id is the inventory id.
 */
public class StandAloneExportAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 until setList is first called.
     */
    private List<Inventory> list = new ArrayList<>();

    /**
     * The given list is kept as is, not copied; passing null makes getCount throw a
     * NullPointerException.
     */
    public void setList(List<Inventory> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when Android passes one; otherwise it inflates the platform
        // one-line layout, whose root is a TextView, which is why the cast below holds.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        ((TextView) convertView).setText(list.get(position).getName());

        return convertView;
    }
}
