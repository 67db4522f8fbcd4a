/*
 * Lists the shippings waiting to be sent, either internal or regular ones as the intent chooses,
 * and leads to creating a new shipping or viewing an existing one. The base class's onCreate runs
 * completely, including setInitialTexts, before the internal flag is read, so the title is set
 * afterwards here. Loading waits for onResume, which runs after onCreate, so the list sees the
 * flag.
 */
package com.fendatro.android.assetcontrol.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.adapters.ShippingListSendAdapter;
import com.fendatro.android.assetcontrol.listitems.ShippingItem;

import java.util.List;

public class ShippingListSendActivity extends ShippingListActivity {
    /**
     * Read once from the "internalShipping" extra, false when absent; it picks the title, filters
     * the loaded list and is passed on to the new-shipping screen.
     */
    private boolean internalShipping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        internalShipping = intent.getBooleanExtra("internalShipping", false);

        setShippingTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base class builds its part of the menu first, then this screen's items are inflated
        // into the same menu.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_shipping_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The add item opens the new-shipping screen as a send and carries the same internal flag,
        // so the new shipping matches this list.
        if (id == R.id.item_add) {
            Intent intent = new Intent(this, ShippingNewActivity.class);
            intent.putExtra(ShippingNewActivity.EXTRA_SHIPPING_TYPE, ShippingNewActivity.SHIPPING_TYPE_SEND);
            intent.putExtra("internalShipping", internalShipping);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setInitialTexts() {
        shippingConsultNotFoundTextView.setText(R.string.shipping_consult_send_not_found_info);
        shippingConsultSelectionTextView.setText(R.string.shipping_consult_send_selection);
    }

    private void setShippingTitle() {
        if (internalShipping) {
            setTitle(getString(R.string.home_internal_shipping));
        } else {
            setTitle(getString(R.string.title_send));
        }
    }

    @Override
    protected void loadShippingList() {
        // The same internal flag filters the pending shippings; an empty result leaves only the
        // not-found text visible.
        List<ShippingItem> shippingItems = shippingManager.getPendingSendShippings(internalShipping);
        if (shippingItems.size() > 0) {
            ShippingListSendAdapter adapter = new ShippingListSendAdapter(shippingItems);

            // Set the adapter
            shippingConsultList.setAdapter(adapter);

            shippingConsultNotFoundTextView.setVisibility(View.GONE);
            shippingConsultSelectionTextView.setVisibility(View.VISIBLE);
            shippingConsultList.setVisibility(View.VISIBLE);
        } else {
            shippingConsultNotFoundTextView.setVisibility(View.VISIBLE);
            shippingConsultSelectionTextView.setVisibility(View.GONE);
            shippingConsultList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListClickListener() {
        shippingConsultList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, ShippingViewActivity.class);
            // The row id from the adapter is passed as the id of the shipping to open.
            intent.putExtra(ShippingViewActivity.EXTRA_SHIPPING_ID, id);
            startActivity(intent);
        });
    }
}
