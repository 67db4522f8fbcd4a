/*
 * Lists the shippings pending reception and opens the reception screen for the one tapped. Each
 * resume loads the pending list from ShippingManager and shows either the list with its selection
 * hint or only the not-found text. The download menu item syncs shipping data and then restarts
 * this screen so the list is rebuilt.
 */
package com.fendatro.android.assetcontrol.activities;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.adapters.ShippingListReceiveAdapter;
import com.fendatro.android.assetcontrol.listitems.ShippingItem;

import java.util.List;

public class ShippingListReceiveActivity extends ShippingListActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shipping_list_receive, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The download item does not return true, so the base class also sees the selection.
        if (id == R.id.item_sync_download) {
            download();
        }
        return super.onOptionsItemSelected(item);
    }

    private void download() {
        // When the sync callback fires, the activity finishes and starts again with its own
        // intent, which rebuilds the screen with fresh data.
        downloadShippingSyncInfo(message -> {
            finish();
            startActivity(getIntent());
        });
    }

    @Override
    protected void setInitialTexts() {
        setTitle(getString(R.string.title_reception));
        shippingConsultNotFoundTextView.setText(R.string.shipping_consult_receive_not_found_info);
        shippingConsultSelectionTextView.setText(R.string.shipping_consult_receptions_pending);
    }

    @Override
    protected void loadShippingList() {
        List<ShippingItem> shippingItems = shippingManager.getPendingReceiveShippings();
        // An empty list hides both the list and the selection hint and leaves only the not-found
        // text.
        if (shippingItems.size() > 0) {
            ShippingListReceiveAdapter adapter = new ShippingListReceiveAdapter(shippingItems);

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
        // The listener's id argument is the adapter's row id, passed on as the shipping id; the
        // item's name goes along as the code.
        shippingConsultList.setOnItemClickListener((parent, view, position, shippingID) -> {
            String code = ((ShippingItem) parent.getItemAtPosition(position)).getName();
            Intent intent = new Intent(this, ShippingPrebuiltReceptionActivity.class);
            intent.putExtra(ShippingPrebuiltReceptionActivity.EXTRA_CODE, code);
            intent.putExtra(ShippingPrebuiltReceptionActivity.EXTRA_SHIPPING_ID, shippingID);
            startActivity(intent);
        });
    }
}
