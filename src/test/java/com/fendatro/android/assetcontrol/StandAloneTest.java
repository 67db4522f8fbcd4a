/*
 * Runs standalone mode end to end under Robolectric. A stored standalone licence sends
 * LicenseActivity on to StandAloneImportActivity, storage is granted or denied, and CSV files are
 * written under ASSETCONTROL/IN in external storage and picked from the import dialog. A good file
 * is checked through the UnitOfWork repositories for the inventory, locations, asset types,
 * assets, metas and details it created. A bad file must open StandAloneErrorActivity, whose rows
 * are collected as text, and must leave the database as it was. Export goes from the home menu's
 * sync dialog to StandAloneExportActivity, which writes the CSV, the signature image and a hash
 * under ASSETCONTROL/OUT; putInputFile needs openImportScreen(true) to have run, since a denied
 * permission leaves no IN folder.
 */
package com.fendatro.android.assetcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.fendatro.android.assetcontrol.activities.LicenseActivity;
import com.fendatro.android.assetcontrol.activities.MainActivity;
import com.fendatro.android.assetcontrol.activities.StandAloneErrorActivity;
import com.fendatro.android.assetcontrol.activities.StandAloneExportActivity;
import com.fendatro.android.assetcontrol.activities.StandAloneImportActivity;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.devices.GeneralConfiguration;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.entities.AssetMeta;
import com.fendatro.android.assetcontrol.entities.AssetType;
import com.fendatro.android.assetcontrol.entities.Inventory;
import com.fendatro.android.assetcontrol.entities.InventoryDetail;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.helpers.SecurityHelper;
import com.fendatro.android.assetcontrol.managers.InventoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;

/** Standalone mode: import an audit file, its errors, skipping the import, and exporting a finished audit. */
@RunWith(RobolectricTestRunner.class)
public class StandAloneTest {

    /**
     * Each row is EPC, three location levels, description and asset type, then optional key:value
     * metas. The third row has an empty EPC, which is imported as an asset with a null EPC. The
     * rows share Sede, and two share Planta 1, so they produce six locations: one at level 1, two
     * at level 2 and three at level 3.
     */
    private static final String[] AUDIT = {
            "E1,Sede,Planta 1,Sala A,Silla,Mobiliario,color:rojo",
            "E2,Sede,Planta 1,Sala B,Mesa,Mobiliario",
            ",Sede,Planta 2,Almacén,Monitor,Informática,serie:X1"};

    @Test
    public void anAuditFileIsImportedAndAFileOfAnImportedNameAsksToOverride() throws IOException {
        StandAloneImportActivity screen = openImportScreen(true);
        // Granting storage creates the OUT folder as well as IN.
        assertTrue(folder("OUT").isDirectory());
        putInputFile("auditoria.csv", AUDIT);

        chooseFile(screen, "auditoria.csv");
        // finishImport accepts the finished message, so the import is complete before the
        // repositories are read.
        finishImport(screen);

        UnitOfWork data = new UnitOfWork(screen);
        List<Inventory> inventories = data.getInventoryRepository().getAll();
        assertEquals(1, inventories.size());
        Inventory inventory = inventories.get(0);
        // The inventory takes the file name without .csv, starts in state 1, is planned, and has
        // location id 0 rather than one of the imported locations.
        assertEquals("auditoria", inventory.getName());
        assertEquals(1L, inventory.getInventoryStateId());
        assertEquals(0L, inventory.getLocationId());
        assertTrue(inventory.isPlanned());
        // A TreeSet sorts the entries so the check does not depend on the order the repository
        // returns rows in; a full name joins the levels with " > ".
        TreeSet<String> locations = new TreeSet<>();
        for (Location location : data.getLocationRepository().getAll()) {
            locations.add(location.getLevel() + " " + location.getFullname());
        }
        assertEquals("[1 Sede, 2 Sede > Planta 1, 2 Sede > Planta 2, 3 Sede > Planta 1 > Sala A, "
                + "3 Sede > Planta 1 > Sala B, 3 Sede > Planta 2 > Almacén]", locations.toString());
        TreeSet<String> types = new TreeSet<>();
        for (AssetType type : data.getAssetTypeRepository().getAll()) {
            types.add(type.getName());
        }
        assertEquals("[Informática, Mobiliario]", types.toString());
        TreeSet<String> assets = new TreeSet<>();
        for (Asset asset : data.getAssetRepository().getAll()) {
            // Each asset is reduced to EPC, description, type name, full location and every meta
            // as key=value; the empty EPC of the third row reads back as null.
            StringBuilder line = new StringBuilder(asset.getEpc1() + " " + asset.getDescription() + " "
                    + data.getAssetTypeRepository().findById(asset.getAssetTypeId()).getName() + " "
                    + data.getLocationRepository().findById(asset.getLocationId()).getFullname());
            for (AssetMeta meta : data.getAssetMetaRepository().getByAssetId(asset.getId())) {
                line.append(" ").append(meta.getKey()).append("=").append(meta.getValue());
            }
            assets.add(line.toString());
        }
        assertEquals("[E1 Silla Mobiliario Sede > Planta 1 > Sala A color=rojo, "
                + "E2 Mesa Mobiliario Sede > Planta 1 > Sala B, "
                + "null Monitor Informática Sede > Planta 2 > Almacén serie=X1]", assets.toString());
        List<InventoryDetail> details = data.getInventoryDetailRepository().findByInventory(inventory.getId());
        assertEquals(3, details.size());
        // All three details start in state 1.
        for (InventoryDetail detail : details) {
            assertEquals(1L, detail.getInventoryDetailStateId());
        }

        // The next start shows the pending audit; importing a file of the same name asks first.
        StandAloneImportActivity again = Robolectric.buildActivity(StandAloneImportActivity.class).setup().get();
        // A fresh import screen, as on the next start, lists the pending audit by name and shows 1
        // as the pending count.
        assertTrue(TestSupport.screenText(again.findViewById(R.id.main_layout)).contains("auditoria"));
        assertEquals("1", TestSupport.text(again, R.id.standalone_pending_inventory_label));
        // The same file name, now holding only the first two rows, replaces the input file.
        putInputFile("auditoria.csv", AUDIT[0], AUDIT[1]);
        chooseFile(again, "auditoria.csv");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.standalone_import_override_audit), shadowOf(ask).getMessage().toString());
        // Accepting the override replaces the existing audit instead of adding a second one.
        TestSupport.answer(R.string.standalone_import_override_audit, AlertDialog.BUTTON_POSITIVE);
        finishImport(again);

        inventories = data.getInventoryRepository().getAll();
        assertEquals(1, inventories.size());
        assertEquals(inventory.getId(), inventories.get(0).getId());
        // The single inventory keeps its id and now has two details and two assets: the Monitor
        // row from the first import is gone.
        assertEquals(2, data.getInventoryDetailRepository().findByInventory(inventory.getId()).size());
        assertEquals(2, data.getAssetRepository().getAll().size());
    }

    @Test
    public void aFileWithErrorsShowsEachKindAndLeavesNoInventory() throws IOException {
        StandAloneImportActivity screen = openImportScreen(true);
        // Row 1 is valid; each later row has one fault: no comma, too few fields, a colon in a
        // location, an empty first location level (rows 5 and 7), and an empty description and
        // type.
        putInputFile("errores.csv",
                "E1,Sede,Planta 1,Sala A,Silla,Mobiliario",
                "sin separador",
                "E2,Sede,Planta 1",
                "E3,Sede:1,Planta 1,Sala A,Silla,Mobiliario",
                "E4,,Planta 1,Sala A,Silla,Mobiliario",
                "E5,Sede,Planta 1,Sala A,,",
                "E6,,Planta 2,Sala C,Mesa,");

        chooseFile(screen, "errores.csv");
        String shown = errorScreen(screen);

        for (int error : new int[]{R.string.stand_alone_error_split_character, R.string.minimum_fields_required,
                R.string.invalid_character_in_forme_fields, R.string.location1_field_required, R.string.fields_required}) {
            assertTrue(shown, shown.contains(screen.getString(error)));
        }
        // Only the empty first level occurs twice, so its count reads 2.
        assertTrue(shown, shown.contains(screen.getString(R.string.stand_alone_error_amount) + "2"));
        // A sample line is the error_line text, the 1-based row number, " | " and the raw row.
        assertTrue(shown, shown.contains(screen.getString(R.string.error_line) + "5 | E4,,Planta 1,Sala A,Silla,Mobiliario"));
        assertTrue(shown, shown.contains(screen.getString(R.string.error_line) + "7 | E6,,Planta 2,Sala C,Mesa,"));
        assertFalse(shown, shown.contains("Línea 1 |"));
        // Even the valid first row is not kept: a file with any error imports nothing.
        assertNoAuditData(screen);
    }

    @Test
    public void duplicatedEpcsAndRowsEndingAboveADeeperLocationAreRejectedAndRolledBack() throws IOException {
        StandAloneImportActivity screen = openImportScreen(true);
        // The four rows after the first repeat E1; the last two rows share an empty EPC.
        putInputFile("duplicados.csv", "E1,Sede,P1,A,Silla,", "E1,Sede,P1,B,Mesa,", "E1,Sede,P1,C,Mesa,",
                "E1,Sede,P1,D,Mesa,", "E1,Sede,P1,E,Mesa,", ",Sede,P1,F,Mesa,", ",Sede,P1,G,Mesa,");
        chooseFile(screen, "duplicados.csv");
        String shown = errorScreen(screen);
        assertTrue(shown, shown.contains(screen.getString(R.string.epc_duplicated)));
        // At most three sample lines and a count of three for one error kind.
        assertTrue(shown, shown.contains(screen.getString(R.string.stand_alone_error_amount) + "3"));
        assertTrue(shown, shown.contains("Línea 4 | E1,Sede,P1,D,Mesa,"));
        // Row 5 also repeats E1 but falls past the sample limit, so it is not listed.
        assertFalse(shown, shown.contains("Línea 5 |"));
        assertNoAuditData(screen);

        // Row 1 stops at Sede > P1 while row 2 adds A under that same place, and row 4 stops at
        // Sede while P1 and P2 sit below it; only rows 1 and 4 are rejected, giving a count of 2.
        putInputFile("niveles.csv", "E1,Sede,P1,,Silla,", "E2,Sede,P1,A,Mesa,", "E3,Sede,P2,A,Mesa,",
                "E4,Sede,,,Mesa,");
        chooseFile(screen, "niveles.csv");
        shown = errorScreen(screen);
        assertTrue(shown, shown.contains(screen.getString(R.string.location_children_count)));
        assertTrue(shown, shown.contains(screen.getString(R.string.stand_alone_error_amount) + "2"));
        assertTrue(shown, shown.contains("Línea 1 | E1,Sede,P1,,Silla,"));
        assertTrue(shown, shown.contains("Línea 4 | E4,Sede,,,Mesa,"));
        assertFalse(shown, shown.contains("Línea 2 |"));
        assertNoAuditData(screen);
    }

    @Test
    public void aRejectedOrUnreadableFileLeavesTheImportedAuditInPlace() throws IOException {
        StandAloneImportActivity screen = openImportScreen(true);
        putInputFile("auditoria.csv", AUDIT);
        chooseFile(screen, "auditoria.csv");
        finishImport(screen);
        // A fresh screen stands for the next start, with the good audit already imported.
        StandAloneImportActivity again = Robolectric.buildActivity(StandAloneImportActivity.class).setup().get();

        putInputFile("errores.csv", "E9,Sede,Planta 1,Sala A,Silla,Mobiliario", "sin separador");
        chooseFile(again, "errores.csv");
        // A split-character error in a second file leaves the earlier audit whole.
        assertTrue(errorScreen(again).contains(again.getString(R.string.stand_alone_error_split_character)));
        assertAuditKept(again);

        putInputFile("niveles.csv", "E8,Sede,P1,,Silla,", "E9,Sede,P1,A,Mesa,");
        // A location-level error also leaves the earlier audit in place.
        chooseFile(again, "niveles.csv");
        assertTrue(errorScreen(again).contains(again.getString(R.string.location_children_count)));
        assertAuditKept(again);

        // The file is listed, then gone before it is chosen.
        putInputFile("borrado.csv", AUDIT[0]);
        // This click lists borrado.csv in the dialog; the file is deleted only after that, before
        // its row is clicked.
        again.findViewById(R.id.standalone_import_button).performClick();
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.import_list);
        assertTrue(new File(folder("IN"), "borrado.csv").delete());
        shadowOf(files).clickFirstItemContainingText("borrado.csv");
        // A file that can no longer be read still ends on the error screen; what it shows is not
        // checked here.
        errorScreen(again);
        assertAuditKept(again);
    }

    @Test
    public void skippingTheImportGoesToTheHomeMenu() {
        StandAloneImportActivity screen = openImportScreen(true);
        // With nothing imported yet, the last-inventory label says there is no inventory.
        assertEquals(screen.getString(R.string.standalone_no_inventory), TestSupport.text(screen, R.id.standalone_last_inventory_label));

        screen.findViewById(R.id.standalone_omit_button).performClick();

        // The omit button starts MainActivity and finishes the import screen, and the home menu
        // offers the audit button.
        MainActivity menu = TestSupport.open(shadowOf(screen).getNextStartedActivity(), MainActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_home_audit).getVisibility());
    }

    @Test
    public void withoutInputFilesNothingOpensAndADeniedStoragePermissionClosesTheScreen() {
        StandAloneImportActivity denied = openImportScreen(false);
        // Denying storage finishes the screen before the IN folder is created.
        assertTrue(denied.isFinishing());
        assertFalse(folder("IN").exists());

        StandAloneImportActivity screen = openImportScreen(true);
        screen.findViewById(R.id.standalone_import_button).performClick();
        // With IN empty, the import button only shows a snackbar and opens no file dialog.
        assertEquals(screen.getString(R.string.standalone_import_no_input_file), TestSupport.snackbarText(screen));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFinishedAuditIsExportedWithItsSignatureAndHashAndAnExistingFileAsksFirst() throws IOException {
        StandAloneImportActivity screen = openImportScreen(true);
        putInputFile("auditoria.csv", AUDIT);
        chooseFile(screen, "auditoria.csv");
        // finishImport returns the intent that would open the home menu, and MainActivity is built
        // from it so the export screen is reached the same way a user would reach it.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, finishImport(screen)).setup().get();
        StandAloneExportActivity export = openExportScreen(menu);
        // Straight after the import the audit is not finished yet, so the export screen shows the
        // not-found message and hides the list.
        assertEquals(View.VISIBLE, export.findViewById(R.id.standalone_export_not_found_finished_inventories).getVisibility());
        assertEquals(View.GONE, export.findViewById(R.id.standalone_export_listview).getVisibility());

        // The audit is finished by the app's own code: two reads at Sala B, then a signed finish.
        UnitOfWork data = new UnitOfWork(screen);
        Inventory inventory = data.getInventoryRepository().getLastInventory();
        long salaB = data.getAssetRepository().findByEpc("E2").getLocationId();
        // The audit is run at Sala B's location: E2 belongs there, E1 belongs to Sala A and so is
        // read out of place, and the Monitor is never read, giving the Bien ubicado, Mal ubicado
        // and Pendiente rows checked below.
        InventoryManager audit = new InventoryManager(screen, inventory.getId(), salaB);
        audit.processRfid("E1");
        audit.processRfid("E2");
        // Arbitrary bytes; the exported image must match them byte for byte.
        byte[] signature = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Mode 0 is Context.MODE_PRIVATE, so the file goes to the app's private files directory
        // under the name finishInventory is given.
        try (FileOutputStream out = screen.openFileOutput("auditoria.png", 0)) {
            out.write(signature);
        }
        audit.finishInventory("auditoria.png");
        // Exporting metas is switched on, so each row's metas are added after the read location.
        GeneralConfiguration.setExportAssetMetas(screen, true);

        export = openExportScreen(menu);
        ListView list = export.findViewById(R.id.standalone_export_listview);
        // Clicking the audit's row starts the export, and the finished alert must appear.
        shadowOf(list).clickFirstItemContainingText("auditoria");
        TestSupport.alert(R.string.standalone_export_finished);

        File csv = new File(folder("OUT"), "auditoria.csv");
        // Rows are sorted through a TreeSet because export order is not checked. Each row is the
        // imported fields, then the state text, then the location where the asset was read (three
        // empty fields when pending), then any metas.
        assertEquals("[,Sede,Planta 2,Almacén,Monitor,Informática,Pendiente,,,,serie:X1, "
                + "E1,Sede,Planta 1,Sala A,Silla,Mobiliario,Mal ubicado,Sede,Planta 1,Sala B,color:rojo, "
                + "E2,Sede,Planta 1,Sala B,Mesa,Mobiliario,Bien ubicado,Sede,Planta 1,Sala B]",
                new TreeSet<>(Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8)).toString());
        File png = new File(folder("OUT"), "auditoria.png");
        assertArrayEquals(signature, Files.readAllBytes(png.toPath()));
        // The hash input is 32 bytes: the first 16 bytes of getMd5 for the CSV followed by the
        // first 16 for the image, passed through SecurityHelper.encrypt with the export screen as
        // context.
        byte[] hashes = new byte[32];
        System.arraycopy(SecurityHelper.getMd5(csv), 0, hashes, 0, 16);
        System.arraycopy(SecurityHelper.getMd5(png), 0, hashes, 16, 16);
        assertArrayEquals(SecurityHelper.encrypt(export, hashes),
                Files.readAllBytes(new File(folder("OUT"), "auditoria.hash").toPath()));
        // A successful export moves the inventory to state 3.
        assertEquals(3L, data.getInventoryRepository().findById(inventory.getId()).getInventoryStateId());

        TestSupport.answer(R.string.standalone_export_finished, AlertDialog.BUTTON_POSITIVE);

        // A second export of the same audit asks before replacing the file; "No" leaves it alone.
        Files.write(csv.toPath(), "antiguo".getBytes(StandardCharsets.UTF_8));
        shadowOf(list).clickFirstItemContainingText("auditoria");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(export.getString(R.string.standalone_export_override_audit), shadowOf(ask).getMessage().toString());
        TestSupport.answer(R.string.standalone_export_override_audit, AlertDialog.BUTTON_NEGATIVE);
        // Answering No leaves the marker text untouched.
        assertEquals("antiguo", new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));
        shadowOf(list).clickFirstItemContainingText("auditoria");
        TestSupport.answer(R.string.standalone_export_override_audit, AlertDialog.BUTTON_POSITIVE);
        TestSupport.alert(R.string.standalone_export_finished);
        // Answering Yes rewrites the file with the three audit rows.
        assertEquals(3, Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8).size());
    }

    /** Home menu, synchronise, audits: in standalone mode the audits go to files. */
    private static StandAloneExportActivity openExportScreen(MainActivity menu) {
        // The sync button opens a dialog whose audits button starts the export screen in
        // standalone mode.
        menu.findViewById(R.id.btn_home_sync).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sync_inventories).performClick();
        StandAloneExportActivity export = TestSupport.open(shadowOf(menu).getNextStartedActivity(), StandAloneExportActivity.class);
        // The export screen asks for storage too, and it must be answered before its list can be
        // used.
        answerStoragePermission(export, true);
        return export;
    }

    /** Behind a stored standalone licence, the licence screen skips to the import screen; storage is then granted or denied. */
    private static StandAloneImportActivity openImportScreen(boolean grant) {
        // Storing the licence before building LicenseActivity lets its setup start the import
        // screen at once.
        TestSupport.storeLicence(3, "", "", true);
        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        StandAloneImportActivity screen = TestSupport.open(shadowOf(licence).getNextStartedActivity(), StandAloneImportActivity.class);
        answerStoragePermission(screen, grant);
        return screen;
    }

    /** The user's answer to the screen's storage permission request. */
    private static void answerStoragePermission(Activity screen, boolean grant) {
        // Robolectric records the permission request instead of showing a dialog;
        // getNextStartedActivity consumes the ACTION_REQUEST_PERMISSIONS intent so later calls see
        // the screen's own navigation.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(request.requestedPermissions[0].endsWith("_EXTERNAL_STORAGE"));
        // Granting in the shadow application makes later permission checks pass, as the system
        // would after the user agreed.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The result callback is delivered by hand with one result for the one permission checked
        // above.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    private static File folder(String name) {
        // Both IN and OUT sit under ASSETCONTROL in external storage.
        return new File(Environment.getExternalStorageDirectory(), "ASSETCONTROL/" + name);
    }

    private static void putInputFile(String name, String... lines) throws IOException {
        // Rows are joined with "\n" and end with a trailing newline, written as UTF-8 so names
        // such as Almacén keep their accents; an existing file of the same name is replaced.
        Files.write(new File(folder("IN"), name).toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Import button, then the file's row in the import dialog. */
    private static void chooseFile(StandAloneImportActivity screen, String name) {
        screen.findViewById(R.id.standalone_import_button).performClick();
        // The file dialog is the latest one opened, and its list is searched by the file name's
        // text.
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.import_list);
        shadowOf(files).clickFirstItemContainingText(name);
    }

    /** Waits for the "finished" message and accepts it, which opens the home menu. */
    private static Intent finishImport(StandAloneImportActivity screen) {
        TestSupport.answer(R.string.standalone_import_finished, AlertDialog.BUTTON_POSITIVE);
        // Accepting the message is expected to start MainActivity and finish the import screen;
        // the intent is returned so a caller can build the menu from it.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        return next;
    }

    /** Waits for the import to open the error screen and returns what that screen shows. */
    private static String errorScreen(StandAloneImportActivity screen) {
        // The error screen starts only after the file has been processed, so this waits for it;
        // peek leaves the intent queued for the next line.
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        StandAloneErrorActivity errors = TestSupport.open(shadowOf(screen).getNextStartedActivity(), StandAloneErrorActivity.class);
        ListView list = errors.findViewById(R.id.standalone_error_summary);
        StringBuilder shown = new StringBuilder();
        for (int row = 0; row < list.getCount(); row++) {
            // Rendered with no view to reuse, this gives the row's own text.
            String fresh = TestSupport.screenText(list.getAdapter().getView(row, null, list));
            for (int other = 0; other < list.getCount(); other++) {
                // A scrolled list shows a row in the view another row had.
                View recycled = list.getAdapter().getView(other, null, list);
                // Rebinding must overwrite every field, or text from the row that last used the
                // view would leak in.
                assertEquals(fresh, TestSupport.screenText(list.getAdapter().getView(row, recycled, list)));
            }
            shown.append(fresh);
        }
        return shown.toString();
    }

    /** The audit of AUDIT is still the only one, with its assets and locations. */
    private static void assertAuditKept(Activity screen) {
        // Three details and three assets from the three rows of AUDIT, and six locations across
        // its three levels.
        UnitOfWork data = new UnitOfWork(screen);
        List<Inventory> inventories = data.getInventoryRepository().getAll();
        assertEquals(1, inventories.size());
        assertEquals("auditoria", inventories.get(0).getName());
        assertEquals(3, data.getInventoryDetailRepository().findByInventory(inventories.get(0).getId()).size());
        assertEquals(3, data.getAssetRepository().getAll().size());
        assertEquals(6, data.getLocationRepository().getAll().size());
    }

    private static void assertNoAuditData(Activity screen) {
        // All four tables must be empty: a rejected file leaves no partial rows behind.
        UnitOfWork data = new UnitOfWork(screen);
        assertEquals(0, data.getInventoryRepository().getAll().size());
        assertEquals(0, data.getAssetRepository().getAll().size());
        assertEquals(0, data.getLocationRepository().getAll().size());
        assertEquals(0, data.getInventoryDetailRepository().getAll().size());
    }
}
