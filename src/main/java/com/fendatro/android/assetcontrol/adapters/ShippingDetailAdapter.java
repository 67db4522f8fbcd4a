/*
 * Shows shipping lines in a RecyclerView, each with a description, a quantity and an optional
 * package code. A flag fixed at construction chooses between the expected quantity alone and "read
 * / expected". In the second mode, a row whose counts match gets a highlighted background. The
 * adapter owns its list, which setList clears and refills from the caller's. The constructor's
 * context formats the package text.
 */
package com.fendatro.android.assetcontrol.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.listitems.ShippingDetailItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShippingDetailAdapter extends RecyclerView.Adapter<ShippingDetailAdapter.ShippingDetailViewHolder> {

    /**
     * Owned by the adapter: setList copies elements into it, so the caller's list object is not
     * kept.
     */
    private List<ShippingDetailItem> list = new ArrayList<>();
    private boolean showPartialQuantities;
    private Context context;

    public ShippingDetailAdapter(boolean showPartialQuantities, Context context) {
        this.showPartialQuantities = showPartialQuantities;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_shipping_detail;
    }

    @NonNull
    @Override
    public ShippingDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ShippingDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShippingDetailViewHolder holder, int position) {
        ShippingDetailItem item = list.get(position);

        holder.description.setText(item.getDescription());

        if (showPartialQuantities) {
            // Locale.ENGLISH keeps the digits the same whatever the device locale. For example, 3
            // read of 5 shows "3 / 5".
            String quantities = String.format(Locale.ENGLISH, "%d / %d", item.getReadQty(), item.getQty());
            holder.qty.setText(quantities);
            // Equal counts set the highlight, and unequal ones clear it with resource 0, so a
            // recycled row drops a highlight left by its previous item.
            if (item.getReadQty() == item.getQty()) {
                holder.layout.setBackgroundResource(R.drawable.background_home_audit);
            } else {
                holder.layout.setBackgroundResource(0);
            }
        } else {
            // The background is never set in this mode. Because the flag cannot change after
            // construction, no row ever receives the highlight.
            holder.qty.setText(String.valueOf(item.getQty()));
        }

        // TextUtils.isEmpty treats null and empty codes alike and hides the package line for both.
        // Otherwise the code is placed into the package_code string resource, which must hold a
        // format placeholder for it.
        if (TextUtils.isEmpty(item.getPackageCode())) {
            holder.packaging.setVisibility(View.GONE);
        } else {
            holder.packaging.setVisibility(View.VISIBLE);
            String textPackage = String.format(Locale.ENGLISH, context.getString(R.string.package_code), item.getPackageCode());
            holder.packaging.setText(textPackage);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setList(List<ShippingDetailItem> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    class ShippingDetailViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout layout;
        TextView description;
        TextView qty;
        TextView packaging;

        ShippingDetailViewHolder(View view) {
            super(view);
            description = view.findViewById(R.id.shipping_detail_type_item);
            qty = view.findViewById(R.id.shipping_detail_qty);
            layout = view.findViewById(R.id.layout_shipping);
            packaging = view.findViewById(R.id.shipping_detail_package);
        }
    }
}
