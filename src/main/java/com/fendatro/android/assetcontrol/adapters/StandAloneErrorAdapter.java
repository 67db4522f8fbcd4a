/*
 * Shows StandAloneError.Summary entries as styled rows. The list starts empty and is swapped
 * wholesale by setList, which tells the attached widget to refresh. getView reuses or inflates a
 * row and fills in the error and description. It puts up to three sample lines into fixed slots
 * and then reapplies the error colours and background on every bind.
 */
package com.fendatro.android.assetcontrol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.listitems.StandAloneError;

import java.util.ArrayList;
import java.util.List;

public class StandAloneErrorAdapter extends BaseAdapter {

    /**
     * The list starts empty, so getCount returns 0 until setList is called.
     */
    private List<StandAloneError.Summary> list = new ArrayList<>();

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
        // The row id comes from the summary's own id, not from its position.
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_standalone_error, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.error = convertView.findViewById(R.id.text_error);
            viewHolder.description = convertView.findViewById(R.id.text_description);
            viewHolder.text_sample_one = convertView.findViewById(R.id.text_sample_one);
            viewHolder.text_sample_two = convertView.findViewById(R.id.text_sample_two);
            viewHolder.text_sample_three = convertView.findViewById(R.id.text_sample_three);
            viewHolder.layout = convertView.findViewById(R.id.layout_standalone_error);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Read straight from the list, which gives the same item getItem would return but without
        // the cast.
        StandAloneError.Summary item = list.get(position);

        viewHolder.error.setText(item.getError());
        viewHolder.description.setText(item.getDescription());

        int counter = 0;
        // All three slots are cleared first because a recycled row still shows the previous item's
        // samples. Without this, a summary with one line would leave the old second and third
        // lines visible.
        viewHolder.text_sample_one.setText("");
        viewHolder.text_sample_two.setText("");
        viewHolder.text_sample_three.setText("");

        // Only the first three lines are shown; any further lines are ignored. The counter
        // advances before the empty check, so each line keeps its own slot. With lines "", "b",
        // "c", "b" goes to the second field and "c" to the third, and the first field stays
        // empty, also in a recycled row.
        for (String s : item.getLines()) {

            counter++;

            // Only empty strings are skipped. A null line is not skipped and is passed to setText
            // in its slot.
            if (s != null && s.isEmpty()) {
                continue;
            }

            switch (counter) {

                case 1:
                    viewHolder.text_sample_one.setText(s);
                    break;

                case 2:
                    viewHolder.text_sample_two.setText(s);
                    break;

                case 3:
                    viewHolder.text_sample_three.setText(s);
                    break;
            }
        }

        // Styling is applied on every bind, not only at inflation, so every row has the same
        // background and colours whether it was recycled or new.
        setErrorStyle(viewHolder, parent.getContext());

        return convertView;
    }

    public void setList(List<StandAloneError.Summary> list) {

        // The list reference is replaced, not copied, and it must not be null because getCount
        // calls size on it. notifyDataSetChanged makes the attached widget call getCount and
        // getView again.
        this.list = list;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView error;
        TextView description;
        TextView text_sample_one;
        TextView text_sample_two;
        TextView text_sample_three;
        LinearLayout layout;
    }

    /**
     * Sets the row background and gives all five text views the same dark accent colour. The
     * layout must contain layout_standalone_error, or viewHolder.layout is null.
     */
    private void setErrorStyle(ViewHolder viewHolder, Context context) {

        viewHolder.layout.setBackgroundResource(R.drawable.background_standalone_error);
        viewHolder.error.setTextColor(ContextCompat.getColor(context, R.color.colorAccentDark));
        viewHolder.description.setTextColor(ContextCompat.getColor(context, R.color.colorAccentDark));
        viewHolder.text_sample_one.setTextColor(ContextCompat.getColor(context, R.color.colorAccentDark));
        viewHolder.text_sample_two.setTextColor(ContextCompat.getColor(context, R.color.colorAccentDark));
        viewHolder.text_sample_three.setTextColor(ContextCompat.getColor(context, R.color.colorAccentDark));
    }
}
