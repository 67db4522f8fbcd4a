/*
 * Backs a RecyclerView of located tags, one row per LocateDetailItem, showing its short EPC and a
 * progress bar for the item's percentage colored through LocateColorHelper. A row tap calls
 * onItemClick with the item. A tap on the row's image calls onDetailClick with its asset id. Both
 * go to the listener given at construction. The context used for colors is captured in
 * onCreateViewHolder, so a holder must be created before any bind. setList refills the
 * constructor's list in place.
 */
package com.fendatro.android.assetcontrol.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.helpers.LocateColorHelper;
import com.fendatro.android.assetcontrol.listitems.LocateDetailItem;

import java.util.List;

public class LocateDetailAdapter extends RecyclerView.Adapter<LocateDetailAdapter.LocateDetailViewHolder> {

    private List<LocateDetailItem> list;
    private final OnItemClickListener listener;
    /**
     * Taken from the parent in onCreateViewHolder and null until the first holder is created.
     */
    private Context context;

    public LocateDetailAdapter(List<LocateDetailItem> list, OnItemClickListener listener) {
        this.listener = listener;
        this.list = list;
    }

    public void setList(List<LocateDetailItem> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_locate_detail;
    }

    @NonNull
    @Override
    public LocateDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new LocateDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LocateDetailViewHolder holder, int position) {

        LocateDetailItem item = list.get(position);

        holder.shortEpc.setText(item.getShortEpc());
        holder.bind(item, listener);

        // Both branches set a background so a recycled row does not keep the selection color of
        // its previous item.
        if(item.isSelected){
            holder.linearLayout.setBackgroundColor(context.getColor(R.color.white));
        }else{
            holder.linearLayout.setBackgroundColor(context.getColor(R.color.colorBackLight));
        }

        // Only the second entry of the returned array is used here, as the bar's tint.
        int[] graphicColors = LocateColorHelper.getGraphicColors(item.getPorcentage());

        // mutate keeps the tint on this bar alone instead of on every bar sharing the drawable.
        Drawable progressbarDrawable = holder.progressBar.getProgressDrawable().mutate();
        progressbarDrawable.setColorFilter(graphicColors[1], PorterDuff.Mode.SRC_IN);

        holder.progressBar.setProgressDrawable(progressbarDrawable);
        // The percentage is truncated to an int for the bar.
        holder.progressBar.setProgress((int) item.getPorcentage());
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
        // The row id is the item's hashCode, so it depends on how LocateDetailItem defines
        // hashCode.
        return list.get(position).hashCode();
    }

    static class LocateDetailViewHolder extends RecyclerView.ViewHolder {

        TextView shortEpc;
        ProgressBar progressBar;
        LinearLayout linearLayout;
        ImageView imageView;

        LocateDetailViewHolder(View view) {
            super(view);
            shortEpc = view.findViewById(R.id.text_epc);
            progressBar = view.findViewById(R.id.locate_item_progressbar);
            linearLayout = view.findViewById(R.id.item_locate_detail_linearlayout);
            imageView = view.findViewById(R.id.detail_imageview);
        }

        private void bind(final LocateDetailItem item, final OnItemClickListener listener) {
            // Both listeners are set again on each bind so the callbacks use the item currently
            // shown.
            itemView.setOnClickListener(v -> listener.onItemClick(item));
            imageView.setOnClickListener(view -> {
                listener.onDetailClick(item.getAssetId());
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(LocateDetailItem item);
        void onDetailClick(long assetId);
    }
}
