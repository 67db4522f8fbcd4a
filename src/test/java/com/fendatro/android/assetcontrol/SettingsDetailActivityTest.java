/*
 * Drives SettingsDetailActivity under Robolectric the way a user would. Each test first seeds the
 * static fields of Application and the SharedPreferences files the activity reads. It then builds
 * the screen with openSettings, taps rows with tap and returns to the settings list with back.
 * Finally it checks which views are visible, what was written to preferences and what landed in
 * Application. behindTheLicence resets the licence, the connected device and the device list
 * before every test, and stopReader stops the reader only in a test that connected one. Tests that
 * depend on a saved model call restoreSavedModel before openSettings, so the screen is built for
 * that model.
 */
package com.fendatro.android.assetcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.fendatro.android.assetcontrol.activities.SettingsDetailActivity;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.devices.Device;
import com.fendatro.android.assetcontrol.devices.DeviceHandler;
import com.fendatro.android.assetcontrol.devices.GeneralConfiguration;
import com.fendatro.android.assetcontrol.enumerators.POWER_LEVEL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Settings as a user taps them: reader connection, read power, antenna, battery, audit options and wiping the data. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDetailActivityTest {

    /**
     * Set only by the test that clicks a reader row to connect; stopReader checks it so tests that
     * never start a reader don't try to stop one.
     */
    private boolean readerStarted;

    @Before
    public void behindTheLicence() {
        // The final false keeps standalone mode off; the audit-options test calls this again with
        // true to get it.
        TestSupport.startBehindLicence(1, "http://localhost:8090/", "AC", false);
        // Both device statics are emptied so every test starts with no reader connected and none
        // listed, whatever an earlier test left there.
        Application.CONNECTED_DEVICE = null;
        Application.AVAILABLE_DEVICES.clear();
        // A fixed ANDROID_ID value in the secure settings for every test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
    }

    @After
    public void stopReader() {
        if (readerStarted) {
            TestSupport.stopReader();
        }
    }

    /**
     * The same files serve two roles: seeding values before the activity starts and reading back
     * what it saved.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The model saved by an earlier connection, restored as at startup. */
    private static void restoreSavedModel(Device.MODEL model) {
        // commit writes synchronously, so getLastConnectedDevice on the next line already sees the
        // reconnect flag and the model's ordinal; storing ordinal() ties the saved value to the
        // declaration order of Device.MODEL.
        prefs("DEVICE_HANDLER_PREFS").edit().putBoolean("PREF_CAN_CONNECT_TO_LAST_DEVICE", true)
                .putInt("PREF_LAST_MODEL", model.ordinal()).commit();
        Application.DEVICE_HANDLER.getLastConnectedDevice();
    }

    private static SettingsDetailActivity openSettings() {
        // setup() takes the activity through create, start, resume and visible; the settings list
        // may still be filled in afterwards, so the helper waits until the readers-list button
        // exists.
        SettingsDetailActivity activity = Robolectric.buildActivity(SettingsDetailActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.button_readers_list) != null);
        return activity;
    }

    private static void tap(SettingsDetailActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted to it, so the next assertion sees
        // the page the tap opened.
        ShadowLooper.idleMainLooper();
    }

    private static boolean shown(SettingsDetailActivity activity, int id) {
        View view = activity.findViewById(id);
        // A view absent from the current page counts as not shown, as does one that is INVISIBLE
        // or GONE.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private static void back(SettingsDetailActivity activity) {
        activity.onBackPressed();
        // Waiting for the select-model button, a row of the main list, makes sure the switch back
        // from the sub-page has finished before the test goes on.
        TestSupport.waitFor(() -> shown(activity, R.id.button_select_model));
    }

    @Test
    public void theSavedEmulatorIsConnectedFromTheReadersListAndSavedAsTheLastDevice() {
        restoreSavedModel(Device.MODEL.EMULATOR);

        SettingsDetailActivity activity = openSettings();
        // With the emulator restored, only the readers and power rows are offered; antenna,
        // battery and audit stay hidden.
        assertTrue(shown(activity, R.id.button_readers_list));
        assertTrue(shown(activity, R.id.button_power_settings));
        assertFalse(shown(activity, R.id.button_antenna_settings));
        assertFalse(shown(activity, R.id.button_battery));
        assertFalse(shown(activity, R.id.button_inventory));
        tap(activity, R.id.button_readers_list);

        ListView readers = activity.findViewById(R.id.bondedReadersList);
        // The emulator model lists exactly one reader.
        assertEquals(1, readers.getCount());
        // Set before the click that starts the reader, so stopReader still runs if an assertion
        // after it fails.
        readerStarted = true;
        readers.performItemClick(readers.getChildAt(0), 0, 0);
        // Connection finishes later: the row must become checked and the reader detail must appear
        // before anything is read.
        TestSupport.waitFor(() -> readers.getCheckedItemPosition() == 0 && shown(activity, R.id.reader_detail));
        assertTrue(TestSupport.screenText(readers).contains("Emulador Integrado"));
        // Any dialog shown while connecting has been dismissed by the time the reader detail is
        // visible.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String address = Application.CONNECTED_DEVICE.getAddress();
        SharedPreferences saved = prefs("DEVICE_HANDLER_PREFS");
        assertTrue(saved.getBoolean("PREF_CAN_CONNECT_TO_LAST_DEVICE", false));
        assertEquals(Device.MODEL.EMULATOR.ordinal(), saved.getInt("PREF_LAST_MODEL", -1));
        assertEquals(address, saved.getString("PREF_LAST_DEVICE_ADDRESS", null));
        // A fresh DeviceHandler built from the application context returns the same address, so
        // the last device comes back from the saved preferences and not from the running activity.
        assertEquals(address, new DeviceHandler(RuntimeEnvironment.getApplication()).getLastConnectedDevice().getAddress());
    }

    @Test
    public void aRealModelFindsNoReader() {
        SettingsDetailActivity activity = openSettings();
        tap(activity, R.id.button_select_model);
        // The emulator is not among the models offered here.
        assertFalse(shown(activity, R.id.button_device_emulator));
        tap(activity, R.id.button_device_rfd8500);
        // RFD8500 finds no reader, so the list's empty view appears with the readers_list_empty
        // text.
        TestSupport.waitFor(() -> shown(activity, R.id.empty));
        assertEquals(activity.getString(R.string.readers_list_empty), TestSupport.text(activity, R.id.empty));
        back(activity);

        // The serial Zebra models list their port; connecting there fails and saves nothing to reconnect.
        tap(activity, R.id.button_select_model);
        tap(activity, R.id.button_device_rfd2000);
        ListView readers = activity.findViewById(R.id.bondedReadersList);
        assertTrue(TestSupport.screenText(readers).contains("ZebraRFD2000"));
        // The wait requires the key to exist, and the true default on the next line fails on an
        // absent key, so only an explicitly saved false passes; the model ordinal is still stored
        // as RFD2000.
        TestSupport.waitFor(() -> prefs("DEVICE_HANDLER_PREFS").contains("PREF_CAN_CONNECT_TO_LAST_DEVICE"));
        assertFalse(prefs("DEVICE_HANDLER_PREFS").getBoolean("PREF_CAN_CONNECT_TO_LAST_DEVICE", true));
        assertEquals(Device.MODEL.RFD2000.ordinal(), prefs("DEVICE_HANDLER_PREFS").getInt("PREF_LAST_MODEL", -1));
        assertNull(Application.CONNECTED_DEVICE);
        assertFalse(shown(activity, R.id.reader_detail));
    }

    @Test
    public void theReadPowerChosenPerModuleIsSavedOnBackAndShownAgain() {
        SettingsDetailActivity activity = openSettings();
        tap(activity, R.id.button_power_settings);
        Spinner consult = activity.findViewById(R.id.spinner_power_consult);
        // Consult starts at Máxima; shipping and reception stay hidden under the client id 1 that
        // behindTheLicence uses.
        assertEquals("Máxima", consult.getSelectedItem());
        assertFalse(shown(activity, R.id.spinner_power_shipping));
        assertFalse(shown(activity, R.id.spinner_power_reception));

        // Position 4 of the consult spinner is saved as MEDIUM, and position 1 of the localization
        // spinner as MIN, as the checks after Back show; audit is left alone and stays MAX.
        consult.setSelection(4);
        ((Spinner) activity.findViewById(R.id.spinner_power_localization)).setSelection(1);
        // The chosen values are checked only after Back, the point at which this page saves them.
        back(activity);

        // The level is saved under its enum name and is also copied into Application.CONFIG_INFO.
        assertEquals("MEDIUM", prefs("PREF_CONFIG_INFO").getString("PREF_POWER_FOR_CONSULT", null));
        assertEquals(POWER_LEVEL.MEDIUM, Application.CONFIG_INFO.POWER_CONFIG.getPowerForConsult());
        assertEquals(POWER_LEVEL.MIN, Application.CONFIG_INFO.POWER_CONFIG.getPowerForLocalization());
        assertEquals(POWER_LEVEL.MAX, Application.CONFIG_INFO.POWER_CONFIG.getPowerForAudit());
        tap(activity, R.id.button_power_settings);
        // Reopening the page reads the saved level back, so the consult spinner now shows Media.
        assertEquals("Media", ((Spinner) activity.findViewById(R.id.spinner_power_consult)).getSelectedItem());
    }

    @Test
    public void thePowerRowsFollowTheClientAndThePermissions() {
        Application.CLIENT_ID = 0;
        // With client 0 and this permission list, shipping, reception and consult rows show and
        // the audit row stays hidden.
        prefs("ACCOUNT_PREFS").edit().putString("PREF_PERMISSIONS", "CONSULT,ENROLL").commit();
        SettingsDetailActivity activity = openSettings();
        tap(activity, R.id.button_power_settings);
        assertTrue(shown(activity, R.id.spinner_power_shipping));
        assertTrue(shown(activity, R.id.spinner_power_reception));
        assertFalse(shown(activity, R.id.spinner_power_audit));
        assertTrue(shown(activity, R.id.spinner_power_consult));
    }

    @Test
    public void theAntennaPageShowsTheReaderConfigurationForTheModelsThatHaveIt() {
        // The antenna page takes its values from these statics, seeded as if a reader had reported
        // them; with a link profile index of -1 and one profile listed, the spinner still shows
        // Perfil 1.
        Application.ANTENNA_POWER_LEVEL = "270";
        Application.TARI = "25";
        Application.TAG_POPULATION = 100;
        Application.ANTENNA_LINK_PROFILE_INDEX = -1;
        Application.LINKED_PROFILES.clear();
        Application.LINKED_PROFILES.add("Perfil 1");
        restoreSavedModel(Device.MODEL.RFD2000);

        SettingsDetailActivity activity = openSettings();
        assertTrue(shown(activity, R.id.button_antenna_settings));
        assertTrue(shown(activity, R.id.button_battery));
        // For RFD2000 the antenna and battery rows show but the regulatory row stays hidden.
        assertFalse(shown(activity, R.id.button_regulatory_settings));
        tap(activity, R.id.button_antenna_settings);
        assertEquals("270", TestSupport.text(activity, R.id.powerLevel));
        assertEquals("25", TestSupport.text(activity, R.id.tari));
        assertEquals("Perfil 1", ((Spinner) activity.findViewById(R.id.linkProfile)).getSelectedItem());
        Spinner population = activity.findViewById(R.id.tagPopulation);
        // Tag population is a spinner of strings with 100 preselected.
        assertEquals("100", population.getSelectedItem());

        // With no reader connected a change goes nowhere: Back returns to the list.
        population.setSelection(1);
        back(activity);
        // With no reader to send the change to, no dialog opens on Back.
        assertNull(ShadowDialog.getLatestDialog());

        restoreSavedModel(Device.MODEL.TC20);
        // A fresh activity built after restoring TC20 has no antenna row.
        assertFalse(shown(openSettings(), R.id.button_antenna_settings));
    }

    @Test
    public void theBatteryPageShowsTheLastLevelTheReaderReported() {
        // The battery page reads these statics; a null cause with charging on should give the
        // charging message.
        Application.BATTERY_LEVEL = 57;
        Application.BATTERY_CHARGING = true;
        Application.BATTERY_CAUSE = null;
        restoreSavedModel(Device.MODEL.MC333R);
        SettingsDetailActivity activity = openSettings();
        tap(activity, R.id.button_battery);
        // The page updates after a delay, so the main looper's clock is advanced one second before
        // the texts are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("57%", TestSupport.text(activity, R.id.batteryLevelText));
        assertEquals(activity.getString(R.string.battery_charging_message), TestSupport.text(activity, R.id.batteryStatusText));

        // Left again before its first second is up: the list stays.
        back(activity);
        tap(activity, R.id.button_battery);
        back(activity);
        // The battery page is opened and left at once and then the second is let pass; the pending
        // update must not bring the battery page back over the list.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shown(activity, R.id.button_battery));
    }

    @Test
    public void aCriticalBatteryIsToldBeforeChargingAndAFullOneIsShownAsFull() {
        // A reported level of 104 is shown capped at 100%, and the critical cause takes precedence
        // over charging.
        Application.BATTERY_LEVEL = 104;
        Application.BATTERY_CHARGING = true;
        Application.BATTERY_CAUSE = "BATTERY LEVEL CRITICAL";
        restoreSavedModel(Device.MODEL.RFD40);
        SettingsDetailActivity activity = openSettings();
        tap(activity, R.id.button_battery);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("100%", TestSupport.text(activity, R.id.batteryLevelText));
        assertEquals(activity.getString(R.string.battery_critical_message), TestSupport.text(activity, R.id.batteryStatusText));

        // With the cause cleared and still charging at a capped level, the full message appears
        // instead.
        Application.BATTERY_CAUSE = "";
        back(activity);
        tap(activity, R.id.button_battery);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.battery_full_message), TestSupport.text(activity, R.id.batteryStatusText));
    }

    @Test
    public void theAuditOptionsAreOfferedInStandaloneModeOnlyAndSavedWhenSwitched() {
        // Outside standalone mode the audit-options row is hidden.
        assertFalse(shown(openSettings(), R.id.button_inventory));

        // Restarting behind the licence with true turns on standalone mode for the activity built
        // next.
        TestSupport.startBehindLicence(1, "http://localhost:8090/", "AC", true);
        SettingsDetailActivity activity = openSettings();
        tap(activity, R.id.button_inventory);
        Switch signature = activity.findViewById(R.id.switchRequireSignature);
        Switch metas = activity.findViewById(R.id.switchExportAssetMetas);
        assertFalse(signature.isChecked());
        signature.performClick();
        // A switch click saves at once through GeneralConfiguration, without Back; switching
        // signature leaves export metas false until its own switch is clicked.
        assertTrue(GeneralConfiguration.getInventoryRequireSignature(activity));
        assertFalse(GeneralConfiguration.getExportAssetMetas(activity));
        metas.performClick();
        assertTrue(GeneralConfiguration.getExportAssetMetas(activity));
    }

    @Test
    public void allDataIsWipedAfterTwoConfirmations() {
        SettingsDetailActivity activity = openSettings();
        // The shadow of this service records whether clearing the application's user data was
        // requested.
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

        tap(activity, R.id.button_clear_all_data);
        TestSupport.answer(R.string.clear_all_data_confirm, DialogInterface.BUTTON_POSITIVE);
        TestSupport.answer(R.string.clear_all_data_double_confirm, DialogInterface.BUTTON_NEGATIVE);
        // Yes to the first question and No to the second cancels, and nothing is cleared.
        assertFalse(Shadows.shadowOf(activityManager).isApplicationUserDataCleared());

        tap(activity, R.id.button_clear_all_data);
        TestSupport.answer(R.string.clear_all_data_confirm, DialogInterface.BUTTON_POSITIVE);
        // The second dialog's message view is read directly to make sure it is the double-confirm
        // question.
        assertEquals(activity.getString(R.string.clear_all_data_double_confirm),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        TestSupport.answer(R.string.clear_all_data_double_confirm, DialogInterface.BUTTON_POSITIVE);
        // Only two Yes answers in a row lead to the clear-data request.
        assertTrue(Shadows.shadowOf(activityManager).isApplicationUserDataCleared());
    }
}
