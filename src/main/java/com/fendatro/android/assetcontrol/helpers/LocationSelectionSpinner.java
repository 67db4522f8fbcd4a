/*
 * Drives a cascade of up to ten Android spinners, one per depth of a location tree, so that a user
 * can pick a location beneath the one already stored for an inventory. configureLocations looks up
 * the inventory's stored location and walks its parent chain to pin every level down to that depth
 * as a one-item spinner. It then fills each deeper spinner with the children of the level above
 * and takes the first child as the default. setSpinnerEvents makes each new pick reload only the
 * levels below it, and getSelectedLocation returns the deepest level that holds a positive id. The
 * long fields are shared state: each load reads the field one level up as its parent, so loads
 * must run from shallow to deep, and configureLocations must run before any visibility refresh.
 */
package com.fendatro.android.assetcontrol.helpers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.managers.InventoryManager;

import java.util.ArrayList;
import java.util.List;

public class LocationSelectionSpinner {
    /**
     * Passed once to findLocationForInventory in configureLocations, and not read anywhere else.
     */
    private long inventoryId;
    /**
     * When nonzero, loadLocation gives an empty list to every unpinned level numbered above this
     * value. For example, 4 leaves levels 5 to 10 empty, at 0 and hidden. A value of 0 sets no
     * limit.
     */
    private int minLocationLevel;
    private InventoryManager inventoryManager;
    /**
     * Used to find the ten spinners by id, and as the source of the application context that every
     * adapter is built with.
     */
    private AppCompatActivity activity;
    /**
     * Level one is the only spinner that setSpinnerVisibilities never hides. It holds either every
     * level-one location or one pinned entry.
     */
    private Spinner locationLevelOneSpinner;
    private Spinner locationLevelTwoSpinner;
    private Spinner locationLevelThreeSpinner;
    private Spinner locationLevel4Spinner;
    private Spinner locationLevel5Spinner;
    private Spinner locationLevel6Spinner;
    private Spinner locationLevel7Spinner;
    private Spinner locationLevel8Spinner;
    private Spinner locationLevel9Spinner;
    private Spinner locationLevel10Spinner;
    /**
     * Selected id per level, with 0 meaning none. Each load passes the field one level up as the
     * parent, so a 0 here gives every deeper unpinned level an empty list and an id of 0 in turn.
     */
    private long locationOne;
    private long locationTwo;
    private long locationThree;
    private long location4;
    private long location5;
    private long location6;
    private long location7;
    private long location8;
    private long location9;
    private long location10;
    /**
     * Depth of the inventory's stored location, or 0 when it has none. Levels up to this depth are
     * pinned, and the load methods return their field unchanged for them instead of rebuilding the
     * spinner.
     */
    private int locationLevel;

    /**
     * Only looks up the spinners, so the activity's layout must already be set. No adapter exists
     * until configureLocations runs, and no listener exists until setSpinnerEvents runs.
     */
    public LocationSelectionSpinner(long inventoryId, int minLocationLevel, InventoryManager inventoryManager, AppCompatActivity activity) {
        this.inventoryId = inventoryId;
        this.minLocationLevel = minLocationLevel;
        this.inventoryManager = inventoryManager;
        this.activity = activity;

        this.locationLevelOneSpinner = activity.findViewById(R.id.location_level_one_spinner);
        this.locationLevelTwoSpinner = activity.findViewById(R.id.location_level_two_spinner);
        this.locationLevelThreeSpinner = activity.findViewById(R.id.location_level_three_spinner);
        this.locationLevel4Spinner = activity.findViewById(R.id.location_level_4_spinner);
        this.locationLevel5Spinner = activity.findViewById(R.id.location_level_5_spinner);
        this.locationLevel6Spinner = activity.findViewById(R.id.location_level_6_spinner);
        this.locationLevel7Spinner = activity.findViewById(R.id.location_level_7_spinner);
        this.locationLevel8Spinner = activity.findViewById(R.id.location_level_8_spinner);
        this.locationLevel9Spinner = activity.findViewById(R.id.location_level_9_spinner);
        this.locationLevel10Spinner = activity.findViewById(R.id.location_level_10_spinner);
    }

    /**
     * Sets the starting state of all ten levels from the inventory's stored location, then
     * refreshes visibility. It can run before or after setSpinnerEvents, because each listener
     * only reads the fields and calls the same load methods.
     */
    public void configureLocations() {
        Location location = null;
        // A result of 0 means the inventory has no stored location. Then location stays null,
        // which is why only cases 1 to 10 read it.
        long inventoryLocationId = inventoryManager.findLocationForInventory(inventoryId);
        if (inventoryLocationId != 0) {
            // The stored Location supplies both the pinned depth and the first parent id that the
            // deeper cases climb from.
            location = inventoryManager.getLocation(inventoryLocationId);
            this.locationLevel = location.getLevel();
        } else {
            this.locationLevel = 0; // undefined
        }

        // The cases cover levels 0 to 10. Every spinner from level two down must hold an adapter
        // before setSpinnerVisibilities runs below, since it reads each adapter's count.
        switch (this.locationLevel) {
            // With nothing stored, level one lists every level-one location. Each deeper level
            // then cascades from the first entry of the level above, and the first empty list ends
            // the cascade.
            case 0:
                locationOne = loadLocationOne();
                locationTwo = loadLocationTwo();
                locationThree = loadLocationThree();
                location4 = loadLocation4();
                location5 = loadLocation5();
                location6 = loadLocation6();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                break;
            case 1:
                // The stored id is itself a level-one location, so only level one is pinned. Every
                // level from two down is loaded as children, starting from that id.
                locationOne = inventoryLocationId;
                setFixedLocationOne();
                locationTwo = loadLocationTwo();
                locationThree = loadLocationThree();
                location4 = loadLocation4();
                location5 = loadLocation5();
                location6 = loadLocation6();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                break;
            case 2:
                // The parent of a level-two location is taken as the level-one id. It is assigned
                // before setFixedLocationOne, which reads the field.
                locationOne = location.getParentId();
                setFixedLocationOne();
                locationTwo = inventoryLocationId;
                setFixedLocationTwo();
                locationThree = loadLocationThree();
                location4 = loadLocation4();
                location5 = loadLocation5();
                location6 = loadLocation6();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                break;
            case 3:
                // Two steps climb from the stored level-three location to its grandparent. For
                // example, stored 30 with parent 20 and grandparent 10 pins levels one to three to
                // 10, 20 and 30, and level four then lists the children of 30.
                locationOne = inventoryManager.getLocation(location.getParentId()).getParentId();
                setFixedLocationOne();
                locationTwo = location.getParentId();
                setFixedLocationTwo();
                locationThree = inventoryLocationId;
                setFixedLocationThree();
                location4 = loadLocation4();
                location5 = loadLocation5();
                location6 = loadLocation6();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                break;
            case 4:
                // From this case on, the fields are filled from the stored level upward. Each
                // field must be assigned before its setFixed call reads it, and before the next
                // getLocation call climbs from it.
                location4 = inventoryLocationId;
                setFixedLocation4();
                locationThree = location.getParentId();
                setFixedLocationThree();
                locationTwo = inventoryManager.getLocation(location.getParentId()).getParentId();
                setFixedLocationTwo();
                locationOne = inventoryManager.getLocation(locationTwo).getParentId();
                setFixedLocationOne();
                location5 = loadLocation5();
                location6 = loadLocation6();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                break;
            case 5:
                // The stored level-five id and its four ancestors are pinned, each found by one
                // getLocation call on the id just below it.
                location5 = inventoryLocationId;
                setFixedLocation5();
                location4 = location.getParentId();
                setFixedLocation4();
                locationThree = inventoryManager.getLocation(location.getParentId()).getParentId();
                setFixedLocationThree();
                locationTwo = inventoryManager.getLocation(locationThree).getParentId();
                setFixedLocationTwo();
                locationOne = inventoryManager.getLocation(locationTwo).getParentId();
                setFixedLocationOne();
                location6 = loadLocation6();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                break;
            case 6:
                // The same upward climb goes six levels deep. A missing ancestor at any step would
                // leave getLocation's result unchecked before getParentId.
                location6 = inventoryLocationId;
                setFixedLocation6();
                location5 = location.getParentId();
                setFixedLocation5();
                location4 = inventoryManager.getLocation(location.getParentId()).getParentId();
                setFixedLocation4();
                locationThree = inventoryManager.getLocation(location4).getParentId();
                setFixedLocationThree();
                locationTwo = inventoryManager.getLocation(locationThree).getParentId();
                setFixedLocationTwo();
                locationOne = inventoryManager.getLocation(locationTwo).getParentId();
                setFixedLocationOne();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                break;
            case 7:
                // Levels one to seven are pinned, and only levels eight to ten are still loaded
                // from children.
                location7 = inventoryLocationId;
                setFixedLocation7();
                location6 = location.getParentId();
                setFixedLocation6();
                location5 = inventoryManager.getLocation(location.getParentId()).getParentId();
                setFixedLocation5();
                location4 = inventoryManager.getLocation(location5).getParentId();
                setFixedLocation4();
                locationThree = inventoryManager.getLocation(location4).getParentId();
                setFixedLocationThree();
                locationTwo = inventoryManager.getLocation(locationThree).getParentId();
                setFixedLocationTwo();
                locationOne = inventoryManager.getLocation(locationTwo).getParentId();
                setFixedLocationOne();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                break;
            case 8:
                // Levels one to eight are pinned, and levels nine and ten are loaded from children
                // of the pinned level-eight id.
                location8 = inventoryLocationId;
                setFixedLocation8();
                location7 = location.getParentId();
                setFixedLocation7();
                location6 = inventoryManager.getLocation(location.getParentId()).getParentId();
                setFixedLocation6();
                location5 = inventoryManager.getLocation(location6).getParentId();
                setFixedLocation5();
                location4 = inventoryManager.getLocation(location5).getParentId();
                setFixedLocation4();
                locationThree = inventoryManager.getLocation(location4).getParentId();
                setFixedLocationThree();
                locationTwo = inventoryManager.getLocation(locationThree).getParentId();
                setFixedLocationTwo();
                locationOne = inventoryManager.getLocation(locationTwo).getParentId();
                setFixedLocationOne();
                location9 = loadLocation9();
                location10 = loadLocation10();
                break;
            case 9:
                // Levels one to nine are pinned. Level ten is the only one still loaded, from the
                // children of the stored id.
                location9 = inventoryLocationId;
                setFixedLocation9();
                location8 = location.getParentId();
                setFixedLocation8();
                location7 = inventoryManager.getLocation(location.getParentId()).getParentId();
                setFixedLocation7();
                location6 = inventoryManager.getLocation(location7).getParentId();
                setFixedLocation6();
                location5 = inventoryManager.getLocation(location6).getParentId();
                setFixedLocation5();
                location4 = inventoryManager.getLocation(location5).getParentId();
                setFixedLocation4();
                locationThree = inventoryManager.getLocation(location4).getParentId();
                setFixedLocationThree();
                locationTwo = inventoryManager.getLocation(locationThree).getParentId();
                setFixedLocationTwo();
                locationOne = inventoryManager.getLocation(locationTwo).getParentId();
                setFixedLocationOne();
                location10 = loadLocation10();
                break;
            case 10:
                // All ten levels are pinned and no load runs. Every spinner still gets an adapter,
                // so the visibility refresh below can read all of them.
                location10 = inventoryLocationId;
                setFixedLocation10();
                location9 = location.getParentId();
                setFixedLocation9();
                location8 = inventoryManager.getLocation(location.getParentId()).getParentId();
                setFixedLocation8();
                location7 = inventoryManager.getLocation(location8).getParentId();
                setFixedLocation7();
                location6 = inventoryManager.getLocation(location7).getParentId();
                setFixedLocation6();
                location5 = inventoryManager.getLocation(location6).getParentId();
                setFixedLocation5();
                location4 = inventoryManager.getLocation(location5).getParentId();
                setFixedLocation4();
                locationThree = inventoryManager.getLocation(location4).getParentId();
                setFixedLocationThree();
                locationTwo = inventoryManager.getLocation(locationThree).getParentId();
                setFixedLocationTwo();
                locationOne = inventoryManager.getLocation(locationTwo).getParentId();
                setFixedLocationOne();
                break;
        }

        // Hides each of levels two to ten whose list came back empty, and shows the rest,
        // including pinned levels.
        setSpinnerVisibilities();
    }

    /**
     * Scans from level ten upward and returns the first positive id, so the deepest filled level
     * wins. For example, if levels one to four hold 10, 20, 30 and 40 and level five found no
     * children, levels five to ten are 0 and 40 is returned. With nothing filled, it returns
     * locationOne, which may itself be 0.
     */
    public long getSelectedLocation() {
        if (location10 > 0) {
            return location10;
        } else if (location9 > 0) {
            return location9;
        } else if (location8 > 0) {
            return location8;
        } else if (location7 > 0) {
            return location7;
        } else if (location6 > 0) {
            return location6;
        } else if (location5 > 0) {
            return location5;
        } else if (location4 > 0) {
            return location4;
        } else if (locationThree > 0) {
            return locationThree;
        } else if (locationTwo > 0) {
            return locationTwo;
        } else {
            return locationOne;
        }
    }

    /**
     * Each listener stores the id of the picked Location, reloads every deeper level in order so
     * that each sees its new parent, and then refreshes visibility. Pinned levels are not rebuilt,
     * because loadLocation returns the stored field for any level up to locationLevel.
     */
    public void setSpinnerEvents() {
        this.locationLevelOneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // The adapter items are the Location objects given to setLocationSpinnerAdapter,
                // so this cast holds. locationTwo must be reloaded before locationThree, because
                // loadLocationThree reads the new locationTwo.
                locationOne = ((Location) locationLevelOneSpinner.getAdapter().getItem(position)).getId();
                locationTwo = loadLocationTwo();
                locationThree = loadLocationThree();
                location4 = loadLocation4();
                location5 = loadLocation5();
                location6 = loadLocation6();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                setSpinnerVisibilities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        this.locationLevelTwoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // A pick at level two leaves locationOne as it is, and rebuilds levels three to
                // ten from the new id.
                locationTwo = ((Location) locationLevelTwoSpinner.getAdapter().getItem(position)).getId();
                locationThree = loadLocationThree();
                location4 = loadLocation4();
                location5 = loadLocation5();
                location6 = loadLocation6();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                setSpinnerVisibilities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        this.locationLevelThreeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Only levels four to ten are reloaded. Levels one and two keep their ids and
                // adapters.
                locationThree = ((Location) locationLevelThreeSpinner.getAdapter().getItem(position)).getId();
                location4 = loadLocation4();
                location5 = loadLocation5();
                location6 = loadLocation6();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                setSpinnerVisibilities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        this.locationLevel4Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // The new level-four id becomes the parent that loadLocation5 reads, and the chain
                // continues down to level ten.
                location4 = ((Location) locationLevel4Spinner.getAdapter().getItem(position)).getId();
                location5 = loadLocation5();
                location6 = loadLocation6();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                setSpinnerVisibilities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        this.locationLevel5Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Levels six to ten are rebuilt. Any of them whose parent ends up as 0 gets an
                // empty list and is hidden.
                location5 = ((Location) locationLevel5Spinner.getAdapter().getItem(position)).getId();
                location6 = loadLocation6();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                setSpinnerVisibilities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        this.locationLevel6Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Levels seven to ten are rebuilt from the new level-six id.
                location6 = ((Location) locationLevel6Spinner.getAdapter().getItem(position)).getId();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                setSpinnerVisibilities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        this.locationLevel7Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Only levels eight to ten depend on this pick.
                location7 = ((Location) locationLevel7Spinner.getAdapter().getItem(position)).getId();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                setSpinnerVisibilities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        this.locationLevel8Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Levels nine and ten are rebuilt from the new level-eight id.
                location8 = ((Location) locationLevel8Spinner.getAdapter().getItem(position)).getId();
                location9 = loadLocation9();
                location10 = loadLocation10();
                setSpinnerVisibilities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        this.locationLevel9Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Only level ten is rebuilt.
                location9 = ((Location) locationLevel9Spinner.getAdapter().getItem(position)).getId();
                location10 = loadLocation10();
                setSpinnerVisibilities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        this.locationLevel10Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Level ten has no deeper level, so only the id and visibility change.
                location10 = ((Location) locationLevel10Spinner.getAdapter().getItem(position)).getId();
                setSpinnerVisibilities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Calls getAdapter on each spinner from level two down, so every one of them must already have
     * an adapter from configureLocations. An empty adapter hides its spinner, and a non-empty one
     * shows it again after an earlier hide.
     */
    private void setSpinnerVisibilities() {
        if (this.locationLevelTwoSpinner.getAdapter().getCount() == 0) {
            this.locationLevelTwoSpinner.setVisibility(View.GONE);
        } else {
            this.locationLevelTwoSpinner.setVisibility(View.VISIBLE);
        }

        if (this.locationLevelThreeSpinner.getAdapter().getCount() == 0) {
            this.locationLevelThreeSpinner.setVisibility(View.GONE);
        } else {
            this.locationLevelThreeSpinner.setVisibility(View.VISIBLE);
        }

        if (this.locationLevel4Spinner.getAdapter().getCount() == 0) {
            this.locationLevel4Spinner.setVisibility(View.GONE);
        } else {
            this.locationLevel4Spinner.setVisibility(View.VISIBLE);
        }

        if (this.locationLevel5Spinner.getAdapter().getCount() == 0) {
            this.locationLevel5Spinner.setVisibility(View.GONE);
        } else {
            this.locationLevel5Spinner.setVisibility(View.VISIBLE);
        }

        if (this.locationLevel6Spinner.getAdapter().getCount() == 0) {
            this.locationLevel6Spinner.setVisibility(View.GONE);
        } else {
            this.locationLevel6Spinner.setVisibility(View.VISIBLE);
        }

        if (this.locationLevel7Spinner.getAdapter().getCount() == 0) {
            this.locationLevel7Spinner.setVisibility(View.GONE);
        } else {
            this.locationLevel7Spinner.setVisibility(View.VISIBLE);
        }

        if (this.locationLevel8Spinner.getAdapter().getCount() == 0) {
            this.locationLevel8Spinner.setVisibility(View.GONE);
        } else {
            this.locationLevel8Spinner.setVisibility(View.VISIBLE);
        }

        if (this.locationLevel9Spinner.getAdapter().getCount() == 0) {
            this.locationLevel9Spinner.setVisibility(View.GONE);
        } else {
            this.locationLevel9Spinner.setVisibility(View.VISIBLE);
        }

        if (this.locationLevel10Spinner.getAdapter().getCount() == 0) {
            this.locationLevel10Spinner.setVisibility(View.GONE);
        } else {
            this.locationLevel10Spinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only case 0 calls this. When a location is pinned at level one or deeper, the stored
     * locationOne is returned unchanged. Level-one choices come from findByLevel rather than from
     * a parent, and the first entry becomes the default, or 0 when the list is empty.
     */
    private long loadLocationOne() {
        if (this.locationLevel >= 1) {
            return locationOne;
        } else {
            List<Location> locations = inventoryManager.findByLevel(1);
            setLocationSpinnerAdapter(locationLevelOneSpinner, locations);
            return locations.size() > 0 ? locations.get(0).getId() : 0;
        }
    }

    private long loadLocationTwo() {
        // Passes its own field so that a pinned level keeps its id, and passes locationOne as the
        // parent. It therefore reflects whatever locationOne holds at the moment of the call.
        return this.loadLocation(2, locationTwo, locationOne, locationLevelTwoSpinner);
    }

    private long loadLocationThree() {
        // The level-three list depends on the current locationTwo, so this must run after
        // locationTwo is settled.
        return this.loadLocation(3, locationThree, locationTwo, locationLevelThreeSpinner);
    }

    private long loadLocation4() {
        return this.loadLocation(4, location4, locationThree, locationLevel4Spinner);
    }

    private long loadLocation5() {
        return this.loadLocation(5, location5, location4, locationLevel5Spinner);
    }

    private long loadLocation6() {
        return this.loadLocation(6, location6, location5, locationLevel6Spinner);
    }

    private long loadLocation7() {
        return this.loadLocation(7, location7, location6, locationLevel7Spinner);
    }

    private long loadLocation8() {
        return this.loadLocation(8, location8, location7, locationLevel8Spinner);
    }

    private long loadLocation9() {
        return this.loadLocation(9, location9, location8, locationLevel9Spinner);
    }

    private long loadLocation10() {
        // Level ten uses location9 as its parent, so it ends up empty whenever location9 is 0.
        return this.loadLocation(10, location10, location9, locationLevel10Spinner);
    }

    /**
     * The parameter locationLevel shadows the field, and this.locationLevel is the pinned depth.
     * For a level at or under that depth, location is returned and the spinner is left alone.
     * Otherwise the child list is built and installed, and its first id, or 0, is returned. For
     * example, parent 0 at level 4 gives an empty list and 0, so level 5 then also sees parent 0.
     */
    private long loadLocation(int locationLevel, long location, long parent, Spinner locationSpinner) {
        if (this.locationLevel >= locationLevel) {
            return location;
        } else {
            List<Location> locations;

            // children are only offered while the level is within the configured minimum (0 means no limit)
            if (parent > 0 && (minLocationLevel == 0 || minLocationLevel >= locationLevel)) {
                locations = inventoryManager.findByParent(parent);
            } else {
                locations = new ArrayList<>();
            }

            // The adapter is replaced even when the list is empty, so a deeper spinner never keeps
            // the entries of an earlier parent.
            setLocationSpinnerAdapter(locationSpinner, locations);
            // The first child becomes the default selection id, and it is this value, not a
            // spinner position, that the next level reads as its parent.
            return locations.size() > 0 ? locations.get(0).getId() : 0;
        }
    }

    private void setFixedLocationOne() {
        // Reads locationOne when called, so the field must be assigned first, as every case in
        // configureLocations does.
        this.setFixedLocation(locationOne, locationLevelOneSpinner);
    }

    private void setFixedLocationTwo() {
        // Like the other setFixed helpers, it shows whichever id the field holds at the moment of
        // the call.
        this.setFixedLocation(locationTwo, locationLevelTwoSpinner);
    }

    private void setFixedLocationThree() {
        this.setFixedLocation(locationThree, locationLevelThreeSpinner);
    }

    private void setFixedLocation4() {
        this.setFixedLocation(location4, locationLevel4Spinner);
    }

    private void setFixedLocation5() {
        this.setFixedLocation(location5, locationLevel5Spinner);
    }

    private void setFixedLocation6() {
        this.setFixedLocation(location6, locationLevel6Spinner);
    }

    private void setFixedLocation7() {
        this.setFixedLocation(location7, locationLevel7Spinner);
    }

    private void setFixedLocation8() {
        this.setFixedLocation(location8, locationLevel8Spinner);
    }

    private void setFixedLocation9() {
        this.setFixedLocation(location9, locationLevel9Spinner);
    }

    private void setFixedLocation10() {
        // Only case 10 calls this, after location10 has been set to the stored id.
        this.setFixedLocation(location10, locationLevel10Spinner);
    }

    /**
     * Wraps the single Location from getLocation in a one-item list, so the pinned spinner offers
     * no other choice.
     */
    private void setFixedLocation(long locationId, Spinner locationSpinner) {
        List<Location> locations = new ArrayList<>();
        // getLocation's result goes into the list unchecked before the adapter shows it.
        locations.add(inventoryManager.getLocation(locationId));
        setLocationSpinnerAdapter(locationSpinner, locations);
    }

    /**
     * Builds a new ArrayAdapter on each call, backed by the given list and the platform dropdown
     * item layout. ArrayAdapter displays each Location through its toString.
     */
    private void setLocationSpinnerAdapter(Spinner spinner, List<Location> locations) {
        ArrayAdapter<Location> locationArrayAdapter = new ArrayAdapter<>(this.activity.getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item, locations);
        spinner.setAdapter(locationArrayAdapter);
    }
}
