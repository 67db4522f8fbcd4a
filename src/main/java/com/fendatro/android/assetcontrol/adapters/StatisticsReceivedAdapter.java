/*
 * Shows per-category sent and received totals as rows, with the difference colour-coded. Count and
 * item come from the list passed to the constructor. getView reuses or inflates a row and caches
 * its four text views in a ViewHolder tag. It then picks the difference colour by comparing the
 * totals before setting all four texts.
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

public class StatisticsReceivedAdapter extends BaseAdapter {

    private List<StatisticsItem> statisticsItems;

    public StatisticsReceivedAdapter(List<StatisticsItem> statisticsItems) {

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

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistics_received_report, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.categoryDescription = convertView.findViewById(R.id.category_textview);
            viewHolder.quantitySent = convertView.findViewById(R.id.quantity_sent_textview);
            viewHolder.quantityReceived = convertView.findViewById(R.id.quantity_received_textview);
            viewHolder.quantityDifference = convertView.findViewById(R.id.quantity_diff_textview);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        StatisticsItem item = (StatisticsItem) getItem(position);

        // A colour is set in all three branches, so a recycled row never keeps a stale colour. For
        // example, 10 sent and 12 received is blue, 10 sent and 7 received is red, and 10 and 10
        // is the dark accent.
        if (item.getTotalSent() != item.getTotalReceived()) {

            if (item.getTotalReceived() > item.getTotalSent()) {

                viewHolder.quantityDifference.setTextColor(convertView.getResources().getColor(R.color.colorBlue));

            } else {

                viewHolder.quantityDifference.setTextColor(convertView.getResources().getColor(R.color.red));
            }

        } else {

            viewHolder.quantityDifference.setTextColor(convertView.getResources().getColor(R.color.colorAccentDark));
        }

        viewHolder.categoryDescription.setText(item.getCategoryDescription());
        // Numbers are turned into strings first because setText with an int would be taken as a
        // string resource id.
        viewHolder.quantitySent.setText(String.valueOf(item.getTotalSent()));
        viewHolder.quantityReceived.setText(String.valueOf(item.getTotalReceived()));
        // The difference shown comes from the item's getDifference, not from the two totals
        // compared above.
        viewHolder.quantityDifference.setText(String.valueOf(item.getDifference()));

        return convertView;
    }

    private class ViewHolder {
        TextView categoryDescription;
        TextView quantitySent;
        TextView quantityReceived;
        TextView quantityDifference;
    }
}
