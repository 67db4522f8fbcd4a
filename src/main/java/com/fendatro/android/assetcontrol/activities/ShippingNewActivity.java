/*
 * Creates a new shipping record and hands off to a location-selection screen. In send mode,
 * onCreate creates the record at once with a generated name. Send mode is also used when the type
 * extra is absent. In receive mode, onCreate relabels the name field and waits for click to supply
 * a name. createShipping takes the next id from the repository, saves the Shipping, starts the
 * internal or the regular location-selection activity with that id, and then finishes itself.
 */
package com.fendatro.android.assetcontrol.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.entities.Shipping;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ShippingNewActivity extends AppCompatActivity {

    public static final String EXTRA_SHIPPING_TYPE = "ShippingType";
    public static final int SHIPPING_TYPE_SEND = 1;
    public static final int SHIPPING_TYPE_RECEIVE = 2;

    private int shippingType;
    private EditText shippingNameText;
    private boolean internalShipping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shipping_new);
        this.setTitle(this.getString(R.string.title_send));

        // Any value other than SHIPPING_TYPE_RECEIVE takes the send branch below.
        shippingType = this.getIntent().getIntExtra(EXTRA_SHIPPING_TYPE, SHIPPING_TYPE_SEND);
        internalShipping = this.getIntent().getBooleanExtra("internalShipping", false);
        shippingNameText = findViewById(R.id.text_shipping_name);

        if (shippingType == SHIPPING_TYPE_RECEIVE) {
            ((TextView) findViewById(R.id.label_shipping_name)).setText(R.string.new_shipping_receive_name);
        } else {
            // Send mode never waits for input: null makes createShipping generate the name, and
            // createShipping finishes this activity straight away.
            createShipping(null);
        }
    }

    public void click(View v) {
        String name = shippingNameText.getText().toString();

        // A name made only of spaces is not empty and is accepted.
        if (name.isEmpty()) {
            Snackbar.make(findViewById(R.id.main_layout), R.string.invalid_new_shipping_name, Snackbar.LENGTH_SHORT).show();
            return;
        }

        createShipping(name);
    }

    private void createShipping(String name) {
        if (name == null) {
            name = getShippingName();
        }

        UnitOfWork unitOfWork = new UnitOfWork(this);
        // The id is taken before saving, and the same value goes into the record and into the
        // intent extra, so the next screen opens the record just stored.
        long id = unitOfWork.getShippingRepository().getNextShippingId();

        Shipping shipping = new Shipping();
        shipping.setId(id);
        shipping.setName(name);
        shipping.setCreatedDate(Calendar.getInstance().getTime());
        shipping.setSyncing(false);

        // Registrar el objeto en BD.
        unitOfWork.getShippingRepository().save(shipping);

        Intent intent = getShippingLocationSelectionIntent(id);
        startActivity(intent);
        finish();
    }

    private Intent getShippingLocationSelectionIntent(long id) {
        // The internal screen receives only the shipping id, with no location type.
        if (internalShipping) {
            Intent intent = new Intent(this, InternalShippingLocationSelectionActivity.class);
            intent.putExtra(InternalShippingLocationSelectionActivity.EXTRA_SHIPPING_ID, id);
            return intent;
        }

        Intent intent = new Intent(this, ShippingLocationSelectionActivity.class);
        intent.putExtra(ShippingLocationSelectionActivity.EXTRA_SHIPPING_ID, id);
        // Sending selects the origin; receiving uses the undefined type, which sets the destination.
        intent.putExtra(ShippingLocationSelectionActivity.EXTRA_LOCATION_TYPE, shippingType == SHIPPING_TYPE_SEND
                ? ShippingLocationSelectionActivity.LOCATION_TYPE_ORIGIN : ShippingLocationSelectionActivity.LOCATION_TYPE_UNDEFINED);
        return intent;
    }

    private String getShippingName() {
        // The pattern gives a four-digit year, month and day, a dash, then the hour (0-23) and
        // minute, in the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmm");
        return sdf.format(new Date());
    }
}
