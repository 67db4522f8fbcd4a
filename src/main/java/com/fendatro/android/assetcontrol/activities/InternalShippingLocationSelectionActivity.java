/*
 * Two-step picker that sets an internal shipping's origin and then its destination from a location
 * tree up to three levels deep, then saves both on the Shipping record and opens
 * ShippingScanActivity. The same three spinners serve both steps, and originScreen decides which
 * filter applies to levels one and two. Choosing an entry reloads the levels below it and hides
 * any lower level that has no entries. locationOne, locationTwo and locationThree hold the current
 * id per level, with 0 meaning none. Pressing back deletes the shipping through ShippingManager.
 */
package com.fendatro.android.assetcontrol.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.entities.Shipping;
import com.fendatro.android.assetcontrol.managers.ShippingManager;

import java.util.ArrayList;
import java.util.List;

public class InternalShippingLocationSelectionActivity extends BaseReceiverActivity {

    /**
     * Intent extra key for the shipping id; if it is missing, the id falls back to 0.
     */
    public static final String EXTRA_SHIPPING_ID = "shippingId";
    private Spinner locationLevelOneSpinner;
    private Spinner locationLevelTwoSpinner;
    private Spinner locationLevelThreeSpinner;
    private ShippingManager shippingManager;
    private long shippingId;
    /**
     * True while the origin is being chosen. The Next button flips it once to false, and nothing
     * sets it back.
     */
    private boolean originScreen = true;
    private long locationOne;
    private long locationTwo;
    private long locationThree;
    private long originLocationId;
    private long destinationLocationId;

    private TextView locationTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_shipping_location_selection);
        shippingId = getIntent().getLongExtra(EXTRA_SHIPPING_ID, 0);
        shippingManager = new ShippingManager(this, shippingId);
        locationLevelOneSpinner = findViewById(R.id.location_level_one_spinner);
        locationLevelTwoSpinner = findViewById(R.id.location_level_two_spinner);
        locationLevelThreeSpinner = findViewById(R.id.location_level_three_spinner);
        locationTitle = findViewById(R.id.location_title);

        Button locationNextButton = findViewById(R.id.location_next_button);
        locationNextButton.setOnClickListener(view -> goToNextActivityForLocation());
        configureLocations();
        setSpinnerEvents();
    }

    /**
     * Returns the deepest level that has a nonzero id. For example, with locationOne=5,
     * locationTwo=12 and locationThree=0, it returns 12.
     */
    private long getSelectedLocation() {
        if (locationThree > 0) {
            return locationThree;
        }

        return locationTwo > 0 ? locationTwo : locationOne;
    }

    /**
     * The order matters: loadLocationTwo reads locationOne and loadLocationThree reads
     * locationTwo. Each load returns its first entry's id, which matches the spinner's initial
     * selection, so the level below is built from that entry.
     */
    private void configureLocations() {
        locationOne = loadLocationOne();
        locationTwo = loadLocationTwo();
        locationThree = loadLocationThree();
        setSpinnerVisibilities();
    }

    private void setSpinnerVisibilities() {
        // Level one is never hidden. A hidden level two or three always has an empty adapter, so
        // its load method has already set its id to 0.
        if (locationLevelTwoSpinner.getAdapter().getCount() == 0) {
            locationLevelTwoSpinner.setVisibility(View.GONE);
        } else {
            locationLevelTwoSpinner.setVisibility(View.VISIBLE);
        }

        if (locationLevelThreeSpinner.getAdapter().getCount() == 0) {
            locationLevelThreeSpinner.setVisibility(View.GONE);
        } else {
            locationLevelThreeSpinner.setVisibility(View.VISIBLE);
        }
    }

    private void setSpinnerEvents() {
        // Choosing on level one reloads levels two and three, and choosing on level two reloads
        // level three. Level three only records its id because nothing sits below it.
        locationLevelOneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                locationOne = ((Location) locationLevelOneSpinner.getAdapter().getItem(i)).getId();
                locationTwo = loadLocationTwo();
                locationThree = loadLocationThree();
                setSpinnerVisibilities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        locationLevelTwoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                locationTwo = ((Location) locationLevelTwoSpinner.getAdapter().getItem(i)).getId();
                locationThree = loadLocationThree();
                setSpinnerVisibilities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        locationLevelThreeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                locationThree = ((Location) locationLevelThreeSpinner.getAdapter().getItem(i)).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private long loadLocationOne() {
        List<Location> locations = getLevel1Locations();
        setLocationSpinnerAdapter(locationLevelOneSpinner, locations);
        // Returns 0 when there are no level-one locations, which leaves levels two and three empty
        // as well.
        return locations.size() > 0 ? locations.get(0).getId() : 0;
    }

    private long loadLocationTwo() {
        List<Location> locations = getLocationsToSend(locationOne);
        setLocationSpinnerAdapter(locationLevelTwoSpinner, locations);
        return locations.size() > 0 ? locations.get(0).getId() : 0;
    }

    private long loadLocationThree() {
        // Level three lists every child of locationTwo with no canSend/canReceive filtering,
        // unlike level two. When locationTwo is 0, the list is empty.
        List<Location> locations = locationTwo > 0 ? shippingManager.findByParent(locationTwo) : new ArrayList<>();
        setLocationSpinnerAdapter(locationLevelThreeSpinner, locations);
        return locations.size() > 0 ? locations.get(0).getId() : 0;
    }

    private void setLocationSpinnerAdapter(Spinner spinner, List<Location> locations) {
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, locations));
    }

    //View specific functions
    private List<Location> getLevel1Locations() {
        // On the origin step, or when Application.CLIENT_ID equals 17, level one lists all level-1
        // locations. Otherwise, on the destination step, level one lists what findSingleList
        // returns for the chosen origin.
        if (originScreen || Application.CLIENT_ID == 17) {
            return shippingManager.findByLevel(1);
        } else {
            return shippingManager.findSingleList(originLocationId);
        }
    }

    private List<Location> getLocationsToSend(long parentId) {
        if (originScreen) {
            return getLocationsOfOriginToSend(parentId);
        } else {
            return getLocationsOfDestinationToSend(parentId);
        }
    }

    /**
     * Keeps only children that cannot send but can receive. A child with canSend=false and
     * canReceive=true appears here but not in the destination list.
     */
    private List<Location> getLocationsOfOriginToSend(long parentId) {
        List<Location> allChildren = shippingManager.findByParent(parentId);
        List<Location> children = new ArrayList<>();

        for (Location location : allChildren) {
            if (!location.isCanSend() && location.isCanReceive()) {
                children.add(location);
            }
        }

        return children;
    }

    /**
     * Keeps only children that can neither send nor receive.
     */
    private List<Location> getLocationsOfDestinationToSend(long parentId) {
        List<Location> allChildren = shippingManager.findByParent(parentId);
        List<Location> children = new ArrayList<>();

        for (Location location : allChildren) {
            if (!location.isCanSend() && !location.isCanReceive()) {
                children.add(location);
            }
        }

        return children;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Backing out of this screen deletes the shipping that has id shippingId.
        shippingManager.deleteShipping();
        finish();
    }

    private void goToNextActivityForLocation() {
        if (originScreen) {
            originScreen = false;
            // The origin must be read before configureLocations, because that call overwrites
            // locationOne, locationTwo and locationThree. In destination mode getLevel1Locations
            // also uses originLocationId.
            originLocationId = getSelectedLocation();
            configureLocations();
            locationTitle.setText(R.string.destination_location_selection);
        } else {
            destinationLocationId = getSelectedLocation();
            goToShippingScanActivity();
        }
    }

    /**
     * Loads the Shipping by id, stores both location ids and saves it before starting
     * ShippingScanActivity. finish() removes this screen, so pressing back from scanning does not
     * return here.
     */
    private void goToShippingScanActivity() {
        UnitOfWork unitOfWork = new UnitOfWork(this);
        Shipping shipping = unitOfWork.getShippingRepository().findById(shippingId);
        shipping.setOriginLocationId(originLocationId);
        shipping.setDestinationLocationId(destinationLocationId);

        Intent shippingScanIntent = new Intent(this, ShippingScanActivity.class);
        shippingScanIntent.putExtra(ShippingScanActivity.EXTRA_SHIPPING_ID, shippingId);
        unitOfWork.getShippingRepository().save(shipping);
        startActivity(shippingScanIntent);
        finish();
    }
}
