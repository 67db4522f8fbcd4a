/*
 * Runs a three-tab asset lookup screen (RFID, barcode, search) where the selected tab decides
 * which reader mode the shared device handler uses and which input callbacks are acted on. An RFID
 * read is started either by the hardware trigger or by an on-screen button, and currentRfidMethod
 * records which one owns the read so the other input is ignored until stopRfid resets it. Tag
 * reads go to AssetManager on worker threads, which raise a flag that a self-rescheduling 100 ms
 * Handler loop turns into at most one tag-found sound per tick. Barcode reads are looked up on the
 * UI thread and handed to the barcode fragment.
 */
package com.fendatro.android.assetcontrol.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.adapters.AssetConsultTabAdapter;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.enumerators.RFID_METHOD;
import com.fendatro.android.assetcontrol.enumerators.RFID_SESSION;
import com.fendatro.android.assetcontrol.fragments.AssetConsultBarcodeFragment;
import com.fendatro.android.assetcontrol.fragments.AssetConsultRfidFragment;
import com.fendatro.android.assetcontrol.fragments.AssetConsultSearchFragment;
import com.fendatro.android.assetcontrol.interfaces.BarcodeListener;
import com.fendatro.android.assetcontrol.interfaces.EpcListener;
import com.fendatro.android.assetcontrol.interfaces.TriggerListener;
import com.fendatro.android.assetcontrol.listitems.AssetItem;
import com.fendatro.android.assetcontrol.managers.AssetManager;
import com.fendatro.android.assetcontrol.services.AudioService;
import com.fendatro.android.assetcontrol.services.RfidService;

public class AssetConsultActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BarcodeListener {

    /**
     * Tab indexes: TabLayout positions are compared directly against these, and adapter pages are
     * cast to fragment types by position, so they follow the order tabs are added in onCreate.
     */
    public static final int SEARCH_RFID = 0;
    public static final int SEARCH_BARCODE = 1;
    public static final int SEARCH_CODE = 2;

    private ViewPager viewPager;
    /**
     * Set to true by worker threads in onEpcListened when processRfid returns true; read and
     * cleared on each tick of the activateSound loop.
     */
    private boolean activateSound;
    private AssetManager assetManager;
    /**
     * Gates the activateSound loop: enabled in onResume and disabled in onPause, so a pending tick
     * stops rescheduling once the screen is paused.
     */
    private boolean canActivateSound;
    /**
     * Which input owns the current RFID read: TRIGGER, BUTTON, or UNDEFINED when idle; only
     * stopRfid sets it back to UNDEFINED.
     */
    private RFID_METHOD currentRfidMethod = RFID_METHOD.UNDEFINED;
    /**
     * Index of the selected tab, starting at the RFID tab; callbacks use it to decide whether to
     * act and which page to cast.
     */
    private int position = SEARCH_RFID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_asset_consult);

        assetManager = new AssetManager(this);

        setTitle(getResources().getString(R.string.home_asset_consult));

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.asset_consult_rfid));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.asset_consult_barcode));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_search_dark));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = findViewById(R.id.asset_consult_pager);
        final AssetConsultTabAdapter adapter = new AssetConsultTabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Stored after switching pages so later callbacks and onResume apply the mode of
                // the tab now shown.
                position = tab.getPosition();
                setModeByPosition(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Reacts to the tab being left: leaving RFID stops any read in progress, leaving
                // barcode or search resets that fragment's view. The page is fetched with the
                // position field, which onTabSelected has not yet updated at this point.
                switch (tab.getPosition())
                {
                    case SEARCH_RFID:
                        stopAllRFID();
                        break;
                    case SEARCH_BARCODE:
                        AssetConsultBarcodeFragment barcodeFragment = (AssetConsultBarcodeFragment) ((AssetConsultTabAdapter) viewPager.getAdapter()).getItem(position);
                        barcodeFragment.showTriggerInfo();
                        break;
                    case SEARCH_CODE:
                        AssetConsultSearchFragment searchFragment = (AssetConsultSearchFragment) ((AssetConsultTabAdapter) viewPager.getAdapter()).getItem(position);
                        searchFragment.showSearch();
                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Initial reader mode matches the default position, the RFID tab.
        setModeByPosition(SEARCH_RFID);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplied on every resume because BaseReceiverActivity.onPause removes the reader
        // filters and stops any running read.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            setModeByPosition(position);
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForConsult());

            // Only the RFID tab turns on filtering, session S1 and the EPC header filter; the
            // barcode tab needs none of these.
            if (position == SEARCH_RFID) {
                Application.USE_FILTER = true;
                Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
                Application.DEVICE_HANDLER.applyHeaderFilter();
            }
        }

        // Restarts the sound loop that onPause ended through canActivateSound.
        enableSound();
        activateSound();
    }

    @Override
    public void onPause() {
        super.onPause();
        disableSound();
    }

    /**
     * Switches the device between RFID and barcode scanning; the search tab and any other index
     * fall back to RFID. Does nothing while the device is not in a valid state.
     */
    public void setModeByPosition(int position) {
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            switch (position) {
                case SEARCH_RFID:
                    Application.DEVICE_HANDLER.useRfid();
                    break;
                case SEARCH_BARCODE:
                    Application.DEVICE_HANDLER.useBarcode();
                    break;
                default:
                    Application.DEVICE_HANDLER.useRfid();
                    break;
            }
        }
    }

    /**
     * Stops a read owned by either input; with UNDEFINED nothing happens. Both paths end by giving
     * the RFID fragment the list read so far.
     */
    private void stopAllRFID() {
        if (currentRfidMethod == RFID_METHOD.BUTTON) {
            runOnUiThread(this::stopRfidButton);
        }

        if (currentRfidMethod == RFID_METHOD.TRIGGER) {
            this.runOnUiThread(() -> {
                stopRfid();
                AssetConsultRfidFragment rfidFragment = ((AssetConsultRfidFragment) ((AssetConsultTabAdapter) viewPager.getAdapter()).getItem(position));
                rfidFragment.onRfidStop(assetManager.getRfidList());
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTriggerPressed() {
        // Ignored while a button-started read is active, so the trigger cannot take over that
        // read; it starts only on the RFID tab, with no read running and the device valid.
        if (currentRfidMethod != RFID_METHOD.BUTTON && !isActivityDestroyed) {
            if (position == SEARCH_RFID && !Application.IS_RFID_STARTED && Application.DEVICE_HANDLER.isDeviceInValidState()) {
                AudioService.startAction(this);
                // Claiming the read for the trigger before starting blocks triggerRfidButton until
                // the trigger is released.
                currentRfidMethod = RFID_METHOD.TRIGGER;

                startRfid();

                this.runOnUiThread(() -> {
                    assetManager.clearRfidList();

                    synchronized (this) {
                        // The instanceof check guards the cast in case the page at position is not
                        // the RFID fragment.
                        if (((AssetConsultTabAdapter) viewPager.getAdapter()).getItem(position) instanceof AssetConsultRfidFragment) {
                            AssetConsultRfidFragment fragment = ((AssetConsultRfidFragment) ((AssetConsultTabAdapter) viewPager.getAdapter()).getItem(position));
                            fragment.onRfidReading();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onTriggerReleased() {
        if (currentRfidMethod != RFID_METHOD.BUTTON && !isActivityDestroyed) {
            // Stops only if a read is running; stopRfid resets the owner to UNDEFINED, and the
            // fragment then receives the accumulated list.
            if (Application.IS_RFID_STARTED && Application.DEVICE_HANDLER.isDeviceInValidState()) {
                AudioService.stopAction();

                this.runOnUiThread(() -> {
                    stopRfid();
                    synchronized (this) {
                        if (((AssetConsultTabAdapter) viewPager.getAdapter()).getItem(position) instanceof AssetConsultRfidFragment) {
                            AssetConsultRfidFragment fragment = ((AssetConsultRfidFragment) ((AssetConsultTabAdapter) viewPager.getAdapter()).getItem(position));
                            fragment.onRfidStop(assetManager.getRfidList());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onEpcListened(final String epc, String tid) {
        // Tags are processed only on the RFID tab; each EPC gets its own thread so AssetManager
        // work stays off the caller's thread.
        if (!isActivityDestroyed) {

            if (position == SEARCH_RFID) {
                new Thread(() -> {
                    if (assetManager.processRfid(epc)) {
                        activateSound = true;
                    }
                }, "onEpcListened").start();
            }
        }
    }

    /**
     * Toggles a button-driven read: starts one when none is running, otherwise stops it. Refused
     * outside the RFID tab or while the trigger owns a read.
     */
    public void triggerRfidButton() {
        if (position == SEARCH_RFID && currentRfidMethod != RFID_METHOD.TRIGGER && Application.DEVICE_HANDLER.isDeviceInValidState()) {
            this.runOnUiThread(() -> {
                if (!Application.IS_RFID_STARTED) {
                    currentRfidMethod = RFID_METHOD.BUTTON;

                    AudioService.startAction(AssetConsultActivity.this);
                    startRfidButton();
                } else {
                    AudioService.stopAction();
                    stopRfidButton();
                }
            });
        }
    }

    /**
     * Casts the current page to the RFID fragment without a check, so it relies on position still
     * being the RFID tab.
     */
    void stopRfidButton() {
        stopRfid();
        AssetConsultRfidFragment rfidFragment = ((AssetConsultRfidFragment) ((AssetConsultTabAdapter) viewPager.getAdapter()).getItem(position));
        rfidFragment.onRfidStop(assetManager.getRfidList());
    }

    void startRfidButton() {
        startRfid();

        assetManager.clearRfidList();
        AssetConsultRfidFragment rfidFragment = ((AssetConsultRfidFragment) ((AssetConsultTabAdapter) viewPager.getAdapter()).getItem(position));
        rfidFragment.onRfidStart();
    }

    void startRfid() {
        RfidService.startAction(this);
    }

    /**
     * Resetting currentRfidMethod here is what frees the other input to start the next read.
     */
    void stopRfid() {
        RfidService.stopAction(this);
        currentRfidMethod = RFID_METHOD.UNDEFINED;
    }

    @Override
    public void onBarcodeListened(final String code, int codeType) {
        // Barcodes count only on the barcode tab; a null lookup is reported as an invalid code,
        // otherwise the asset and its meta entries go to the fragment.
        if (!isActivityDestroyed) {
            if (position == SEARCH_BARCODE) {
                this.runOnUiThread(() -> {
                    AssetConsultBarcodeFragment fragment = ((AssetConsultBarcodeFragment) ((AssetConsultTabAdapter) viewPager.getAdapter()).getItem(position));
                    AssetItem assetItem = assetManager.processBarcode(code);

                    if (assetItem != null) {
                        fragment.onBarcodeRead(assetItem, assetManager.getAssetMetasById(assetItem.getAssetId()));
                    } else {
                        fragment.onInvalidBarcodeRead(code);
                    }
                });
            }
        }
    }

    public void enableSound() {
        canActivateSound = true;
    }

    public void disableSound() {
        canActivateSound = false;
    }

    /**
     * Polling loop: every 100 ms it plays one tag-found sound if any tag raised the flag since the
     * last tick, so a burst of reads gives few sounds. For example, 30 matching tags within 250 ms
     * give two or three sounds, not 30. It reschedules itself until canActivateSound is false.
     */
    public void activateSound() {
        if (!canActivateSound)
            return;

        new Handler().postDelayed(() -> {
            if (activateSound) {
                AudioService.playTagFoundAction(this);
            }

            activateSound = false;
            activateSound();
        }, 100L);
    }
}
