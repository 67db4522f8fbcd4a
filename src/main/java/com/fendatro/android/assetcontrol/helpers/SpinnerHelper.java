/*
 * Builds ArrayAdapters that show each list item by its full hierarchical name, using a custom row
 * layout for both the closed spinner and its drop-down. Every element in the list must implement
 * HierarchyEntity. The cast is made only when a row is drawn, so a wrong element type fails at
 * that point and not when the adapter is created.
 */
package com.fendatro.android.assetcontrol.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.interfaces.HierarchyEntity;

import java.util.List;

public class SpinnerHelper {
    /**
     * Reuses convertView when the list recycles a row and inflates a new TextView only when it is
     * null; the layout's root must therefore be a TextView.
     */
    private static View getDropdownItem(Context context, @Nullable View convertView, @NonNull ViewGroup parent, String value) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.simple_spinner_dropdown_custom_item, parent, false);
        }
        view.setText(value);
        return view;
    }

    public static <T> ArrayAdapter<T> getHierarchyArrayAdapter(Context context, List<T> list){
        // The list passed in is read directly by getView and getDropDownView, so changes to it
        // show on the next redraw.
        ArrayAdapter<T> spinnerArrayAdapter = new ArrayAdapter<T>(context, R.layout.simple_spinner_dropdown_custom_item,  list) {

            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // getFullname replaces the adapter's default toString text, so the closed spinner
                // and its drop-down show the same label.
                return getDropdownItem(context, convertView, parent, ((HierarchyEntity) list.get(position)).getFullname());
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                return getDropdownItem(context, convertView, parent, ((HierarchyEntity) list.get(position)).getFullname());
            }
        };

        return spinnerArrayAdapter;
    }
}
