/*
 * Robolectric tests of the category sweep and of label enrolment, each run against a BackendStub
 * logged in as client 0 admin with master data downloaded, and with the emulator reader connected.
 * Sweep tests start a read on LocateDetailActivity and send tag frames; each frame's signal sets a
 * row's percentage and its place in the list. Enrolment tests send barcode frames that the filter
 * screen takes as codes and the enrolment screen takes as labels. Teardown stops the reader, then
 * the backend.
 */
package com.fendatro.android.assetcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.assetcontrol.activities.AssetDetailActivity;
import com.fendatro.android.assetcontrol.activities.EnrollActivity;
import com.fendatro.android.assetcontrol.activities.EnrollFilterActivity;
import com.fendatro.android.assetcontrol.activities.EnrollSelectionActivity;
import com.fendatro.android.assetcontrol.activities.LocateActivity;
import com.fendatro.android.assetcontrol.activities.LocateDetailActivity;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.adapters.LocateDetailAdapter;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.listitems.AssetItem;
import com.fendatro.android.assetcontrol.listitems.LocateDetailItem;
import com.fendatro.android.assetcontrol.managers.AssetManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import server.BackendStub;

/** Sweeping for a category's assets (J26) and enrolling labels (J27) with the emulator reader and the backend's data. */
@RunWith(RobolectricTestRunner.class)
public class LocateEnrollTest {

    private BackendStub backend;

    @Before
    public void logInWithTheReader() throws Exception {
        // IS_RFID_STARTED is static and would otherwise carry a started read over from an earlier
        // test.
        Application.IS_RFID_STARTED = false;
        backend = BackendSupport.logInAndDownload();
        // Every test here uses the reader, so it is connected in setup and stopped in stop().
        TestSupport.connectEmulatorReader();
    }

    @After
    public void stop() {
        TestSupport.stopReader();
        backend.stop();
    }

    @Test
    public void theCategorysAssetsFoundAreListedByProximity() {
        LocateActivity activity = Robolectric.buildActivity(LocateActivity.class).setup().get();
        TestSupport.select(activity.findViewById(R.id.category_level_one_spinner), "Textil");
        TestSupport.select(activity.findViewById(R.id.category_level_two_spinner), "Sábanas");
        // Next starts LocateDetailActivity with the chosen category's id, 11 for sheets.
        activity.findViewById(R.id.next_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(11L, next.getLongExtra("selectedCategoryId", 0));

        LocateDetailActivity sweep = TestSupport.open(next, LocateDetailActivity.class);
        RecyclerView list = sweep.findViewById(R.id.locate_detail_list);
        // Starts the sweep read; runServices runs the services that the click started, so
        // IS_RFID_STARTED is already true.
        sweep.findViewById(R.id.locate_rfid_button).performClick();
        TestSupport.runServices();
        assertTrue(Application.IS_RFID_STARTED);
        // Sheets 1 and 2 are in category 11; the pyjama (3) and an unknown tag are not.
        TestSupport.sendToReader("[R:303400000000000000000001;S:-50][R:303400000000000000000003;S:-20]"
                + "[R:303499999999999999999999;S:-20][R:303400000000000000000002;S:-30]");
        // Only the two sheets become rows.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        LocateDetailAdapter adapter = (LocateDetailAdapter) list.getAdapter();
        // Sheet 2 at -30 is stronger than sheet 1 at -50, so it comes first; getShortEpc is the
        // EPC without the 3034 header.
        assertEquals("00000000000000000002", ((LocateDetailItem) adapter.getItem(0)).getShortEpc());
        assertEquals("00000000000000000001", ((LocateDetailItem) adapter.getItem(1)).getShortEpc());

        // The first sheet comes nearer: it moves up.
        TestSupport.sendToReader("[R:303400000000000000000001;S:-20]");
        // A stronger read re-sorts the list: sheet 1 at -20 now sits above sheet 2 at -30.
        TestSupport.waitFor(() -> ((LocateDetailItem) adapter.getItem(0)).getShortEpc().equals("00000000000000000001"));

        // The RecyclerView binds holders after layout, so the holder for position 0 may not exist
        // yet.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Tapping the detail icon opens AssetDetailActivity for that asset, whereas tapping the
        // row itself selects it.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.detail_imageview).performClick();
        Intent detail = shadowOf(sweep).getNextStartedActivity();
        assertEquals(AssetDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1L, detail.getLongExtra("id", 0));
    }

    @Test
    public void aTappedAssetIsTheOnlyOneTrackedAndACategoryWithoutTagsSaysSo() {
        // Opened straight with category 11, without going through LocateActivity.
        LocateDetailActivity sweep = Robolectric.buildActivity(LocateDetailActivity.class,
                new Intent().putExtra("selectedCategoryId", 11L)).setup().get();
        RecyclerView list = sweep.findViewById(R.id.locate_detail_list);
        sweep.findViewById(R.id.locate_rfid_button).performClick();
        TestSupport.runServices();
        TestSupport.sendToReader("[R:303400000000000000000001;S:-50][R:303400000000000000000002;S:-30]");
        // This also waits for the holder at position 1, because the tap below needs its view.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);

        // The farther sheet is tapped: it goes first, and reads of the other sheets are ignored.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        LocateDetailAdapter adapter = (LocateDetailAdapter) list.getAdapter();
        // Tapping a row selects it and moves it to position 0.
        TestSupport.waitFor(() -> ((LocateDetailItem) adapter.getItem(0)).isSelected());
        assertEquals("00000000000000000001", ((LocateDetailItem) adapter.getItem(0)).getShortEpc());
        // Asset 8's tag is ignored even though it is stronger; sheet 1 at -45 gives 50 %, just as
        // -40 gives 60 % in the next test.
        TestSupport.sendToReader("[R:303400000000000000000008;S:-20][R:303400000000000000000001;S:-45]");
        TestSupport.waitFor(() -> ((LocateDetailItem) adapter.getItem(0)).getPorcentage() == 50);
        // A second with no new reads leaves both sheets listed, so tracking one asset does not
        // drop the other's row.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, adapter.getItemCount());

        // The chairs (22) have no tag yet.
        LocateDetailActivity chairs = Robolectric.buildActivity(LocateDetailActivity.class,
                new Intent().putExtra("selectedCategoryId", 22L)).setup().get();
        // Category 22 has no tagged asset, so the screen says so at once, before any read has
        // started.
        assertEquals(chairs.getString(R.string.locate_no_assets_in_category), TestSupport.snackbarText(chairs));
    }

    @Test
    public void twoSheetsReadAlmostAlikeAreListedNearerFirstWithTheirBarsUntilTheScreenCloses() {
        // The controller is kept so that the test can drive the screen through pause, stop and
        // destroy.
        ActivityController<LocateDetailActivity> screen = Robolectric.buildActivity(LocateDetailActivity.class,
                new Intent().putExtra("selectedCategoryId", 11L)).setup();
        RecyclerView list = screen.get().findViewById(R.id.locate_detail_list);
        screen.get().findViewById(R.id.locate_rfid_button).performClick();
        TestSupport.runServices();
        // Sheet 1 is a little nearer than sheet 2: 60.6 % against 60 %.
        TestSupport.sendToReader("[R:303400000000000000000002;S:-40][R:303400000000000000000001;S:-39.7]");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        LocateDetailAdapter adapter = (LocateDetailAdapter) list.getAdapter();
        // A gap of 0.6 points is still enough to put sheet 1 first.
        assertEquals("00000000000000000001", ((LocateDetailItem) adapter.getItem(0)).getShortEpc());
        ProgressBar bar = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.locate_item_progressbar);
        // The ProgressBar holds an int, and sheet 2's bar shows 60.
        assertEquals(60, bar.getProgress());

        // The read is stopped before the screen closes.
        screen.get().findViewById(R.id.locate_rfid_button).performClick();
        TestSupport.runServices();
        // Closes the screen through the same lifecycle steps the system uses.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Nothing may remain scheduled on the main looper once the screen is destroyed, so the
        // rows' refresh does not outlive it.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aCodeScannedOnTheFilterWithOneUntaggedMatchOpensItsEnrolment() {
        EnrollFilterActivity filter = Robolectric.buildActivity(EnrollFilterActivity.class).setup().get();
        // A barcode scanned on the filter screen fills the code field.
        TestSupport.sendToReader("[B:IT-0002]");
        TestSupport.waitFor(() -> TestSupport.text(filter, R.id.asset_consult_search_code).equals("IT-0002"));
        // The filter starts the selection with that code; the code has exactly one untagged match,
        // so the selection finishes itself and opens that asset's enrolment.
        EnrollSelectionActivity selection = TestSupport.open(shadowOf(filter).getNextStartedActivity(), EnrollSelectionActivity.class);
        TestSupport.waitFor(selection::isFinishing);
        Intent enroll = shadowOf(selection).getNextStartedActivity();
        assertEquals(EnrollActivity.class.getName(), enroll.getComponent().getClassName());
        // IT-0002 is asset 6.
        assertEquals(6L, enroll.getLongExtra("assetId", 0));
    }

    @Test
    public void aScannedLabelIsEnrolledOnAnUntaggedAssetUnlessAnotherAssetHoldsIt() {
        EnrollFilterActivity filter = Robolectric.buildActivity(EnrollFilterActivity.class).setup().get();
        TestSupport.select(filter.findViewById(R.id.asset_consult_search_location), "Hospital Norte > Almacén > Estantería A");
        // Searching by the shelf's location starts the selection screen.
        filter.findViewById(R.id.enroll_search_button).performClick();
        EnrollSelectionActivity selection = TestSupport.open(shadowOf(filter).getNextStartedActivity(), EnrollSelectionActivity.class);
        ListView list = selection.findViewById(R.id.enroll_list_rfid);
        // The laptop (5) on that shelf has its tags: only the monitor and the chair are listed.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 1 is the chair, code MOB-0001, which is asset 7 in the database check below.
        assertEquals("MOB-0001", ((AssetItem) list.getAdapter().getItem(1)).getCode());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        EnrollActivity enroll = TestSupport.open(shadowOf(selection).getNextStartedActivity(), EnrollActivity.class);
        TextView label = enroll.findViewById(R.id.enroll_detail_epc1);
        assertEquals("Silla de oficina", TestSupport.text(enroll, R.id.enroll_detail_description));

        // The first sheet's label is refused, on the scan and on save.
        TestSupport.sendToReader("[B:00000000000000000001]");
        // The scanned label shows in the field even when it is refused.
        TestSupport.waitFor(() -> label.getText().toString().equals("00000000000000000001"));
        // Red text and the error snackbar mean that another asset, here asset 1, already holds
        // this label as its Epc1.
        assertEquals(enroll.getColor(R.color.red), label.getCurrentTextColor());
        assertEquals(enroll.getString(R.string.enroll_error_message), TestSupport.snackbarText(enroll));
        // Saving with a refused label opens a dialog and keeps the screen open.
        enroll.findViewById(R.id.enroll_save_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(enroll.isFinishing());

        // A label that no asset holds.
        TestSupport.sendToReader("[B:LBL-0007]");
        TestSupport.waitFor(() -> label.getText().toString().equals("LBL-0007"));
        enroll.findViewById(R.id.enroll_save_button).performClick();
        // A successful save finishes the screen.
        assertTrue(enroll.isFinishing());
        // Read back from the local database: the new Epc1 is stored and the asset is marked for
        // synchronization.
        Asset chair = new AssetManager(enroll).getAssetById(7);
        assertEquals("LBL-0007", chair.getEpc1());
        assertTrue(chair.isPendingSynchronization());
    }

    @Test
    public void theAssetsMetasAreShownOnceAfterLeavingTheEnrolmentAndComingBack() {
        // Asset 5 is the laptop, whose metas include serial SN-51234.
        ActivityController<EnrollActivity> controller = Robolectric.buildActivity(EnrollActivity.class,
                new Intent().putExtra("assetId", 5L)).setup();
        LinearLayout detail = controller.get().findViewById(R.id.linear_enroll_detail);
        // The number of detail rows after the first creation.
        int rows = detail.getChildCount();
        assertTrue(TestSupport.screenText(detail).contains("SN-51234"));

        // A full stop and restart runs onStart and onResume again; the metas must not be added a
        // second time, so the row count stays the same.
        controller.pause().stop().restart().start().resume();
        assertEquals(rows, detail.getChildCount());
    }
}
