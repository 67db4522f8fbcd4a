/*
 * One step of the shipping creation flow, which picks the origin or the destination location of
 * the shipping named in the intent. The spinner helper fills the choices for the location type.
 * Next stores the selection on the shipping and then opens either a second pass of this activity
 * for the destination or the scan screen. Each step finishes itself when it moves on, and backing
 * out of either step deletes the shipping.
 */
package com.fendatro.android.assetcontrol.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.entities.Shipping;
import com.fendatro.android.assetcontrol.helpers.ShippingLocationSelectionSpinner;
import com.fendatro.android.assetcontrol.managers.ShippingManager;

public class ShippingLocationSelectionActivity extends BaseReceiverActivity {

    /**
     * Intent keys and location-type values; a missing type is treated as undefined, which sets
     * only the destination.
     */
    public static final String EXTRA_SHIPPING_ID = "shippingId";
    public static final String EXTRA_LOCATION_TYPE = "locationType";
    public static final int LOCATION_TYPE_ORIGIN = 1;
    public static final int LOCATION_TYPE_DESTINATION = 2;
    public static final int LOCATION_TYPE_UNDEFINED = 3;

    private long shippingId;
    private int locationType;

    private ShippingManager shippingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_location_selection);

        Intent intent = getIntent();
        // A missing id gives 0.
        shippingId = intent.getLongExtra(EXTRA_SHIPPING_ID, 0);
        locationType = intent.getIntExtra(EXTRA_LOCATION_TYPE, LOCATION_TYPE_UNDEFINED);

        shippingManager = new ShippingManager(this, shippingId);

        TextView titleView = findViewById(R.id.location_title);
        Button nextButton = findViewById(R.id.location_next_button);

        // Any value other than origin or destination, including the undefined default, gets the
        // undefined title.
        switch (locationType) {
            case LOCATION_TYPE_ORIGIN:
                titleView.setText(R.string.origin_location_selection);
                break;
            case LOCATION_TYPE_DESTINATION:
                titleView.setText(R.string.destination_location_selection);
                break;
            default:
                titleView.setText(R.string.undefined_location_selection);
                break;
        }

        //Set up the location selector spinner:
        ShippingLocationSelectionSpinner spinner = new ShippingLocationSelectionSpinner(locationType, shippingManager, this);
        spinner.configureLocations();
        spinner.setSpinnerEvents();

        nextButton.setOnClickListener(v -> goToNextActivityForLocation(spinner.getSelectedLocation()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //Delete the current shipping:
        shippingManager.deleteShipping();
        finish();
    }

    /**
     * Loads the shipping fresh, applies the selection for this step and saves it, and only then
     * moves on.
     */
    private void goToNextActivityForLocation(long selectedLocation){
        UnitOfWork unitOfWork = new UnitOfWork(this);
        Shipping shipping = unitOfWork.getShippingRepository().findById(shippingId);

        Intent intent;

        switch (locationType) {
            case LOCATION_TYPE_ORIGIN:
                shipping.setOriginLocationId(selectedLocation);
                //Check if must select destination:
                if (Application.mustSelectShippingLocation()) {
                    intent = new Intent(this, ShippingLocationSelectionActivity.class);
                    intent.putExtra(EXTRA_SHIPPING_ID, shippingId);
                    intent.putExtra(EXTRA_LOCATION_TYPE, LOCATION_TYPE_DESTINATION);
                } else {
                    shipping.setDestinationLocationId(1L);
                    intent = new Intent(this, ShippingScanActivity.class);
                    intent.putExtra(EXTRA_SHIPPING_ID, shippingId);
                }
                break;
            case LOCATION_TYPE_DESTINATION:
                //Validate the destination is not the same as the origin:
                if (shipping.getOriginLocationId() == selectedLocation) {
                    Snackbar.make(findViewById(R.id.main_layout), R.string.destination_location_same_as_origin, Snackbar.LENGTH_LONG).show();
                    return;
                }

                shipping.setDestinationLocationId(selectedLocation);
                intent = new Intent(this, ShippingScanActivity.class);
                intent.putExtra(EXTRA_SHIPPING_ID, shippingId);
                break;
            // The undefined type stores the choice as the destination and leaves the origin
            // untouched.
            case LOCATION_TYPE_UNDEFINED:
                shipping.setDestinationLocationId(selectedLocation);
                intent = new Intent(this, ShippingScanActivity.class);
                intent.putExtra(EXTRA_SHIPPING_ID, shippingId);
                break;
            // An unknown type returns without saving or moving on.
            default:
                return;
        }

        // Saved before the next screen starts, so that screen loads the updated shipping by id.
        unitOfWork.getShippingRepository().save(shipping);

        startActivity(intent);
        // Finishing removes this step from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

}
