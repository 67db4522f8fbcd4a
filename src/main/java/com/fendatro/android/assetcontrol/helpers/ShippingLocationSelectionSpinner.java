/*
 * Drives ten cascading spinners, one per level of a location hierarchy, so the user can pick the
 * origin or destination location of a shipment. configureLocations reads the starting location
 * from the shipping manager. It fixes every level from one down to that location's level to a
 * single item, found by walking parent ids upward, and fills each lower level with the children of
 * the id held one level above. setSpinnerEvents makes each pick store its id and refill all deeper
 * levels in order, and each pass ends by hiding the deeper spinners left empty. The ten id fields
 * are the state all methods share, and getSelectedLocation reports the deepest nonzero one.
 */
package com.fendatro.android.assetcontrol.helpers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.managers.ShippingManager;

import java.util.ArrayList;
import java.util.List;

import static com.fendatro.android.assetcontrol.activities.ShippingLocationSelectionActivity.LOCATION_TYPE_DESTINATION;
import static com.fendatro.android.assetcontrol.activities.ShippingLocationSelectionActivity.LOCATION_TYPE_ORIGIN;

/**
 * Spinner para seleccionar locations de los traslados.
 */
public class ShippingLocationSelectionSpinner {

    /**
     * Supplies the views looked up in the constructor and the application context used by every
     * adapter built here.
     */
    private AppCompatActivity activity;
    /**
     * Source of all location data: the starting origin or destination, single locations by id,
     * children by parent id and the level-one list.
     */
    private ShippingManager shippingManager;
    /**
     * One spinner per hierarchy level, from level one at the top to level ten at the bottom. The
     * spinner at level n lists the children of the id held for level n-1.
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
     * Id held for each level, which is the first or picked row of that level's spinner. A value of
     * 0 means nothing is held, and a loader that receives 0 as its parent gives its level an empty
     * list.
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
     * Level of the starting location, or 0 when there is none. Every level at or above it is
     * fixed: its loader returns the held id unchanged instead of querying, so neither
     * configureLocations nor a listener ever refills it.
     */
    private int locationLevel;
    /**
     * Compared against the origin and destination constants of ShippingLocationSelectionActivity.
     * Any value other than the origin one gets unfiltered lists.
     */
    private long locationType;

    /**
     * Looks up all ten spinners at once, so the activity's layout must already be set and must
     * hold every id, because findViewById returns null for an id it cannot find. Nothing is loaded
     * until configureLocations runs.
     */
    public ShippingLocationSelectionSpinner(long locationType,
                                            ShippingManager shippingManager,
                                            AppCompatActivity activity) {
        // The origin type selects from the origin location and any other type from the destination.
        // loadLocationOne and getLocationsToSend branch on this value as well.
        this.locationType = locationType;
        this.shippingManager = shippingManager;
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
     * Fija los niveles hasta el de la location de origen (tipo 1) o destino,
     * y carga los niveles inferiores.
     */
    public void configureLocations() {
        // locationLevel is set below, before any loader runs, because each loader compares its own
        // level against it to decide whether to query or keep the held id.
        long fromLocation;
        // The starting location is the origin for the origin type and the destination otherwise. A result
        // of 0 means no starting location, and the switch then falls to level 0.
        if (locationType == LOCATION_TYPE_ORIGIN) {
            fromLocation = shippingManager.findOriginLocation();
        } else {
            fromLocation = shippingManager.findDestinationLocation();
        }
        // Stays null when there is no starting location. Only case 0 then runs, and it never reads
        // the entity.
        Location fromLocationEntity = null;
        if (fromLocation != 0) {
            fromLocationEntity = shippingManager.getLocation(fromLocation);
            // The entity's level picks the switch case below. A level n from 1 to 10 fixes the top
            // n spinners and loads the rest.
            locationLevel = fromLocationEntity.getLevel();
        } else {
            locationLevel = 0;
        }
        // Level 0 es el default.
        switch (locationLevel) {
            case 0:
                // No level is fixed, so every loader queries in turn. The order matters because
                // each loader reads the id that the one before it just stored as its parent.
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
            // Cuando es level uno el nivel fijo es la location 1.
            case 1:
                // The starting location itself becomes the only item of level one, and level two
                // lists its children.
                locationOne = fromLocation;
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
                // Level one is fixed to the parent of the starting location. Each held id is
                // stored before its setFixed call, because that call reads the field.
                locationOne = fromLocationEntity.getParentId();
                setFixedLocationOne();
                locationTwo = fromLocation;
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
                // Two lookups up the chain: the parent's own parent is the level-one id. Example:
                // a start of 30 at level 3, with parent 20 and grandparent 10, holds 10, 20 and 30
                // in levels one to three, and level four then lists the children of 30.
                locationOne = shippingManager.getLocation(fromLocationEntity.getParentId()).getParentId();
                setFixedLocationOne();
                locationTwo = fromLocationEntity.getParentId();
                setFixedLocationTwo();
                locationThree = fromLocation;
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
                // From level four on, the chain is walked bottom up, and each getLocation call
                // reads the parent of an id stored just before. The loaders for levels five to ten
                // run last because loadLocation5 reads location4 as its parent.
                location4 = fromLocation;
                setFixedLocation4();
                locationThree = fromLocationEntity.getParentId();
                setFixedLocationThree();
                locationTwo = shippingManager.getLocation(fromLocationEntity.getParentId()).getParentId();
                setFixedLocationTwo();
                locationOne = shippingManager.getLocation(locationTwo).getParentId();
                setFixedLocationOne();
                location5 = loadLocation5();
                location6 = loadLocation6();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                break;
            // Level five fixes five spinners: the start, its parent and three more ancestors, each
            // found with one more getLocation call.
            case 5:
                location5 = fromLocation;
                setFixedLocation5();
                location4 = fromLocationEntity.getParentId();
                setFixedLocation4();
                locationThree = shippingManager.getLocation(fromLocationEntity.getParentId()).getParentId();
                setFixedLocationThree();
                locationTwo = shippingManager.getLocation(locationThree).getParentId();
                setFixedLocationTwo();
                locationOne = shippingManager.getLocation(locationTwo).getParentId();
                setFixedLocationOne();
                location6 = loadLocation6();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                break;
            case 6:
                location6 = fromLocation;
                setFixedLocation6();
                location5 = fromLocationEntity.getParentId();
                setFixedLocation5();
                location4 = shippingManager.getLocation(fromLocationEntity.getParentId()).getParentId();
                setFixedLocation4();
                locationThree = shippingManager.getLocation(location4).getParentId();
                setFixedLocationThree();
                locationTwo = shippingManager.getLocation(locationThree).getParentId();
                setFixedLocationTwo();
                locationOne = shippingManager.getLocation(locationTwo).getParentId();
                setFixedLocationOne();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                break;
            case 7:
                location7 = fromLocation;
                setFixedLocation7();
                location6 = fromLocationEntity.getParentId();
                setFixedLocation6();
                location5 = shippingManager.getLocation(fromLocationEntity.getParentId()).getParentId();
                setFixedLocation5();
                location4 = shippingManager.getLocation(location5).getParentId();
                setFixedLocation4();
                locationThree = shippingManager.getLocation(location4).getParentId();
                setFixedLocationThree();
                locationTwo = shippingManager.getLocation(locationThree).getParentId();
                setFixedLocationTwo();
                locationOne = shippingManager.getLocation(locationTwo).getParentId();
                setFixedLocationOne();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                break;
            // Each deeper case repeats the same bottom-up walk with one more ancestor lookup and
            // leaves fewer levels to load.
            case 8:
                location8 = fromLocation;
                setFixedLocation8();
                location7 = fromLocationEntity.getParentId();
                setFixedLocation7();
                location6 = shippingManager.getLocation(fromLocationEntity.getParentId()).getParentId();
                setFixedLocation6();
                location5 = shippingManager.getLocation(location6).getParentId();
                setFixedLocation5();
                location4 = shippingManager.getLocation(location5).getParentId();
                setFixedLocation4();
                locationThree = shippingManager.getLocation(location4).getParentId();
                setFixedLocationThree();
                locationTwo = shippingManager.getLocation(locationThree).getParentId();
                setFixedLocationTwo();
                locationOne = shippingManager.getLocation(locationTwo).getParentId();
                setFixedLocationOne();
                location9 = loadLocation9();
                location10 = loadLocation10();
                break;
            case 9:
                location9 = fromLocation;
                setFixedLocation9();
                location8 = fromLocationEntity.getParentId();
                setFixedLocation8();
                location7 = shippingManager.getLocation(fromLocationEntity.getParentId()).getParentId();
                setFixedLocation7();
                location6 = shippingManager.getLocation(location7).getParentId();
                setFixedLocation6();
                location5 = shippingManager.getLocation(location6).getParentId();
                setFixedLocation5();
                location4 = shippingManager.getLocation(location5).getParentId();
                setFixedLocation4();
                locationThree = shippingManager.getLocation(location4).getParentId();
                setFixedLocationThree();
                locationTwo = shippingManager.getLocation(locationThree).getParentId();
                setFixedLocationTwo();
                locationOne = shippingManager.getLocation(locationTwo).getParentId();
                setFixedLocationOne();
                location10 = loadLocation10();
                break;
            case 10:
                // At level ten every spinner is fixed to one item, so nothing is queried by
                // parent.
                location10 = fromLocation;
                setFixedLocation10();
                location9 = fromLocationEntity.getParentId();
                setFixedLocation9();
                location8 = shippingManager.getLocation(fromLocationEntity.getParentId()).getParentId();
                setFixedLocation8();
                location7 = shippingManager.getLocation(location8).getParentId();
                setFixedLocation7();
                location6 = shippingManager.getLocation(location7).getParentId();
                setFixedLocation6();
                location5 = shippingManager.getLocation(location6).getParentId();
                setFixedLocation5();
                location4 = shippingManager.getLocation(location5).getParentId();
                setFixedLocation4();
                locationThree = shippingManager.getLocation(location4).getParentId();
                setFixedLocationThree();
                locationTwo = shippingManager.getLocation(locationThree).getParentId();
                setFixedLocationTwo();
                locationOne = shippingManager.getLocation(locationTwo).getParentId();
                setFixedLocationOne();
                break;
        }
        // This runs for every level value, 0 to 10. It reads each adapter from level 2 to 10, so
        // those spinners need an adapter already set.
        setSpinnerVisibilities();
    }

    /**
     * Obtiene el id de la location seleccionada por el usuario.
     * Busca un id mayor que cero a partir de la location mas baja.
     * @return Valor del id o cero si nada ha sido seleccionado.
     */
    public long getSelectedLocation() {
        // Checked from level ten upward. Example: if location10 down to location5 are 0 and
        // location4 is 45, the result is 45. A fixed id counts here even when the origin filter
        // left its spinner empty, because the field still holds it.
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
     * Installs one listener per level. Each listener stores the id of the picked item, reloads
     * every deeper level from the top down so that each loader sees the parent just stored, and
     * then updates visibility. Loaders skip fixed levels, so a pick in a fixed one-item spinner
     * keeps all the fixed ids.
     */
    public void setSpinnerEvents() {
        locationLevelOneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                // The adapter holds the Location objects given to setLocationSpinnerAdapter, so
                // the item at the picked index casts back to the entity.
                Location selectedOne = (Location) locationLevelOneSpinner.getAdapter().getItem(index);
                locationOne = selectedOne.getId();
                // Example with level two not fixed: picking id 7 makes loadLocationTwo list the
                // children of 7 and hold the first, say 71. If 71 has no children, locationThree
                // becomes 0, and levels four to ten then get empty lists and hold 0.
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
            // Does nothing, so the held ids keep their last values.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        locationLevelTwoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                // Levels above two keep their ids, and only the chain below is rebuilt.
                Location selectedTwo = (Location) locationLevelTwoSpinner.getAdapter().getItem(index);
                locationTwo = selectedTwo.getId();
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
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        locationLevelThreeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                Location selectedThree = (Location) locationLevelThreeSpinner.getAdapter().getItem(index);
                locationThree = selectedThree.getId();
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
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        locationLevel4Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                // A pick at level four refills levels five to ten. Levels one to three keep their
                // ids whether or not they are fixed.
                Location selectedFour = (Location) locationLevel4Spinner.getAdapter().getItem(index);
                location4 = selectedFour.getId();
                location5 = loadLocation5();
                location6 = loadLocation6();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                setSpinnerVisibilities();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        locationLevel5Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                Location selectedFive = (Location) locationLevel5Spinner.getAdapter().getItem(index);
                location5 = selectedFive.getId();
                location6 = loadLocation6();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                setSpinnerVisibilities();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        locationLevel6Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                Location selectedSix = (Location) locationLevel6Spinner.getAdapter().getItem(index);
                location6 = selectedSix.getId();
                location7 = loadLocation7();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                setSpinnerVisibilities();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        locationLevel7Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                Location selectedSeven = (Location) locationLevel7Spinner.getAdapter().getItem(index);
                location7 = selectedSeven.getId();
                location8 = loadLocation8();
                location9 = loadLocation9();
                location10 = loadLocation10();
                setSpinnerVisibilities();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        locationLevel8Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                Location selectedEight = (Location) locationLevel8Spinner.getAdapter().getItem(index);
                location8 = selectedEight.getId();
                location9 = loadLocation9();
                location10 = loadLocation10();
                setSpinnerVisibilities();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        locationLevel9Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                Location selectedNine = (Location) locationLevel9Spinner.getAdapter().getItem(index);
                // Only level ten depends on level nine, so one reload is enough.
                location9 = selectedNine.getId();
                location10 = loadLocation10();
                setSpinnerVisibilities();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        locationLevel10Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                // Level ten has nothing below it, so only its id changes before visibility is
                // refreshed.
                Location selectedTen = (Location) locationLevel10Spinner.getAdapter().getItem(index);
                location10 = selectedTen.getId();
                setSpinnerVisibilities();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Determina la visibilidad de los spinners de ubicaciones en base a los datos cargados.
     */
    private void setSpinnerVisibilities() {
        // Each of levels two to ten is hidden with GONE when its adapter is empty, which also
        // removes its layout space, and shown otherwise. Level one is never hidden here. An empty
        // loaded level holds 0, so every level loaded below it is also empty and hidden.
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
        if (locationLevel4Spinner.getAdapter().getCount() == 0) {
            locationLevel4Spinner.setVisibility(View.GONE);
        } else {
            locationLevel4Spinner.setVisibility(View.VISIBLE);
        }

        if (locationLevel5Spinner.getAdapter().getCount() == 0) {
            locationLevel5Spinner.setVisibility(View.GONE);
        } else {
            locationLevel5Spinner.setVisibility(View.VISIBLE);
        }
        if (locationLevel6Spinner.getAdapter().getCount() == 0) {
            locationLevel6Spinner.setVisibility(View.GONE);
        } else {
            locationLevel6Spinner.setVisibility(View.VISIBLE);
        }
        if (locationLevel7Spinner.getAdapter().getCount() == 0) {
            locationLevel7Spinner.setVisibility(View.GONE);
        } else {
            locationLevel7Spinner.setVisibility(View.VISIBLE);
        }

        if (locationLevel8Spinner.getAdapter().getCount() == 0) {
            locationLevel8Spinner.setVisibility(View.GONE);
        } else {
            locationLevel8Spinner.setVisibility(View.VISIBLE);
        }
        if (locationLevel9Spinner.getAdapter().getCount() == 0) {
            locationLevel9Spinner.setVisibility(View.GONE);
        } else {
            locationLevel9Spinner.setVisibility(View.VISIBLE);
        }
        if (locationLevel10Spinner.getAdapter().getCount() == 0) {
            locationLevel10Spinner.setVisibility(View.GONE);
        } else {
            locationLevel10Spinner.setVisibility(View.VISIBLE);
        }
    }

    // region: Carga de locations.

    private long loadLocationOne() {
        // A fixed level one keeps its id and its one-item spinner. Otherwise it lists the
        // level-one locations, and unlike the other levels it queries without needing a held
        // parent.
        if (locationLevel >= 1) {
            return locationOne;
        }
        List<Location> loadedLocations;
        // For destination selection, level one is queried together with the current
        // origin id. Any other type passes -1.
        loadedLocations = shippingManager.findByLevelAndLocation(1, ((locationType == LOCATION_TYPE_DESTINATION) ? shippingManager.findOriginLocation() : -1));
        setLocationSpinnerAdapter(locationLevelOneSpinner, loadedLocations);
        // Si se cargo algun valor.
        return (loadedLocations.size() > 0) ? loadedLocations.get(0).getId() : 0;
    }

    /**
     * Levels two to ten all go through loadLocation with their level number, their held id, the
     * field one level up as parent, and their spinner.
     */
    private long loadLocationTwo() {
        return loadLocation(2, locationTwo, locationOne, locationLevelTwoSpinner);
    }

    private long loadLocationThree() {
        return loadLocation(3, locationThree, locationTwo, locationLevelThreeSpinner);
    }

    private long loadLocation4() {
        return loadLocation(4, location4, locationThree, locationLevel4Spinner);
    }

    private long loadLocation5() {
        return loadLocation(5, location5, location4, locationLevel5Spinner);
    }

    private long loadLocation6() {
        return loadLocation(6, location6, location5, locationLevel6Spinner);
    }

    private long loadLocation7() {
        return loadLocation(7, location7, location6, locationLevel7Spinner);
    }

    private long loadLocation8() {
        return loadLocation(8, location8, location7, locationLevel8Spinner);
    }

    private long loadLocation9() {
        return loadLocation(9, location9, location8, locationLevel9Spinner);
    }

    private long loadLocation10() {
        return loadLocation(10, location10, location9, locationLevel10Spinner);
    }

    /**
     * Carga los datos de level de un nivel para una location.
     * @param level Valor 2 al 10.
     * @param selectedId Id actual del nivel, devuelto si el nivel esta fijo.
     * @param parentId Id del padre.
     * @param spinner Spinner.
     * @return Id de la primera location en el spinner.
     */
    private long loadLocation(int level, long selectedId, long parentId, Spinner spinner) {
        // A fixed level returns before touching its spinner, so the one-item adapter set by
        // setFixedLocation stays in place.
        if (locationLevel >= level) {
            return selectedId;
        }
        List<Location> loadedLocations;
        // A parent of 0 means the level above is empty or unset, so no query is made and the
        // spinner gets an empty list.
        if (parentId > 0) {
            // The list is filtered here and again inside setLocationSpinnerAdapter. The test
            // depends only on each item, so both passes keep the same items, and the first id
            // returned matches the spinner's first row.
            loadedLocations = getLocationsToSend(shippingManager.findByParent(parentId));
        } else {
            loadedLocations = new ArrayList<Location>();
        }
        setLocationSpinnerAdapter(spinner, loadedLocations);
        // Si se cargo algun valor.
        return (loadedLocations.size() > 0) ? loadedLocations.get(0).getId() : 0;
    }

    // endregion

    // region: Ubicaciones fijas.

    private void setFixedLocationOne() {
        // Each wrapper passes the field for its level, so callers must store that field first, as
        // every case of configureLocations does.
        setFixedLocation(locationOne, locationLevelOneSpinner);
    }

    private void setFixedLocationTwo() {
        setFixedLocation(locationTwo, locationLevelTwoSpinner);
    }

    private void setFixedLocationThree() {
        setFixedLocation(locationThree, locationLevelThreeSpinner);
    }

    private void setFixedLocation4() {
        setFixedLocation(location4, locationLevel4Spinner);
    }

    private void setFixedLocation5() {
        setFixedLocation(location5, locationLevel5Spinner);
    }

    private void setFixedLocation6() {
        setFixedLocation(location6, locationLevel6Spinner);
    }

    private void setFixedLocation7() {
        setFixedLocation(location7, locationLevel7Spinner);
    }

    private void setFixedLocation8() {
        setFixedLocation(location8, locationLevel8Spinner);
    }

    private void setFixedLocation9() {
        setFixedLocation(location9, locationLevel9Spinner);
    }

    private void setFixedLocation10() {
        setFixedLocation(location10, locationLevel10Spinner);
    }

    /**
     * The single item is whatever getLocation returns for the id. In configureLocations the ids
     * come from the starting location or its chain of parents.
     */
    private void setFixedLocation(long id, Spinner spinner) {
        // A fixed level gets a one-item adapter so the user cannot pick a sibling. For origin
        // selection, that item still passes through getLocationsToSend. A fixed location
        // that cannot send and has no children therefore leaves the spinner empty and hidden.
        List<Location> loadedLocations = new ArrayList<Location>();
        loadedLocations.add(shippingManager.getLocation(id));
        setLocationSpinnerAdapter(spinner, loadedLocations);
    }

    // endregion


    /**
     * Crea un adapter y lo setea al spinner seleccionado.
     * @param spinner Spinner a configurar.
     * @param locationList Locations a mostrar antes del filtrado.
     */
    private void setLocationSpinnerAdapter(Spinner spinner, List<Location> locationList) {
        // A new adapter replaces any earlier one each time, using the application context and the
        // platform's dropdown item layout. ArrayAdapter shows each Location through its toString.
        ArrayAdapter<Location> adapter = new ArrayAdapter<Location>(activity.getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, getLocationsToSend(locationList));
        spinner.setAdapter(adapter);
    }

    /**
     * Devuelve los registros seleccionables por el usuario.
     * @param originalList Lista original de registros del repositorio.
     * @return Lista filtrada para desplegar en pantalla.
     */
    private List<Location> getLocationsToSend(List<Location> originalList) {
        // For origin selection, a location stays listed if it can send or has children, so the
        // levels under it stay reachable even when it cannot send itself.
        if (locationType == LOCATION_TYPE_ORIGIN) {
            List<Location> filteredList = new ArrayList<>();
            // Keeps the source order, so the first kept item is the one a loader holds.
            for (Location item : originalList) {
                if (item.isCanSend() || item.getChildrenCount() > 0) {
                    filteredList.add(item);
                }
            }
            return filteredList;
        } else {
            // Destination selection shows every location, and the same list object is returned,
            // not a copy.
            return originalList;
        }
    }

}
