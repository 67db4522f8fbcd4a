/*
 * Runs the audit screens end to end under Robolectric. Each test starts from a licensed install
 * seeded with one warehouse, two rooms, three chairs and a planned audit. It opens activities
 * through intents, feeds tag and barcode frames to an emulator reader, then checks both screen
 * texts and stored inventory rows. setUp seeds data and clears the global RFID-started flag;
 * tearDown stops the reader only when connectReader set readerConnected. Reader input is handled
 * asynchronously, so checks that follow reads poll with TestSupport.waitFor instead of asserting
 * at once.
 */
package com.fendatro.android.assetcontrol.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.TestSupport;
import com.fendatro.android.assetcontrol.activities.AssetDetailActivity;
import com.fendatro.android.assetcontrol.activities.InventoryActivity;
import com.fendatro.android.assetcontrol.activities.InventoryListActivity;
import com.fendatro.android.assetcontrol.activities.InventoryNewActivity;
import com.fendatro.android.assetcontrol.activities.InventoryStockActivity;
import com.fendatro.android.assetcontrol.activities.LocationSelectionActivity;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.devices.GeneralConfiguration;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.entities.AssetType;
import com.fendatro.android.assetcontrol.entities.Category;
import com.fendatro.android.assetcontrol.entities.Condition;
import com.fendatro.android.assetcontrol.entities.Inventory;
import com.fendatro.android.assetcontrol.entities.InventoryDetail;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.managers.InventoryManager;
import com.fendatro.android.assetcontrol.views.CaptureSignatureView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Audits (J17-J22) through their screens, with the emulator reader. The master data is saved as a
 * download saves it: entities built from the server's JSON, stored through the repositories.
 */
@RunWith(RobolectricTestRunner.class)
public class AuditJobsTest {

    /**
     * Tag header handed to startBehindLicence. Each RFID read is sent as HEADER followed by a
     * seeded asset's Epc1, so HEADER + "0001" reaches chair 1. A tag without it, such as the bare
     * "0002" in the stock test, is not counted.
     */
    private static final String HEADER = "3034";
    /**
     * Id of the planned audit saved by seedMasterData; stateOf and auditAt are bound to it.
     */
    private static final long AUDIT = 7;
    private static final long WAREHOUSE = 1;
    /**
     * Both rooms are level-2 children of WAREHOUSE, holding chairs 1 and 2 (ROOM_A) and chair 3
     * (ROOM_B).
     */
    private static final long ROOM_A = 2;
    private static final long ROOM_B = 3;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by connectReader and read by tearDown, so only tests that started the emulator reader
     * stop it.
     */
    private boolean readerConnected;

    @Before
    public void setUp() throws Exception {
        // Every test re-seeds a fresh non-standalone install, so no test depends on rows another
        // test wrote.
        enterBehindLicence(false);
        // The flag is static and global, so it is cleared on both sides of a test to keep one
        // test's reader state from leaking into the next.
        com.fendatro.android.assetcontrol.core.Application.IS_RFID_STARTED = false;
    }

    @After
    public void tearDown() {
        if (readerConnected) {
            TestSupport.stopReader();
        }
        com.fendatro.android.assetcontrol.core.Application.IS_RFID_STARTED = false;
    }

    // J17 -----------------------------------------------------------------------------------------

    @Test
    public void resumesAPlannedAuditAndPicksItsLocationBySpinnerOrBarcode() {
        // The reader is needed only for the barcode step at the end; the spinner path works
        // without it.
        connectReader();
        InventoryListActivity list = Robolectric.buildActivity(InventoryListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.inventory_consult_list);
        assertTrue(TestSupport.screenText(rows).contains("AUDITORÍA SALAS"));

        // Row 0 is the seeded audit, and clicking it must start the location screen with that
        // audit's id.
        shadowOf(rows).performItemClick(0);
        Intent toLocation = shadowOf(list).getNextStartedActivity();
        assertEquals(AUDIT, toLocation.getLongExtra("inventoryId", 0));
        // The screen is built from the captured intent, so it gets the extras the list really
        // sent.
        LocationSelectionActivity selection = Robolectric.buildActivity(LocationSelectionActivity.class, toLocation).setup().get();

        // Level 1 offers the warehouse, level 2 its rooms by full name: Sala A, Sala B.
        ((Spinner) selection.findViewById(R.id.location_level_two_spinner)).setSelection(1);
        // Spinner selection callbacks are posted to the main looper, so it is drained before Next
        // reads the chosen place.
        ShadowLooper.idleMainLooper();
        selection.findViewById(R.id.location_next_button).performClick();
        // Index 1 of the level-two spinner is Sala B, which is why ROOM_B is expected.
        Intent toAudit = shadowOf(selection).getNextStartedActivity();
        assertEquals(InventoryActivity.class.getName(), toAudit.getComponent().getClassName());
        assertEquals(AUDIT, toAudit.getLongExtra("inventoryId", 0));
        assertEquals(ROOM_B, toAudit.getLongExtra("locationId", 0));

        // LOC-A is the Epc given to Sala A in seedMasterData; scanning it on the same screen
        // starts the audit at ROOM_A without using the spinners.
        TestSupport.sendToReader("[B:LOC-A]");
        // A one-slot array lets the lambda store the intent it found, since a captured local must
        // be effectively final.
        Intent[] byBarcode = new Intent[1];
        TestSupport.waitFor(() -> (byBarcode[0] = shadowOf(selection).getNextStartedActivity()) != null);
        assertEquals(ROOM_A, byBarcode[0].getLongExtra("locationId", 0));
    }

    @Test
    public void aListRowShownForAnAuditWithoutDetailsShowsTheDetailsOfTheNextAudit() throws Exception {
        // A second audit with CategoryId 1, so its row has a category to show, unlike the seeded
        // audit whose ids are all 0.
        db().getInventoryRepository().save(new Inventory(new JSONObject(
                "{Id:8,Name:'MUEBLES',UserId:1,LocationId:0,CategoryId:1,CostCenterId:0,ResponsibleId:0}")));
        InventoryListActivity list = Robolectric.buildActivity(InventoryListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.inventory_consult_list);
        // Row 0 is built with no convertView; it is the seeded audit, and its details line is
        // hidden.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(View.GONE, row.findViewById(R.id.inventory_details).getVisibility());

        // Passing row 0 back as convertView checks that the adapter sets the details text and
        // turns its visibility back on when it reuses a row.
        row = rows.getAdapter().getView(1, row, rows);
        assertEquals("MUEBLES", ((TextView) row.findViewById(R.id.inventory_consult_name)).getText().toString());
        // The details line shows the category name for CategoryId 1.
        assertEquals("Mobiliario", ((TextView) row.findViewById(R.id.inventory_details)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.inventory_details).getVisibility());
    }

    // J17 (new audit) and J18 ---------------------------------------------------------------------

    @Test
    public void countsStockAtALocationOfANewAudit() {
        connectReader();
        InventoryListActivity list = Robolectric.buildActivity(InventoryListActivity.class).setup().get();
        // The add menu item opens the new-audit form.
        shadowOf(list).clickMenuItem(R.id.item_add);
        InventoryNewActivity form = TestSupport.open(shadowOf(list).getNextStartedActivity(), InventoryNewActivity.class);
        ((EditText) form.findViewById(R.id.text_inventory_name)).setText("RECUENTO");
        clickText(form, "Crear");
        LocationSelectionActivity selection = TestSupport.open(shadowOf(form).getNextStartedActivity(), LocationSelectionActivity.class);
        // Next is pressed without touching a spinner, and the default choice is Sala A, as
        // asserted below.
        selection.findViewById(R.id.location_next_button).performClick();
        Intent toStock = shadowOf(selection).getNextStartedActivity();
        assertEquals(InventoryStockActivity.class.getName(), toStock.getComponent().getClassName());
        // The new audit's id is known only from the started intent, so it is read there and
        // checked in the database.
        long audit = toStock.getLongExtra("inventoryId", 0);
        assertEquals("RECUENTO", db().getInventoryRepository().findById(audit).getName());
        assertEquals(ROOM_A, toStock.getLongExtra("locationId", 0));

        InventoryStockActivity stock = TestSupport.open(toStock, InventoryStockActivity.class);
        // The stock screen counts only while the trigger is held; it is released once the total is
        // reached.
        TestSupport.pullTrigger(true);
        // Two known assets (one of another room), an unknown tag and a tag without the licence header.
        read(HEADER + "0001", HEADER + "0003", HEADER + "9999", "0002");
        // The total reaches 2 from the two known chairs, including chair 3 whose room is Sala B.
        // The unknown tag and the headerless tag add nothing.
        TestSupport.waitFor(() -> TestSupport.text(stock, R.id.inventory_header_total_qty).equals("2"));
        TestSupport.pullTrigger(false);
        List<InventoryDetail> details = db().getInventoryDetailRepository().findByInventory(audit);
        assertEquals(2, details.size());
        // Every detail is stored at the counted location and not at the asset's own room, so chair
        // 3's row also carries ROOM_A.
        for (InventoryDetail detail : details) {
            assertEquals(2, detail.getInventoryDetailStateId());
            assertEquals(ROOM_A, detail.getLocationId());
        }
        // Counting also moves the audit itself to state 2.
        assertEquals(2, db().getInventoryRepository().findById(audit).getInventoryStateId());
        // The list is measured and laid out first so its rows exist as children before their texts
        // are read.
        layout(stock);
        // One group line per category: Mobiliario with its count of 2.
        assertEquals("Mobiliario\n2\n", shown(stock.findViewById(R.id.inventory_detail_list)));
    }

    @Test
    public void aUserAllowedOnlyGeneralAuditsCreatesOneThoughAStockCountWasChosenLastTime() {
        // The user's permissions allow only general audits, while the saved switch choice asks for
        // a stock count.
        app.getSharedPreferences("ACCOUNT_PREFS", Context.MODE_PRIVATE).edit().putString("PREF_PERMISSIONS", "GENERAL_AUDIT").commit();
        app.getSharedPreferences("INVENTORY_NEW_PREFS", Context.MODE_PRIVATE).edit().putBoolean("PREF_STOCK_SWITCH", true).commit();
        InventoryNewActivity form = Robolectric.buildActivity(InventoryNewActivity.class).setup().get();
        // The permission wins over the saved preference, so the switch starts off.
        assertFalse(((Switch) form.findViewById(R.id.switch_stock)).isChecked());

        clickText(form, "Crear");
        // The started intent holds the id of the audit Crear just saved.
        long audit = shadowOf(form).getNextStartedActivity().getLongExtra("inventoryId", 0);
        assertFalse(db().getInventoryRepository().findById(audit).isStockControl());
    }

    @Test
    public void leavingTheStockCountEndsItsRefresh() {
        Intent toStock = new Intent(app, InventoryStockActivity.class).putExtra("inventoryId", AUDIT).putExtra("locationId", ROOM_A);
        // The screen runs its whole lifecycle up to destroy without any reads.
        Robolectric.buildActivity(InventoryStockActivity.class, toStock).setup().pause().stop().destroy();
        // Five seconds are advanced so any refresh the screen had queued comes due and runs.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // ZERO means no task is left on the main looper, so a refresh that kept rescheduling
        // itself would fail this check.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    // J19 -----------------------------------------------------------------------------------------

    @Test
    public void reconcilesAPlannedAuditAtALocation() {
        connectReader();
        // Opening the location moves the planned audit to state 2 and lists ROOM_A's two chairs as
        // pending.
        InventoryActivity audit = Robolectric.buildActivity(InventoryActivity.class, auditAt(ROOM_A)).setup().get();
        assertEquals(2, db().getInventoryRepository().findById(AUDIT).getInventoryStateId());
        assertEquals("Pendientes (2)", TestSupport.text(audit, R.id.inventory_pending_button));

        TestSupport.pullTrigger(true);
        // Chair 1 belongs here, chair 3 to Sala B, 0ABC is unknown.
        read(HEADER + "0001", HEADER + "0003", HEADER + "0ABC");
        // Each of the three reads lands in a different list, so each list counts exactly one.
        TestSupport.waitFor(() -> TestSupport.text(audit, R.id.inventory_new_button).equals("Nuevos (1)")
                && TestSupport.text(audit, R.id.inventory_wrong_located_button).equals("Mal ubicados (1)")
                && TestSupport.text(audit, R.id.inventory_well_located_button).equals("Bien ubicados (1)"));
        // Tone intents are collected across polls, so a tone returned in an earlier round still
        // counts toward the check.
        List<Intent> heard = new ArrayList<>();
        TestSupport.waitFor(() -> {
            heard.addAll(TestSupport.runServices());
            return !TestSupport.tones(heard, "PLAY_NEW_TAG").isEmpty() && !TestSupport.tones(heard, "PLAY_WRONG_LOCATED_TAG").isEmpty()
                    && !TestSupport.tones(heard, "PLAY_WELL_LOCATED_TAG").isEmpty();
        });
        // Chair 1 was read, so only chair 2 is still pending.
        assertEquals("Pendientes (1)", TestSupport.text(audit, R.id.inventory_pending_button));

        // The New filter lists the asset created for the unknown tag, labelled as a new asset.
        audit.findViewById(R.id.inventory_new_button).performClick();
        layout(audit);
        assertTrue(shown(audit.findViewById(R.id.inventory_detail_list)).contains("Activo nuevo"));

        // Back closes the location and stores the outcome. Chair 1 stays at 2, chair 2 was never
        // read and ends at 6, and chair 3 ends at 3.
        audit.onBackPressed();
        assertEquals(2, stateOf(1));
        assertEquals(6, stateOf(2));
        assertEquals(3, stateOf(3));
        // The created asset's barcode is the read EPC without HEADER: HEADER + "0ABC" gives
        // barcode "0ABC".
        Asset created = db().getAssetRepository().findByBarcode("0ABC");
        assertTrue(created.isCreatedInInventory() && created.isPendingSynchronization());
        assertEquals(ROOM_A, created.getLocationId());
        assertEquals(4, stateOf(created.getId()));
        assertTrue(audit.isFinishing());
    }

    @Test
    public void scansLabelsInAPlannedAuditWithTheReaderSwitchedToBarcodes() {
        connectReader();
        InventoryActivity audit = Robolectric.buildActivity(InventoryActivity.class, auditAt(ROOM_A)).setup().get();
        // The click puts the reader into barcode mode; the click further down switches it back to
        // tags.
        audit.findViewById(R.id.inventory_barcode_switch).performClick();

        // Chair 2's label belongs here, chair 3's to Sala B, ETQ-9 is unknown.
        TestSupport.sendToReader("[B:0002]");
        TestSupport.sendToReader("[B:0003]");
        TestSupport.sendToReader("[B:ETQ-9]");
        TestSupport.waitFor(() -> TestSupport.text(audit, R.id.inventory_new_button).equals("Nuevos (1)")
                && TestSupport.text(audit, R.id.inventory_wrong_located_button).equals("Mal ubicados (1)")
                && TestSupport.text(audit, R.id.inventory_well_located_button).equals("Bien ubicados (1)"));
        // Barcode reads leave the same detail states as tag reads: 2 for chair 2 at home, 3 for
        // chair 3 from Sala B.
        assertEquals(2, stateOf(2));
        assertEquals(3, stateOf(3));
        // An unknown label creates an asset whose barcode is the label text.
        Asset created = db().getAssetRepository().findByBarcode("ETQ-9");
        assertTrue(created.isCreatedInInventory());
        assertEquals(4, stateOf(created.getId()));

        // After switching back, a tag read of chair 1 raises the well-located count from 1 to 2.
        audit.findViewById(R.id.inventory_barcode_switch).performClick();
        TestSupport.pullTrigger(true);
        read(HEADER + "0001");
        TestSupport.waitFor(() -> TestSupport.text(audit, R.id.inventory_well_located_button).equals("Bien ubicados (2)"));
    }

    @Test
    public void aPlannedAuditOfALevelSevenPlaceOffersItsChildrenOrOpensWithoutAny() throws Exception {
        // Levels 2 to 7 in a chain below the warehouse (ids 12 to 17), two children of 17 at level
        // 8, and 20, a level-7 place without children.
        List<Location> deep = new ArrayList<>();
        // Each level gets id 10 + level and parent 9 + level, which is the id of the level above.
        // For example, level 3 is id 13 under 12, while level 2 sits under WAREHOUSE.
        for (int level = 2; level <= 7; level++) {
            deep.add(location(10 + level, "N" + level, "N" + level, level, level == 2 ? WAREHOUSE : 9 + level, "LOC-" + level, 1));
        }
        // Ids 18 and 19 are the level-8 children of 17, which is why 17 was saved with
        // ChildrenCount 1 like every chain link.
        deep.add(location(18, "N8a", "N8a", 8, 17, "LOC-8A", 0));
        deep.add(location(19, "N8b", "N8b", 8, 17, "LOC-8B", 0));
        // Id 20 hangs from 16, so it is a level-7 sibling of 17 but has no children.
        deep.add(location(20, "Hoja", "Hoja", 7, 16, "LOC-H", 0));
        db().getLocationRepository().saveAll(deep);

        // Audit 8 is planned at 17, so the screen opens with 17's children on the level-8 spinner.
        LocationSelectionActivity withChildren = selectionFor(8, 17);
        Spinner level8 = withChildren.findViewById(R.id.location_level_8_spinner);
        assertEquals(2, level8.getCount());
        TestSupport.select(level8, "N8b");
        withChildren.findViewById(R.id.location_next_button).performClick();
        assertEquals(19, shadowOf(withChildren).getNextStartedActivity().getLongExtra("locationId", 0));

        // Audit 9 is planned at the childless 20, so Next goes straight to 20 with nothing chosen.
        LocationSelectionActivity leaf = selectionFor(9, 20);
        leaf.findViewById(R.id.location_next_button).performClick();
        assertEquals(20, shadowOf(leaf).getNextStartedActivity().getLongExtra("locationId", 0));
    }

    @Test
    public void aPlannedAuditOfALevelTenPlaceOpensAtIt() throws Exception {
        // Levels 2 to 10 in a chain below the warehouse (ids 12 to 20).
        List<Location> deep = new ArrayList<>();
        // Levels 2 to 9 get ChildrenCount 1 and level 10 (id 20) gets 0, so the chain ends there.
        for (int level = 2; level <= 10; level++) {
            deep.add(location(10 + level, "N" + level, "N" + level, level, level == 2 ? WAREHOUSE : 9 + level, "LOC-" + level, level < 10 ? 1 : 0));
        }
        db().getLocationRepository().saveAll(deep);

        // Audit 10 is planned at 20, and the level-10 spinner comes up already on N10.
        LocationSelectionActivity selection = selectionFor(10, 20);
        assertEquals("N10", ((Spinner) selection.findViewById(R.id.location_level_10_spinner)).getSelectedItem().toString());
        selection.findViewById(R.id.location_next_button).performClick();
        assertEquals(20, shadowOf(selection).getNextStartedActivity().getLongExtra("locationId", 0));
    }

    // J20 -----------------------------------------------------------------------------------------

    @Test
    public void changesConditionAndRemarkDuringTheAudit() {
        // No reader is connected here; the edit goes through the screens only.
        InventoryActivity audit = Robolectric.buildActivity(InventoryActivity.class, auditAt(ROOM_A)).setup().get();
        // Laying out first makes the RecyclerView create row 0 so it can be clicked.
        layout(audit);
        RecyclerView rows = audit.findViewById(R.id.inventory_detail_list);
        rows.getChildAt(0).performClick();
        Intent toDetail = shadowOf(audit).getNextStartedActivity();
        long assetId = toDetail.getLongExtra("id", 0);
        // Opening the audit already stored a detail for the clicked asset, and the intent must
        // carry that detail's id.
        InventoryDetail detail = db().getInventoryDetailRepository().findIfAssetExistsForInventory(AUDIT, assetId);
        assertEquals(detail.getId(), toDetail.getLongExtra("inventoryDetailId", 0));

        AssetDetailActivity assetDetail = Robolectric.buildActivity(AssetDetailActivity.class, toDetail).setup().get();
        Spinner condition = assetDetail.findViewById(R.id.asset_consult_detail_condition_editable);
        // The condition spinner is editable when the detail screen is opened from an audit row.
        assertEquals(View.VISIBLE, condition.getVisibility());
        // Index 1 maps to condition id 2 here, as the assertion below shows.
        condition.setSelection(1);
        ((EditText) assetDetail.findViewById(R.id.asset_consult_detail_remarks_editable)).setText("Pata rota");
        assetDetail.findViewById(R.id.asset_consult_detail_save_button).performClick();

        Asset asset = db().getAssetRepository().findById(assetId);
        assertEquals(2, asset.getConditionId());
        assertEquals("Pata rota", asset.getRemarks());
        // Saving marks the asset for synchronisation and also copies the remark onto the audit
        // detail.
        assertTrue(asset.isPendingSynchronization());
        assertEquals("Pata rota", db().getInventoryDetailRepository().findById(detail.getId()).getRemarks());
        assertTrue(assetDetail.isFinishing());
    }

    // J21 -----------------------------------------------------------------------------------------

    @Test
    public void finishesAnAuditWithTheRequiredSignature() throws Exception {
        GeneralConfiguration.setInventoryRequireSignature(app, true);
        // The location is opened and left once, so the audit has stored rows before it is finished
        // from the selection screen.
        Robolectric.buildActivity(InventoryActivity.class, auditAt(ROOM_A)).setup().get().onBackPressed();
        LocationSelectionActivity selection = Robolectric.buildActivity(LocationSelectionActivity.class,
                new Intent(app, LocationSelectionActivity.class).putExtra("inventoryId", AUDIT)).setup().get();

        // Sync first asks for confirmation and then shows the signature dialog, because a
        // signature is required.
        shadowOf(selection).clickMenuItem(R.id.item_sync);
        TestSupport.answer(R.string.inventory_finish_confirm_message, DialogInterface.BUTTON_POSITIVE);
        AlertDialog signature = (AlertDialog) ShadowDialog.getLatestDialog();
        // The pad sits two levels inside the dialog's custom frame, so it is taken as the first
        // child of the first child.
        View pad = ((ViewGroup) signature.findViewById(R.id.custom)).getChildAt(0);
        pad = ((ViewGroup) pad).getChildAt(0);
        assertTrue(pad instanceof CaptureSignatureView);
        // A stroke from x 20 to x 120 at y 20 gives the pad something drawn before it is saved.
        sign(pad, MotionEvent.ACTION_DOWN, 20);
        sign(pad, MotionEvent.ACTION_MOVE, 120);
        sign(pad, MotionEvent.ACTION_UP, 120);
        TestSupport.answer(R.string.inventory_sign, DialogInterface.BUTTON_POSITIVE);

        Inventory inventory = db().getInventoryRepository().findById(AUDIT);
        assertEquals(3, inventory.getInventoryStateId());
        assertNotNull(inventory.getInventoryDate());
        // The signature file is named after the audit's name plus ".png" and stored in the app's
        // files directory.
        assertEquals("AUDITORÍA SALAS.png", inventory.getSignatureFileName());
        byte[] png = Files.readAllBytes(new File(app.getFilesDir(), "AUDITORÍA SALAS.png").toPath());
        // A PNG file starts with byte 0x89 followed by "PNG". ISO-8859-1 maps each byte to one
        // char, so the first four bytes compare as this string.
        assertEquals("\u0089PNG", new String(png, 0, 4, StandardCharsets.ISO_8859_1));
        assertTrue(selection.isFinishing());
    }

    @Test
    public void aSignatureThatCannotBeSavedLeavesTheAuditOpen() throws Exception {
        GeneralConfiguration.setInventoryRequireSignature(app, true);
        // The audit name holds a slash. Since the signature file is named after the audit, its
        // path points into a directory that does not exist.
        db().getInventoryRepository().save(new Inventory(new JSONObject(
                "{Id:8,Name:'SALAS 1/2',UserId:1,LocationId:0,CategoryId:0,CostCenterId:0,ResponsibleId:0}")));
        Intent toAudit = new Intent(app, InventoryActivity.class).putExtra("inventoryId", 8L).putExtra("locationId", ROOM_A);
        Robolectric.buildActivity(InventoryActivity.class, toAudit).setup().get().onBackPressed();
        LocationSelectionActivity selection = Robolectric.buildActivity(LocationSelectionActivity.class,
                new Intent(app, LocationSelectionActivity.class).putExtra("inventoryId", 8L)).setup().get();

        shadowOf(selection).clickMenuItem(R.id.item_sync);
        TestSupport.answer(R.string.inventory_finish_confirm_message, DialogInterface.BUTTON_POSITIVE);
        TestSupport.answer(R.string.inventory_sign, DialogInterface.BUTTON_POSITIVE);

        // The failed save leaves the audit at state 2, shows the sign error and keeps the screen
        // open.
        assertEquals(2, db().getInventoryRepository().findById(8L).getInventoryStateId());
        assertEquals(selection.getString(R.string.inventory_sign_error), TestSupport.snackbarText(selection));
        assertFalse(selection.isFinishing());
    }

    // J22 -----------------------------------------------------------------------------------------

    @Test
    public void cancelsAPlannedAuditBackToPending() {
        connectReader();
        Robolectric.buildActivity(InventoryActivity.class, auditAt(ROOM_A)).setup().get();
        TestSupport.pullTrigger(true);
        // The unknown tag creates an asset during the audit, so the cancel below has something of
        // its own to undo.
        read(HEADER + "0ABC");
        // Asset creation happens after the read arrives, so the test waits for the row before
        // cancelling.
        TestSupport.waitFor(() -> db().getAssetRepository().findByBarcode("0ABC") != null);
        LocationSelectionActivity selection = Robolectric.buildActivity(LocationSelectionActivity.class,
                new Intent(app, LocationSelectionActivity.class).putExtra("inventoryId", AUDIT)).setup().get();

        shadowOf(selection).clickMenuItem(R.id.item_cancel);
        TestSupport.answer(R.string.inventory_cancel_confirm_message, DialogInterface.BUTTON_POSITIVE);

        // Cancelling a planned audit deletes its details and the asset it created, and returns the
        // audit to state 1 while keeping the audit itself.
        assertTrue(db().getInventoryDetailRepository().findByInventory(AUDIT).isEmpty());
        assertNull(db().getAssetRepository().findByBarcode("0ABC"));
        assertEquals(1, db().getInventoryRepository().findById(AUDIT).getInventoryStateId());
        assertTrue(selection.isFinishing());
    }

    // Rules the jobs rest on ---------------------------------------------------------------------

    @Test
    public void resumingALocationKeepsItsRowsAndALostAssetReadLaterIsWellLocated() {
        connectReader();
        // Leaving the location without reads moves unread chair 2 to 6.
        Robolectric.buildActivity(InventoryActivity.class, auditAt(ROOM_A)).setup().get().onBackPressed();
        assertEquals(6, stateOf(2));

        InventoryActivity again = Robolectric.buildActivity(InventoryActivity.class, auditAt(ROOM_A)).setup().get();
        // Reopening keeps the two existing rows for ROOM_A and adds no duplicates.
        assertEquals(2, db().getInventoryDetailRepository().countByInventoryAndLocation(AUDIT, ROOM_A));
        // Rows left at 6 are listed as pending again after reopening.
        assertEquals("Pendientes (2)", TestSupport.text(again, R.id.inventory_pending_button));
        TestSupport.pullTrigger(true);
        // The same tag is read twice, and the counts below show it is handled once.
        read(HEADER + "0002", HEADER + "0002");
        TestSupport.waitFor(() -> TestSupport.text(again, R.id.inventory_well_located_button).equals("Bien ubicados (1)"));
        // A row at 6 that is read later returns to 2, the state of a chair found in its own room.
        assertEquals(2, stateOf(2));
        assertEquals("Pendientes (1)", TestSupport.text(again, R.id.inventory_pending_button));
    }

    @Test
    public void aSwipedPendingRowIsIgnoredAndAnotherRowRemoved() {
        connectReader();
        InventoryActivity audit = Robolectric.buildActivity(InventoryActivity.class, auditAt(ROOM_A)).setup().get();
        // With no filter chosen, the first row is a pending chair, and the swipe asks whether to
        // ignore it.
        swipeFirstRow(audit);
        TestSupport.answer(R.string.inventory_ignore_confirm_message, DialogInterface.BUTTON_POSITIVE);
        // The ignored row is chair 1, now at 7 and no longer counted as pending.
        assertEquals(7, stateOf(1));
        assertEquals("Pendientes (1)", TestSupport.text(audit, R.id.inventory_pending_button));

        TestSupport.pullTrigger(true);
        read(HEADER + "0003");
        TestSupport.waitFor(() -> TestSupport.text(audit, R.id.inventory_wrong_located_button).equals("Mal ubicados (1)"));
        // The wrong-located filter puts chair 3 first, so that the swipe below targets it.
        audit.findViewById(R.id.inventory_wrong_located_button).performClick();
        swipeFirstRow(audit);
        // Swiping a row that is not pending asks to remove it, and confirming deletes its detail.
        TestSupport.answer(R.string.inventory_remove_confirm_message, DialogInterface.BUTTON_POSITIVE);
        assertNull(db().getInventoryDetailRepository().findIfAssetExistsForInventoryAndLocation(AUDIT, ROOM_A, 3));
        assertEquals("Mal ubicados (0)", TestSupport.text(audit, R.id.inventory_wrong_located_button));
    }

    @Test
    public void anUnknownTagReadWhileNoAssetIsStoredBecomesTheFirstAsset() {
        // The asset table is emptied, so the next created asset must get the first id.
        db().getAssetRepository().deleteAll();
        // The manager is driven directly with the audit and location, with no screen or reader.
        InventoryManager audit = new InventoryManager(app, AUDIT, ROOM_A);

        audit.processRfid(HEADER + "0009");

        Asset created = db().getAssetRepository().findByEpc(HEADER + "0009");
        // The first stored asset gets id 1.
        assertEquals(1, created.getId());
        assertTrue(created.isCreatedInInventory());
        // stateOf(1) now finds the created asset, because chair 1 was deleted with the rest.
        assertEquals(4, stateOf(1));
    }

    @Test
    public void cancellingInStandaloneModeDeletesEvenAPlannedAudit() throws Exception {
        // Standalone mode is seeded on top of what setUp already saved.
        enterBehindLicence(true);
        Robolectric.buildActivity(InventoryActivity.class, auditAt(ROOM_A)).setup();
        LocationSelectionActivity selection = Robolectric.buildActivity(LocationSelectionActivity.class,
                new Intent(app, LocationSelectionActivity.class).putExtra("inventoryId", AUDIT)).setup().get();

        shadowOf(selection).clickMenuItem(R.id.item_cancel);
        TestSupport.answer(R.string.inventory_cancel_confirm_message, DialogInterface.BUTTON_POSITIVE);

        // In standalone mode the audit record itself is deleted, unlike the planned-audit cancel
        // that resets it to state 1.
        assertNull(db().getInventoryRepository().findById(AUDIT));
        assertTrue(db().getInventoryDetailRepository().findByInventory(AUDIT).isEmpty());
    }

    // Steps ---------------------------------------------------------------------------------------

    /** A fresh install behind the licence, which the launcher passes, with the master data saved. */
    private void enterBehindLicence(boolean standalone) throws Exception {
        // HEADER becomes the tag header that reads must start with.
        TestSupport.startBehindLicence(1, "http://localhost:8090/", HEADER, standalone);
        // Master data is saved only after the licence step has set up the install.
        seedMasterData();
    }

    private UnitOfWork db() {
        // A new UnitOfWork is made on each call, so every query is run through a fresh instance
        // and nothing is cached in the test.
        return new UnitOfWork(app);
    }

    /** Two rooms of one warehouse; chairs 1 and 2 in Sala A, chair 3 in Sala B; a planned audit. */
    private void seedMasterData() throws Exception {
        UnitOfWork db = db();
        // Both state tables are filled before any inventory or detail row is saved.
        db.getInventoryStateRepository().initializeData();
        db.getInventoryDetailStateRepository().initializeData();
        // The warehouse's ChildrenCount of 2 matches its two rooms, and the rooms' FullName is
        // what the level-two spinner shows.
        db.getLocationRepository().saveAll(Arrays.asList(
                location(WAREHOUSE, "Almacén", "Almacén", 1, 0, "LOC-W", 2),
                location(ROOM_A, "Sala A", "Almacén > Sala A", 2, WAREHOUSE, "LOC-A", 0),
                location(ROOM_B, "Sala B", "Almacén > Sala B", 2, WAREHOUSE, "LOC-B", 0)));
        db.getAssetTypeRepository().save(new AssetType(new JSONObject("{Id:1,Name:'Silla'}")));
        db.getCategoryRepository().save(new Category(new JSONObject("{Id:1,Name:'Mobiliario',FullName:'Mobiliario',ParentId:0,ChildrenCount:0}")));
        db.getConditionRepository().saveAll(Arrays.asList(
                new Condition(new JSONObject("{Id:1,Name:'Bueno',AssetTypeId:1}")),
                new Condition(new JSONObject("{Id:2,Name:'Dañado',AssetTypeId:1}"))));
        db.getAssetRepository().saveAll(Arrays.asList(asset(1, ROOM_A), asset(2, ROOM_A), asset(3, ROOM_B)));
        // LocationId 0 leaves the place to be chosen on the selection screen, unlike selectionFor,
        // which plans an audit at a given place.
        db.getInventoryRepository().save(new Inventory(new JSONObject(
                "{Id:" + AUDIT + ",Name:'AUDITORÍA SALAS',UserId:1,LocationId:0,CategoryId:0,CostCenterId:0,ResponsibleId:0}")));
    }

    private static Location location(long id, String name, String fullName, int level, long parent, String epc, int children) throws Exception {
        // The JSON is built by concatenation and parsed by org.json, which accepts unquoted keys
        // and single-quoted strings. Names must not contain a single quote.
        return new Location(new JSONObject("{Id:" + id + ",Name:'" + name + "',FullName:'" + fullName + "',Level:" + level
                + ",ParentId:" + parent + ",Valid:true,Epc:'" + epc + "',ChildrenCount:" + children + ",CanSend:true,CanReceive:true}"));
    }

    private static Asset asset(long id, long locationId) throws Exception {
        // Epc1 is "000" + id, so ids 1 to 9 give four digits: id 3 gives "0003", matched by HEADER
        // + "0003".
        return new Asset(new JSONObject("{Id:" + id + ",Epc1:'000" + id + "',Epc2:'',Description:'Silla " + id + "',Code:'S" + id
                + "',Remarks:'',AssetStateId:0,AssetTypeId:1,ResponsibleId:0,LocationId:" + locationId
                + ",CategoryId:1,BrandId:0,ConditionId:1,CostCenterId:0}"));
    }

    /** The location screen of a new planned audit of this location. */
    private LocationSelectionActivity selectionFor(long auditId, long locationId) throws Exception {
        // Saves an audit with the given id planned at the given place and named "A" plus the id,
        // for example A8.
        db().getInventoryRepository().save(new Inventory(new JSONObject(
                "{Id:" + auditId + ",Name:'A" + auditId + "',UserId:1,LocationId:" + locationId + ",CategoryId:0,CostCenterId:0,ResponsibleId:0}")));
        return Robolectric.buildActivity(LocationSelectionActivity.class,
                new Intent(app, LocationSelectionActivity.class).putExtra("inventoryId", auditId)).setup().get();
    }

    private Intent auditAt(long locationId) {
        return new Intent(app, InventoryActivity.class).putExtra("inventoryId", AUDIT).putExtra("locationId", locationId);
    }

    private long stateOf(long assetId) {
        // The lookup covers AUDIT at any location; a null result, when the asset has no detail,
        // would throw here.
        return db().getInventoryDetailRepository().findIfAssetExistsForInventory(AUDIT, assetId).getInventoryDetailStateId();
    }

    private void connectReader() {
        TestSupport.connectEmulatorReader();
        readerConnected = true;
    }

    private void read(String... epcs) {
        for (String epc : epcs) {
            // Each EPC is sent as its own reader frame carrying the fixed S value -50.
            TestSupport.sendToReader("[R:" + epc + ";S:-50]");
        }
    }

    /** The texts a view shows, one a line. */
    private static String shown(View view) {
        // Removes a leading word, colon and space from each line, so "name: Mobiliario" becomes
        // "Mobiliario".
        return TestSupport.screenText(view).replaceAll("(?m)^\\w+: ", "");
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact 1080x1920 specs give the window a fixed size, so list rows have real positions to
        // click or swipe.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void sign(View pad, int action, float x) {
        // Down time and event time are both 0; only the action and x change, while y stays at 20.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
    }

    private static void swipeFirstRow(Activity activity) {
        layout(activity);
        RecyclerView rows = activity.findViewById(R.id.inventory_detail_list);
        View row = rows.getChildAt(0);
        // The gesture runs through the vertical middle of the first row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms and 100 px apart, carry x from 110 to 1010.
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 100, y, 0));
        }
        // The gesture ends 110 ms after it starts at x 1010, almost the full 1080-pixel width, so
        // it counts as a right swipe.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 1010, y, 0));
        // Two seconds are idled so the swipe handling finishes and its confirmation dialog appears
        // before the test answers it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static void clickText(Activity activity, String label) {
        // The label is the assertion message, so a failure names the button that was not found.
        assertTrue(label, clickText(activity.getWindow().getDecorView(), label));
    }

    private static boolean clickText(View view, String label) {
        // Matching ignores case, so a label like "Crear" still matches if the button shows its
        // text in capitals.
        if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(label)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first, and the first matching button is the one clicked.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }
}
