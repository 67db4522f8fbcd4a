/*
 * Drives the shipping screens end to end under Robolectric. Each test logs in against a
 * BackendStub, usually downloads master data and connects the emulator reader. It then walks the
 * send, internal-transfer, review or reception screens and checks both what the backend holds
 * under Shippings and what is left in the local UnitOfWork repositories. Moving between screens
 * means clicking Next or a menu item and opening the Intent that was started with
 * TestSupport.open, so each test follows the chain of Intents the app itself produces. The helper
 * methods in the steps region make up these walks, and stop() shuts down the reader and the
 * backend after every test.
 */
package com.fendatro.android.assetcontrol.shipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.fendatro.android.assetcontrol.BackendSupport;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.TestSupport;
import com.fendatro.android.assetcontrol.activities.InternalShippingLocationSelectionActivity;
import com.fendatro.android.assetcontrol.activities.ShippingListReceiveActivity;
import com.fendatro.android.assetcontrol.activities.ShippingListSendActivity;
import com.fendatro.android.assetcontrol.activities.ShippingLocationSelectionActivity;
import com.fendatro.android.assetcontrol.activities.ShippingNewActivity;
import com.fendatro.android.assetcontrol.activities.ShippingPrebuiltReceptionActivity;
import com.fendatro.android.assetcontrol.activities.ShippingScanActivity;
import com.fendatro.android.assetcontrol.activities.ShippingViewActivity;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.entities.Shipping;
import com.fendatro.android.assetcontrol.listitems.ShippingItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import server.BackendStub;

/** Shipments sent, internal transfers and receptions through the screens, with the emulator reader and the backend stand-in (J28-J32). */
@RunWith(RobolectricTestRunner.class)
public class ShippingTest {

    /**
     * Set by each test's login; it stays null when no backend was started, which stop() checks.
     */
    private BackendStub backend;
    /**
     * Becomes true only after the emulator reader is connected, so stop() stops only a reader that
     * the test started.
     */
    private boolean reader;

    @After
    public void stop() {
        if (reader)
            TestSupport.stopReader();
        if (backend != null)
            backend.stop();
    }

    @Test
    public void aShipmentFromTheLaundryIsReadAndSentThenLeavesTheDevice() throws Exception {
        logInWithTheReader(true);
        // newShipment(false) leads to the origin screen, and the title confirms the origin is
        // being chosen.
        ShippingLocationSelectionActivity origin = TestSupport.open(newShipment(false), ShippingLocationSelectionActivity.class);
        assertEquals(origin.getString(R.string.origin_location_selection), TestSupport.text(origin, R.id.location_title));
        TestSupport.select(origin.findViewById(R.id.location_level_one_spinner), "Lavandería Central");
        // Choosing the laundry at level one preselects Expedición beneath it.
        assertEquals("Expedición", selected(origin, R.id.location_level_two_spinner));

        ShippingLocationSelectionActivity destination = TestSupport.open(next(origin), ShippingLocationSelectionActivity.class);
        assertEquals(destination.getString(R.string.destination_location_selection), TestSupport.text(destination, R.id.location_title));
        TestSupport.select(destination.findViewById(R.id.location_level_one_spinner), "Lavandería Central");
        // Next with the same level-one place as the origin is refused: a snackbar gives the reason
        // and no screen is started.
        destination.findViewById(R.id.location_next_button).performClick();
        assertEquals(destination.getString(R.string.destination_location_same_as_origin), TestSupport.snackbarText(destination));
        assertNull(shadowOf(destination).getNextStartedActivity());
        TestSupport.select(destination.findViewById(R.id.location_level_one_spinner), "Hospital Sur");

        ShippingScanActivity scan = TestSupport.open(next(destination), ShippingScanActivity.class);
        assertEquals("Lavandería Central > Expedición", TestSupport.text(scan, R.id.shipping_header_location));
        // Three EPCs are sent but the header reaches only 2, because the all-nines tag adds
        // nothing; the details sent later hold assets 8 and 9.
        read(scan, "2", "00000000000000000008", "99999999999999999999", "00000000000000000009");
        shadowOf(scan).clickMenuItem(R.id.item_sync);
        // Answering yes to the finish question sends the shipment now instead of leaving it
        // pending.
        TestSupport.answer(R.string.shipping_send_finish_confirm_message, DialogInterface.BUTTON_POSITIVE);

        // With master data downloaded, the backend starts with three shipments (the discard test
        // checks this), so the one at index 3 is the one just sent.
        TestSupport.waitFor(() -> backend.held("Shippings").length() == 4);
        JSONObject sent = backend.held("Shippings").getJSONObject(3);
        // Local shipments have negative ids, starting at -1, and that id reaches the backend as
        // DeviceId.
        assertEquals(-1, sent.getLong("DeviceId"));
        assertEquals(11, sent.getLong("OriginLocationId"));
        assertEquals(31, sent.getLong("DestinationLocationId"));
        // assetIds sorts the ids, so the order in which tags were read does not matter.
        assertEquals("[8, 9]", assetIds(sent.getJSONArray("Details")));
        UnitOfWork db = new UnitOfWork(scan);
        // The wait covers the local deletion of the shipment after the upload; its details must be
        // gone as well.
        TestSupport.waitFor(() -> db.getShippingRepository().findById(-1L) == null);
        assertTrue(db.getShippingDetailRepository().getByShipping(-1).isEmpty());
    }

    @Test
    public void theOriginSavedIsThePlaceShownAndBackOnTheScanDiscardsTheShipment() throws Exception {
        logInWithTheReader(true);
        // By default Hospital Norte > Almacén: the shelf below it cannot send and is not offered.
        ShippingLocationSelectionActivity origin = TestSupport.open(newShipment(false), ShippingLocationSelectionActivity.class);
        assertEquals("Almacén", selected(origin, R.id.location_level_two_spinner));
        assertEquals(View.GONE, origin.findViewById(R.id.location_level_three_spinner).getVisibility());
        ShippingLocationSelectionActivity destination = TestSupport.open(next(origin), ShippingLocationSelectionActivity.class);
        TestSupport.select(destination.findViewById(R.id.location_level_one_spinner), "Hospital Sur");
        ShippingScanActivity scan = TestSupport.open(next(destination), ShippingScanActivity.class);
        assertEquals("Hospital Norte > Almacén", TestSupport.text(scan, R.id.shipping_header_location));
        read(scan, "1", "00000000000000000005");

        // Back on the scan screen asks whether to delete. Confirming closes the screen and removes
        // shipment -1 and its details.
        scan.onBackPressed();
        TestSupport.answer(R.string.shipping_send_delete_confirm_message, DialogInterface.BUTTON_POSITIVE);
        assertTrue(scan.isFinishing());
        UnitOfWork db = new UnitOfWork(scan);
        assertNull(db.getShippingRepository().findById(-1L));
        assertTrue(db.getShippingDetailRepository().getByShipping(-1).isEmpty());
        // The backend still holds only its initial three shipments, so nothing was uploaded.
        assertEquals(3, backend.held("Shippings").length());
    }

    @Test
    public void anInternalTransferGoesFromTheHospitalToAPlaceInsideItAndWaitsInTheTransferList() throws Exception {
        logInWithTheReader(true);
        // For an internal transfer, origin and then destination are chosen on the same activity
        // rather than on two screens.
        InternalShippingLocationSelectionActivity places = TestSupport.open(newShipment(true), InternalShippingLocationSelectionActivity.class);
        TestSupport.select(places.findViewById(R.id.location_level_one_spinner), "Hospital Sur");
        // Its floor can send itself, so it is no origin of a transfer.
        assertEquals(View.GONE, places.findViewById(R.id.location_level_two_spinner).getVisibility());
        // Next stays on this activity and switches its title to choosing the destination.
        places.findViewById(R.id.location_next_button).performClick();
        assertEquals(places.getString(R.string.destination_location_selection), TestSupport.text(places, R.id.location_title));
        // Only one level-one entry is left, the hospital chosen as origin, so the transfer stays
        // inside it; Quirófano is the first place offered below it.
        assertEquals(1, ((Spinner) places.findViewById(R.id.location_level_one_spinner)).getCount());
        assertEquals("Quirófano", selected(places, R.id.location_level_two_spinner));

        ShippingScanActivity scan = TestSupport.open(next(places), ShippingScanActivity.class);
        assertEquals("Hospital Sur", TestSupport.text(scan, R.id.shipping_header_location));
        read(scan, "1", "00000000000000000010");
        shadowOf(scan).clickMenuItem(R.id.item_sync);
        // Answering no leaves the shipment pending but still closes the scan screen.
        TestSupport.answer(R.string.shipping_send_finish_confirm_message, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(scan.isFinishing());

        // The internal list shows the transfer, with its origin and destination given as full
        // paths joined by " > ".
        ShippingListSendActivity list = list(true);
        assertEquals(list.getString(R.string.home_internal_shipping), list.getTitle().toString());
        ListView rows = list.findViewById(R.id.shipping_consult_list);
        assertEquals(1, rows.getAdapter().getCount());
        ShippingItem transfer = (ShippingItem) rows.getAdapter().getItem(0);
        assertEquals("Hospital Sur", transfer.getOriginLocation());
        assertEquals("Hospital Sur > Quirófano", transfer.getDestinationLocation());
    }

    @Test
    public void aPendingShipmentIsReviewedThenDiscardedAndAnotherIsSent() throws Exception {
        logInWithTheReader(true);
        // The first pending shipment gets id -1 and the second gets -2, which the lookups below
        // depend on.
        pending("Hospital Sur", "00000000000000000008");
        pending("Hospital Norte", "00000000000000000009");
        ListView rows = list(false).findViewById(R.id.shipping_consult_list);
        assertEquals(2, rows.getAdapter().getCount());

        // pending() picks the first place offered under Hospital Sur, so this shipment's
        // destination is Hospital Sur > Planta 1.
        ShippingViewActivity discarded = view(rows, "Hospital Sur > Planta 1");
        String shown = TestSupport.screenText(discarded.getWindow().getDecorView());
        // Passing the screen text as the message puts it in the failure report.
        assertTrue(shown, shown.contains("Origen: Lavandería Central > Expedición") && shown.contains("Destino: Hospital Sur > Planta 1"));
        shadowOf(discarded).clickMenuItem(R.id.item_cancel);
        TestSupport.answer(R.string.shipping_send_delete_confirm_message, DialogInterface.BUTTON_POSITIVE);
        assertTrue(discarded.isFinishing());
        UnitOfWork db = new UnitOfWork(discarded);
        assertNull(db.getShippingRepository().findById(-1L));

        // rows still belongs to the list opened earlier; view() finds the shipment by its
        // destination, not by its position.
        ShippingViewActivity sent = view(rows, "Hospital Norte > Almacén > Estantería A");
        shadowOf(sent).clickMenuItem(R.id.item_sync);
        TestSupport.answer(R.string.shipping_send_finish_confirm_message, DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> backend.held("Shippings").length() == 4);
        JSONObject held = backend.held("Shippings").getJSONObject(3);
        // DeviceId -2 shows it is the second pending shipment that was sent, with destination 221
        // and asset 9 alone.
        assertEquals(-2, held.getLong("DeviceId"));
        assertEquals(221, held.getLong("DestinationLocationId"));
        assertEquals("[9]", assetIds(held.getJSONArray("Details")));
        TestSupport.waitFor(() -> db.getShippingRepository().findById(-2L) == null);
        // A newly opened list is empty: -1 was discarded, and -2 was removed after it was sent.
        assertEquals(0, list(false).<ListView>findViewById(R.id.shipping_consult_list).getCount());
    }

    @Test
    public void aShipmentSentFromADeviceWithNativeDigitsCarriesItsDateInAsciiDigits() throws Exception {
        logInWithTheReader(true);
        pending("Hospital Sur", "00000000000000000008");
        ShippingViewActivity review = view(list(false).findViewById(R.id.shipping_consult_list), "Hospital Sur > Planta 1");
        Locale locale = Locale.getDefault();
        // The default locale is switched to Arabic (Egypt), whose number formatting uses
        // Arabic-Indic digits. The finally block restores it so that later tests are not affected,
        // even if the wait fails.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            shadowOf(review).clickMenuItem(R.id.item_sync);
            TestSupport.answer(R.string.shipping_send_finish_confirm_message, DialogInterface.BUTTON_POSITIVE);
            TestSupport.waitFor(() -> backend.held("Shippings").length() == 4);
        } finally {
            Locale.setDefault(locale);
        }
        String date = backend.held("Shippings").getJSONObject(3).getString("Date");
        // The Date field must be exactly fourteen ASCII digits, whatever the default locale was
        // when it was sent.
        assertTrue(date, date.matches("[0-9]{14}"));
    }

    @Test
    public void aShipmentThatCannotBeSentStaysPendingAndIsListedAgain() throws Exception {
        logInWithTheReader(true);
        pending("Hospital Sur", "00000000000000000008");
        ShippingListSendActivity list = list(false);
        ListView rows = list.findViewById(R.id.shipping_consult_list);
        ShippingViewActivity review = view(rows, "Hospital Sur > Planta 1");
        // Stopping the backend before the send makes the upload fail.
        backend.stop();
        shadowOf(review).clickMenuItem(R.id.item_sync);
        TestSupport.answer(R.string.shipping_send_finish_confirm_message, DialogInterface.BUTTON_POSITIVE);

        // The error toast marks the end of the failed attempt, so the checks after it see the
        // final state.
        TestSupport.waitFor(() -> list.getString(R.string.shipping_sync_error).equals(ShadowToast.getTextOfLatestToast()));
        // The shipment is still stored with its syncing flag cleared, so it can be sent again.
        assertFalse(new UnitOfWork(list).getShippingRepository().findById(-1L).isSyncing());
        // The list opened before the failed send still shows the shipment.
        assertEquals(1, rows.getCount());
    }

    @Test
    public void theShipmentsToReceiveAreDownloadedAndOneIsReceivedAgainstWhatWasSent() throws Exception {
        // No master data is downloaded; the reception list fetches the shipments to receive from
        // the menu.
        logInWithTheReader(false);
        ShippingListReceiveActivity list = Robolectric.buildActivity(ShippingListReceiveActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.item_sync_download);
        TestSupport.answer(R.string.sync_download_shipping_confirm, DialogInterface.BUTTON_POSITIVE);
        // After downloading, the list finishes, and the activity it started is the list to use
        // from then on.
        TestSupport.waitFor(list::isFinishing);

        ListView rows = TestSupport.open(shadowOf(list).getNextStartedActivity(), ShippingListReceiveActivity.class).findViewById(R.id.shipping_consult_list);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, rows.getAdapter().getItemId(0));
        ShippingPrebuiltReceptionActivity reception = TestSupport.open(shadowOf(list).getNextStartedActivity(), ShippingPrebuiltReceptionActivity.class);
        assertEquals("20240305-1500", TestSupport.text(reception, R.id.shipping_code));
        assertEquals("Hospital Norte > Planta 1", TestSupport.text(reception, R.id.shipping_header_location));
        // The header counts assets received against the two expected for this shipment, starting
        // at 0.
        assertEquals("0 / 2", TestSupport.text(reception, R.id.shipping_header_total_qty));
        // An asset of another shipment does not count.
        read(reception, "1 / 2", "00000000000000000001", "00000000000000000008");

        shadowOf(reception).clickMenuItem(R.id.item_sync);
        TestSupport.answer(R.string.shipping_receive_finish_confirm_message, DialogInterface.BUTTON_POSITIVE);
        // The backend's shipment at index 1 is the one being received; this object is polled until
        // its ReceivedDetails key appears.
        JSONObject received = backend.held("Shippings").getJSONObject(1);
        TestSupport.waitFor(() -> received.has("ReceivedDetails"));
        assertEquals("[8]", assetIds(received.getJSONArray("ReceivedDetails")));
        UnitOfWork db = new UnitOfWork(reception);
        // After the reception is sent, local shipment 2 and its details are deleted.
        TestSupport.waitFor(() -> db.getShippingRepository().findById(2L) == null);
        assertTrue(db.getShippingDetailRepository().getByShipping(2).isEmpty());
    }

    @Test
    public void anOriginAtLevelSevenToTenOffersItsChildrenOrOpensWithoutAny() throws Exception {
        backend = BackendSupport.logInAndDownload();
        // Levels 2 to 7 below the laundry (ids 12 to 17); 18 and 19 at level 8 below 17, 43 and 44 at
        // level 9 below 18, 45 and 46 at level 10 below 43; 20 at level 7 below 16.
        List<Location> deep = new ArrayList<>();
        // At level 2 the parent is 1; otherwise the parent is 9 + level, the id of the previous
        // level. For example, level 3 gets id 13 and parent 12, and each of these places has one
        // child.
        for (int level = 2; level <= 7; level++)
            deep.add(location(10 + level, "N" + level, level, level == 2 ? 1 : 9 + level, 1));
        deep.add(location(18, "N8a", 8, 17, 2));
        deep.add(location(19, "N8b", 8, 17, 0));
        deep.add(location(43, "N9a", 9, 18, 2));
        deep.add(location(44, "N9b", 9, 18, 0));
        deep.add(location(45, "N10a", 10, 43, 0));
        deep.add(location(46, "N10b", 10, 43, 0));
        deep.add(location(20, "Hoja", 7, 16, 0));
        new UnitOfWork(RuntimeEnvironment.getApplication()).getLocationRepository().saveAll(deep);

        // Origin 17 at level 7 offers its two level-8 children; choosing N8b saves 19 as the
        // origin.
        assertEquals(19, originChosen(17, R.id.location_level_8_spinner, "N8b"));
        assertEquals(44, originChosen(18, R.id.location_level_9_spinner, "N9b"));
        assertEquals(46, originChosen(43, R.id.location_level_10_spinner, "N10b"));
        // Places without children: 20 at level 7, 19 at level 8, 44 at level 9, 45 at level 10.
        for (long leaf : new long[]{20, 19, 44, 45})
            assertEquals(leaf, originChosen(leaf, 0, null));
    }

    @Test
    public void aClosedScanOrReceptionScreenLeavesNothingPolling() throws Exception {
        backend = BackendSupport.logInAndDownload();
        UnitOfWork db = new UnitOfWork(RuntimeEnvironment.getApplication());
        Shipping shipping = new Shipping();
        // The shipment needs only an id, a name and both locations for the two screens to open on
        // it.
        shipping.setId(db.getShippingRepository().getNextShippingId());
        shipping.setName("S");
        shipping.setOriginLocationId(11);
        shipping.setDestinationLocationId(21);
        db.getShippingRepository().save(shipping);
        Intent intent = new Intent().putExtra("shippingId", shipping.getId());
        for (Class<? extends Activity> screen : Arrays.asList(ShippingScanActivity.class, ShippingPrebuiltReceptionActivity.class)) {
            // Each screen is taken through its full lifecycle, from creation to destruction.
            Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy();
            // After ten seconds of idle time, the main looper must have no task scheduled (next
            // task time zero), so no repeating callback outlives the destroyed screen.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals(screen.getSimpleName(), Duration.ZERO, shadowMainLooper().getNextScheduledTaskTime());
        }
    }

    // region steps

    /** Client 0 logged in as admin, with (or without) the master data, and the emulator reader connected. */
    private void logInWithTheReader(boolean download) throws Exception {
        // These flags are static on Application and persist between tests. Resetting them means
        // reading starts stopped with READ_TID off, and read() then checks that IS_RFID_STARTED
        // becomes true.
        Application.IS_RFID_STARTED = false;
        Application.READ_TID = false;
        // download picks between a login followed by the master data download and a bare login as
        // client 0, user admin.
        backend = download ? BackendSupport.logInAndDownload() : BackendSupport.logIn(0, "admin", "admin");
        TestSupport.connectEmulatorReader();
        // Set only after the reader connects, so stop() never stops a reader that was not started.
        reader = true;
    }

    private static ShippingListSendActivity list(boolean internal) {
        // The internalShipping extra selects the internal-transfer list or the plain send list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShippingListSendActivity.class).putExtra("internalShipping", internal);
        return Robolectric.buildActivity(ShippingListSendActivity.class, intent).setup().get();
    }

    /** A shipment from the laundry's dispatch to the first place offered under the level-one place, one tag read, kept pending. */
    private static void pending(String destinationPlace, String epc) {
        ShippingLocationSelectionActivity origin = TestSupport.open(newShipment(false), ShippingLocationSelectionActivity.class);
        TestSupport.select(origin.findViewById(R.id.location_level_one_spinner), "Lavandería Central");
        ShippingLocationSelectionActivity destination = TestSupport.open(next(origin), ShippingLocationSelectionActivity.class);
        TestSupport.select(destination.findViewById(R.id.location_level_one_spinner), destinationPlace);
        ShippingScanActivity scan = TestSupport.open(next(destination), ShippingScanActivity.class);
        read(scan, "1", epc);
        shadowOf(scan).clickMenuItem(R.id.item_sync);
        // Answering no keeps the shipment stored but unsent, which is what makes it pending.
        TestSupport.answer(R.string.shipping_send_finish_confirm_message, DialogInterface.BUTTON_NEGATIVE);
    }

    /** Taps the pending shipment going to that place and opens its review screen. */
    private static ShippingViewActivity view(ListView rows, String destination) {
        // The row is found by its destination text, since no list order is assumed. The click
        // starts the review screen from the activity that owns the ListView.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((ShippingItem) rows.getAdapter().getItem(i)).getDestinationLocation().equals(destination)) {
                rows.performItemClick(null, i, rows.getAdapter().getItemId(i));
                return TestSupport.open(shadowOf((Activity) rows.getContext()).getNextStartedActivity(), ShippingViewActivity.class);
            }
        }
        // Fails the test when no row matches.
        throw new AssertionError("no pending shipment to " + destination);
    }

    /** The send list (internal or not) → add → the new shipping screen, which opens the location screen it returns. */
    private static Intent newShipment(boolean internal) {
        ShippingListSendActivity list = list(internal);
        shadowOf(list).clickMenuItem(R.id.item_add);
        ShippingNewActivity created = TestSupport.open(shadowOf(list).getNextStartedActivity(), ShippingNewActivity.class);
        // ShippingNewActivity finishes straight away, and the location screen it started is the
        // Intent returned.
        assertTrue(created.isFinishing());
        return shadowOf(created).getNextStartedActivity();
    }

    private static Intent next(Activity screen) {
        screen.findViewById(R.id.location_next_button).performClick();
        // Work posted by the click is run before the started activity is read; the result is null
        // when no screen was started.
        ShadowLooper.idleMainLooper();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String selected(Activity screen, int spinnerId) {
        // String.valueOf turns a missing selection into "null" instead of throwing.
        return String.valueOf(((Spinner) screen.findViewById(spinnerId)).getSelectedItem());
    }

    /** Reads the tags (EPC without the licence header) with the screen's button until the header shows the count. */
    private static void read(Activity screen, String shown, String... epcs) {
        // The first click starts reading and runServices runs the work it triggers, after which
        // IS_RFID_STARTED must be true; the last click stops reading.
        screen.findViewById(R.id.shipping_rfid_button).performClick();
        TestSupport.runServices();
        assertTrue(Application.IS_RFID_STARTED);
        for (String epc : epcs)
            TestSupport.sendToReader("[R:" + BackendSupport.EPC_HEADER + epc + ";S:-40]");
        // Waits on the header text rather than on the number of tags sent, because tags that match
        // nothing do not count.
        TestSupport.waitFor(() -> TestSupport.text(screen, R.id.shipping_header_total_qty).equals(shown));
        screen.findViewById(R.id.shipping_rfid_button).performClick();
        TestSupport.runServices();
    }

    /** A shipment whose origin is that place: its origin screen, where the entry is picked among two at that level, then Next; the origin saved. */
    private static long originChosen(long place, int level, String entry) {
        UnitOfWork db = new UnitOfWork(RuntimeEnvironment.getApplication());
        Shipping shipping = new Shipping();
        shipping.setId(db.getShippingRepository().getNextShippingId());
        shipping.setName("S" + place);
        shipping.setOriginLocationId(place);
        db.getShippingRepository().save(shipping);
        // The origin screen is opened on the saved shipment, with locationType 1 as the value for
        // choosing the origin here.
        ShippingLocationSelectionActivity origin = Robolectric.buildActivity(ShippingLocationSelectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShippingLocationSelectionActivity.class)
                        .putExtra("shippingId", shipping.getId()).putExtra("locationType", 1)).setup().get();
        if (entry != null) {
            // With an entry given, the spinner at that level must offer exactly two places, the
            // two children set up by the test.
            assertEquals(2, ((Spinner) origin.findViewById(level)).getCount());
            TestSupport.select(origin.findViewById(level), entry);
        }
        next(origin);
        // Reads back the origin that Next saved: the chosen child, or the place itself when it has
        // no children.
        return db.getShippingRepository().findById(shipping.getId()).getOriginLocationId();
    }

    private static Location location(long id, String name, int level, long parent, int children) throws JSONException {
        // Uses org.json's lenient syntax, with unquoted keys and single-quoted strings; each EPC
        // is LOC- followed by the id.
        return new Location(new JSONObject("{Id:" + id + ",Name:'" + name + "',FullName:'" + name + "',Level:" + level
                + ",ParentId:" + parent + ",Valid:true,Epc:'LOC-" + id + "',ChildrenCount:" + children + ",CanSend:true,CanReceive:true}"));
    }

    private static String assetIds(JSONArray details) throws JSONException {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < details.length(); i++)
            ids.add(details.getJSONObject(i).getLong("AssetId"));
        // sort(null) uses natural order, so the result, such as [8, 9], does not depend on the
        // order of the details.
        ids.sort(null);
        return ids.toString();
    }

    // endregion
}
