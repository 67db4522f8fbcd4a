/*
 * Feeds a RecyclerView with inventory detail rows, each showing the type, EPC and description of
 * an InventoryDetailItem and reporting taps to the OnItemClickListener given at construction.
 * onCreateViewHolder inflates the single row layout and remembers the parent, and onBindViewHolder
 * later uses that parent's context to pick colors, so a holder must be created before any bind.
 * Rows in state 5 get the error style. Items created during the inventory, or in state 4, have
 * their type and description replaced by fixed strings. The list passed to the constructor is
 * edited in place by setList and remove.
 */
package com.fendatro.android.assetcontrol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.listitems.InventoryDetailItem;

import java.util.List;

public class InventoryDetailAdapter extends RecyclerView.Adapter<InventoryDetailAdapter.InventoryDetailViewHolder> {

    /**
     * Shared with the caller: setList and remove change this same list object.
     */
    private List<InventoryDetailItem> list;
    private final OnItemClickListener listener;
    /**
     * Set in onCreateViewHolder and read by onBindViewHolder for its context, so it stays null
     * until the first holder exists.
     */
    private ViewGroup viewGroup;

    public InventoryDetailAdapter(List<InventoryDetailItem> list, OnItemClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    public void setList(List<InventoryDetailItem> list) {
        // Clears and refills the existing list instead of replacing the reference, so the caller's
        // list ends up with the same contents.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id itself is returned as the view type, so onCreateViewHolder can inflate
        // viewType directly. Every row shares this one type.
        return R.layout.item_inventory_detail;
    }

    @NonNull
    @Override
    public InventoryDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        viewGroup = parent;
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new InventoryDetailViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull InventoryDetailViewHolder holder, int position) {

        InventoryDetailItem item = list.get(position);

        holder.type.setText(item.getType());
        holder.code.setText(item.getEpc1());
        holder.description.setText(item.getDescription());
        holder.state = item.getState();
        // The click listener is attached again on every bind, so a recycled holder reports the
        // item it now shows rather than its previous one.
        holder.bind(item, listener);

        setCertificateImage(holder, item);

        // State 5 is shown as an error, state 4 as a new asset
        if (item.getState() == 5L) setErrorStyle(holder, viewGroup.getContext());
        else setNormalStyle(holder, viewGroup.getContext());

        // This check runs after styling, so the text override applies whichever style was chosen.
        // A state 5 item created in the inventory keeps the error colors but shows the fixed type
        // and description.
        if (item.isCreatedInInventory() || item.getState() == 4L) {
            holder.type.setText(R.string.asset_type_undefined);
            holder.description.setText(R.string.asset_new_asset);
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
        // The item's own id serves as the row id.
        return list.get(position).getId();
    }

    public static class InventoryDetailViewHolder extends RecyclerView.ViewHolder {

        TextView type;
        TextView code;
        TextView description;
        long state;

        LinearLayout layout;
        ImageView certificateImage;

        InventoryDetailViewHolder(View view) {
            super(view);
            type = view.findViewById(R.id.inventory_detail_type_item);
            code = view.findViewById(R.id.inventory_detail_code_item);
            description = view.findViewById(R.id.inventory_detail_description_item);
            certificateImage = view.findViewById(R.id.certificate_image);
            layout = view.findViewById(R.id.layout_inventory);
        }

        private void bind(final InventoryDetailItem item, final OnItemClickListener listener) {
            // The lambda captures the item from the latest bind, so a tap delivers the item
            // currently shown.
            itemView.setOnClickListener(v -> listener.onItemClick(item));
        }
    }

    /**
     * Deletes the row at position from the shared list and animates only that removal. An
     * out-of-range position throws from list.get before anything changes.
     */
    public void remove(int position) {
        InventoryDetailItem item = list.get(position);
        if (list.contains(item)) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(InventoryDetailItem item);
    }

    /**
     * This method and setErrorStyle both set the background and all three text colors, so a
     * recycled row never keeps colors from its previous item.
     */
    private void setNormalStyle(@NonNull InventoryDetailViewHolder holder, Context context) {
        holder.layout.setBackgroundResource(R.drawable.background_inventory_normal);
        holder.type.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        holder.code.setTextColor(ContextCompat.getColor(context, R.color.colorAccentDark));
        holder.description.setTextColor(ContextCompat.getColor(context, R.color.colorAccentDark));
    }

    private void setErrorStyle(@NonNull InventoryDetailViewHolder holder, Context context) {
        holder.layout.setBackgroundResource(R.drawable.background_inventory_error);
        holder.type.setTextColor(ContextCompat.getColor(context, R.color.white));
        holder.code.setTextColor(ContextCompat.getColor(context, R.color.white));
        holder.description.setTextColor(ContextCompat.getColor(context, R.color.white));
    }

    private void setCertificateImage(@NonNull InventoryDetailViewHolder holder, InventoryDetailItem item) {
    }
}
