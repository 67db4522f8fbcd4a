/*
 * Shows per-category sent totals as rows. Count and item come from the list passed to the
 * constructor. getView reuses or inflates the sent-report row and caches its two text views in a
 * ViewHolder stored in the tag. On each call it sets the category description and the sent total
 * for the item at the position.
 */
package com.fendatro.android.assetcontrol.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.listitems.StatisticsItem;

import java.util.List;

public class StatisticsSentAdapter extends BaseAdapter {

    private List<StatisticsItem> statisticsItems;

    public StatisticsSentAdapter(List<StatisticsItem> statisticsItems) {

        this.statisticsItems = statisticsItems;
    }

    @Override
    public int getCount() {
        return statisticsItems.size();
    }

    @Override
    public Object getItem(int position) {
        return statisticsItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so ids are only as stable and distinct as that method
        // makes them.
        return statisticsItems.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            // This layout is expected to hold only the category and sent-quantity views; the
            // received and difference views are not looked up here.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistics_sent_report, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.categoryDescription = convertView.findViewById(R.id.category_textview);
            viewHolder.totalSent = convertView.findViewById(R.id.quantity_sent_textview);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        StatisticsItem item = (StatisticsItem) getItem(position);

        viewHolder.categoryDescription.setText(item.getCategoryDescription());
        // String.valueOf is needed because setText with an int would be read as a string resource
        // id.
        viewHolder.totalSent.setText(String.valueOf(item.getTotalSent()));

        return convertView;
    }

    private class ViewHolder {
        TextView categoryDescription;
        TextView totalSent;
    }
}
