/*
 * Backs a ListView with the strings given to setList, which replaces the list and redraws it. Each
 * row is a recycled simple_list_item_1 TextView showing one string, and a row's id is its
 * position.
 */
package com.fendatro.android.assetcontrol.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the names of the files that can be imported, one text row each.
 */
public class ImportFileAdapter extends BaseAdapter {

    private List<String> list = new ArrayList<>();

    public void setList(List<String> list) {
        // The list is kept by reference, so the caller's later changes show on the next redraw.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A view is inflated only when none is recycled; the root of simple_list_item_1 is a
            // TextView, which allows the cast.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        ((TextView) convertView).setText(list.get(position));

        return convertView;
    }
}
