/*
 * Shows stock counts in a RecyclerView, one row per InventoryStockDetailItem. Each row has a
 * description, a count and, when the item has a minimum, a progress bar colored by how much of
 * that minimum has been counted. setList also takes the total number of reads and adds a row
 * labelled "Otros" for reads the listed quantities do not account for. The list from the
 * constructor is edited in place.
 */
package com.fendatro.android.assetcontrol.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.listitems.InventoryStockDetailItem;

import java.util.List;

public class InventoryStockDetailAdapter extends RecyclerView.Adapter<InventoryStockDetailAdapter.InventoryDetailViewHolder> {

    private List<InventoryStockDetailItem> list;
    private ViewGroup viewGroup;

    public InventoryStockDetailAdapter(List<InventoryStockDetailItem> list) {
        this.list = list;
    }

    public void setList(List<InventoryStockDetailItem> list, int totalCountedReaded) {
        this.list.clear();
        this.list.addAll(list);

        // Subtracts each listed quantity from the total, leaving the reads not matched to any
        // item. For example, a total of 10 with quantities 3 and 4 leaves 3. Only a positive
        // remainder gets its own row, with id 0. A zero or negative result adds none.
        for (InventoryStockDetailItem item : list) totalCountedReaded -=item.getQty();

        if (totalCountedReaded > 0 ) {
            InventoryStockDetailItem unindentifedItem = new InventoryStockDetailItem(0L, "Otros", totalCountedReaded, 0, 0);
            this.list.add(unindentifedItem);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_inventory_stock_detail;
    }

    @NonNull
    @Override
    public InventoryDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        viewGroup = parent;
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new InventoryDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InventoryDetailViewHolder holder, int position) {

        InventoryStockDetailItem item = list.get(position);

        holder.description.setText(item.getDescription());
        // A minimum above zero shows "qty/min" together with the bar. Otherwise only the count is
        // shown and the bar is hidden, which also keeps the division below from using a zero
        // minimum.
        if (item.getMin() > 0) {
            holder.qty.setText(item.getQty() + "/" + item.getMin());
            holder.progressBar.setVisibility(View.VISIBLE);

            // mutate gives this bar its own drawable state, so the color filter does not spread to
            // other bars sharing the same drawable.
            Drawable progressbarDrawable = holder.progressBar.getProgressDrawable().mutate();

            int progressColor = Color.RED; //Default color

            // Percentage of the minimum reached, capped at 100. For example, qty 3 of min 8 gives
            // 37.5, and qty 12 of min 8 gives 150, which is capped to 100. The cast to double
            // keeps the fraction that integer division would drop.
            double porcentage = (item.getQty() / (double)item.getMin()) * 100;
            porcentage = Math.min(porcentage, 100);

            // Picks a color per band. At or below 25 keeps the default, while (25,50], (50,75],
            // (75,100) and exactly 100 each get their own color. For example, 37.5 takes the first
            // branch.
            if (porcentage > 25 && porcentage <= 50) progressColor = -1604845;
            else if (porcentage > 50 && porcentage <= 75) progressColor = -1583597;
            else if (porcentage > 75 && porcentage < 100) progressColor = -4856045;
            else if (porcentage == 100) progressColor = -11213037;

            progressbarDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);

            holder.progressBar.setProgressDrawable(progressbarDrawable);
            // The percentage is truncated for the bar, so 37.5 becomes 37.
            holder.progressBar.setProgress((int) porcentage);
        } else {
            holder.qty.setText(String.valueOf(item.getQty()));
            holder.progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    static class InventoryDetailViewHolder extends RecyclerView.ViewHolder {

        TextView qty;
        TextView description;
        ProgressBar progressBar;

        InventoryDetailViewHolder(View view) {
            super(view);
            description = view.findViewById(R.id.inventory_detail_type_item);
            qty = view.findViewById(R.id.inventory_detail_qty);
            progressBar = view.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Deletes the row at position and animates only that removal. An out-of-range position throws
     * from list.get before anything changes.
     */
    public void remove(int position) {
        InventoryStockDetailItem item = list.get(position);
        if (list.contains(item)) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }
}
