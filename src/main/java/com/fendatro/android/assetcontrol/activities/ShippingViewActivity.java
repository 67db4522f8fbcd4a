/*
 * Shows one shipping, loaded by the id passed in the launching intent, as a header with its name,
 * creation date and locations above a list of its detail lines ordered by package. Whether the
 * shipping is a reception is read once in onCreate from its received date and kept in isReception.
 * That flag picks the title, hides the origin line and chooses the wording of both confirmation
 * dialogs. The cancel and sync menu items each ask for confirmation, hand the action to the
 * ShippingManager built in onCreate and then close the screen.
 */
package com.fendatro.android.assetcontrol.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.adapters.ShippingDetailAdapter;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.enumerators.RECEPTION_ORDERBY;
import com.fendatro.android.assetcontrol.listitems.ShippingItem;
import com.fendatro.android.assetcontrol.managers.ShippingManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ShippingViewActivity extends AppCompatActivity {

    /**
     * Intent extra key for the shipping id; when the extra is absent, onCreate falls back to 0.
     */
    public static final String EXTRA_SHIPPING_ID = "shippingId";

    private ShippingManager shippingManager;
    /**
     * Set only in onCreate; the menu dialogs read it later, so they depend on onCreate having run
     * first.
     */
    private boolean isReception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_view);
        setTitle(getString(R.string.title_send));

        long shippingId = getIntent().getLongExtra(EXTRA_SHIPPING_ID, 0L);
        shippingManager = new ShippingManager(this, shippingId);

        TextView nameText = findViewById(R.id.text_shipping_name);
        TextView creationDateText = findViewById(R.id.text_shipping_creation_date);
        TextView originText = findViewById(R.id.text_shipping_origin);
        TextView destinationText = findViewById(R.id.text_shipping_destination);
        RecyclerView detailList = findViewById(R.id.shipping_detail_list);

        ShippingDetailAdapter adapter = new ShippingDetailAdapter(false, this);
        // Tells RecyclerView that changes to the adapter's content may change the list's size, so
        // it lays itself out again on each update.
        detailList.setHasFixedSize(false);
        detailList.setLayoutManager(new LinearLayoutManager(this.getBaseContext()));
        detailList.setAdapter(adapter);

        // A shipping with a received date is a reception
        isReception = new UnitOfWork(this).getShippingRepository().findById(shippingId).getReceivedDate() != null;
        if (isReception) {
            setTitle(getString(R.string.title_reception));
        }

        ShippingItem shippingItem = shippingManager.getShippingItem();
        DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM, HH:mm", Locale.getDefault());

        nameText.setText(shippingItem.getName());
        // Html.fromHtml renders the label in bold, followed by the creation date formatted with
        // the weekday, day, abbreviated month and 24-hour time.
        creationDateText.setText(Html.fromHtml("<b>" + getString(R.string.shipping_view_creation_date) + ":</b> " + dateFormat.format(shippingItem.getCreatedDate())));

        // A reception shows a single location line: the origin is hidden and the destination is
        // shown under the location label instead.
        if (isReception) {
            originText.setVisibility(View.GONE);
            destinationText.setText(Html.fromHtml("<b>" + getString(R.string.shipping_view_location) + ":</b> " + shippingItem.getDestinationLocation()));

        } else {
            originText.setText(Html.fromHtml("<b>" + getString(R.string.shipping_view_origin) + ":</b> " + shippingItem.getOriginLocation()));
            destinationText.setText(Html.fromHtml("<b>" + getString(R.string.shipping_view_destination) + ":</b> " + shippingItem.getDestinationLocation()));
        }

        adapter.setList(shippingManager.getShippingDetailItems(RECEPTION_ORDERBY.PACKAGE));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shipping_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Cancel and sync return true to consume the click; any other item is passed to the
        // superclass.
        if (id == R.id.item_cancel) {
            deleteShipping();
            return true;
        } else if (id == R.id.item_sync) {
            syncShipping();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The shipping is deleted only through the positive button. The dialog is dismissed before the
     * manager call, and finish() then leaves the screen, so nothing here is redrawn after a
     * deletion.
     */
    private void deleteShipping() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(this.isReception ? R.string.shipping_receive_delete_confirm_message : R.string.shipping_send_delete_confirm_message))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    shippingManager.deleteShipping();
                    finish();
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());

        builder.create().show();
    }

    /**
     * Built the same way as deleteShipping but with the app's own yes/no strings, and it runs
     * ShippingManager.syncShipping before finishing.
     */
    private void syncShipping() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(this.isReception ? R.string.shipping_receive_finish_confirm_message : R.string.shipping_send_finish_confirm_message))
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    shippingManager.syncShipping();
                    finish();
                })
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());

        builder.create().show();
    }
}
