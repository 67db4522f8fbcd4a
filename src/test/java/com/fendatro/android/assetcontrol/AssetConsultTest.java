/*
 * Robolectric tests drive the asset consult screen and the asset detail's locate dialog against a
 * BackendStub that each test logs into as client 0 admin, downloading the master data first. Tests
 * that need a reader connect the emulator reader and feed it text frames through
 * TestSupport.sendToReader: "[R:epc;S:signal]" for RFID reads and "[B:code]" for barcode scans.
 * The screens react on their own threads, so each check waits with TestSupport.waitFor for a
 * visible change, or for a tone intent that runServices hands over. The reader flag records
 * whether connectReader ran, so teardown stops the reader only in those tests before stopping the
 * backend.
 */
package com.fendatro.android.assetcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.fendatro.android.assetcontrol.activities.AssetConsultActivity;
import com.fendatro.android.assetcontrol.activities.AssetDetailActivity;
import com.fendatro.android.assetcontrol.adapters.AssetConsultTabAdapter;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.dialogs.LocateItemDialog;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.listitems.AssetItem;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.BackendStub;

/** Consult (J23, J24) and the locate dialog (J25) with the emulator reader and the backend's data. */
@RunWith(RobolectricTestRunner.class)
public class AssetConsultTest {

    /**
     * Started by logIn for each test and shut down in stop().
     */
    private BackendStub backend;
    /**
     * Set only by connectReader, so stop() skips stopping a reader in the search-tab tests, which
     * never connect one.
     */
    private boolean reader;

    @Before
    public void logIn() throws Exception {
        // IS_RFID_STARTED is static, so a read left started by an earlier test in the same JVM
        // would carry over; the tests assert that it becomes true after pressing start.
        Application.IS_RFID_STARTED = false;
        // Loads the assets, locations and types that the assertions name into the local database.
        backend = BackendSupport.logInAndDownload();
    }

    @After
    public void stop() {
        // Only tests that called connectReader have a reader to stop.
        if (reader)
            TestSupport.stopReader();
        backend.stop();
    }

    /** The consult screen on its search tab, once the tab shows its search button. */
    private static AssetConsultActivity openSearchTab() {
        // setup() runs create, start and resume, so the tab layout and pager exist before the tab
        // is selected.
        AssetConsultActivity activity = Robolectric.buildActivity(AssetConsultActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(AssetConsultActivity.SEARCH_CODE).select();
        // The search page's views are attached after the tab is selected, so findViewById returns
        // null until the pager builds that page; callers click the search button only after this
        // returns.
        TestSupport.waitFor(() -> activity.findViewById(R.id.asset_consult_search_button) != null);
        return activity;
    }

    /**
     * Call this before building an activity that must receive reader events.
     */
    private void connectReader() {
        TestSupport.connectEmulatorReader();
        reader = true;
    }

    @Test
    public void theAssetsReadInFrontOfTheReaderAreListedAndOpenTheirDetail() {
        connectReader();
        AssetConsultActivity activity = Robolectric.buildActivity(AssetConsultActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.asset_consult_list_rfid);
        View start = activity.findViewById(R.id.asset_consult_rfid_button);

        // The first click starts an RFID read; runServices runs the services that the click
        // started, so IS_RFID_STARTED is true before any tag is sent.
        start.performClick();
        TestSupport.runServices();
        assertTrue(Application.IS_RFID_STARTED);
        // A tag's EPC is the header 3034 followed by an asset's stored Epc1, so this frame is
        // asset 1's tag read at -40.
        TestSupport.sendToReader("[R:303400000000000000000001;S:-40]");
        // Waiting for the tag-found tone makes sure this read was handled before the next frame
        // arrives.
        TestSupport.waitFor(AssetConsultTest::tagFound);
        // The all-nines EPC matches no asset and adds no row; asset 5's tag adds the second one.
        TestSupport.sendToReader("[R:303499999999999999999999;S:-40][R:303400000000000000000005;S:-40]");
        TestSupport.waitFor(AssetConsultTest::tagFound);
        // A second click on the same button stops the read.
        start.performClick();
        TestSupport.runServices();

        assertEquals(View.VISIBLE, list.getVisibility());
        // The two rows match the order in which the known tags were sent: the sheet first, then
        // the laptop.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Sábana 90 cm", ((AssetItem) list.getAdapter().getItem(0)).getDescription());
        assertEquals("Ordenador portátil", ((AssetItem) list.getAdapter().getItem(1)).getDescription());

        // Clicking row 1 starts AssetDetailActivity; TestSupport.open builds the started intent so
        // that its fields can be read from the decor view.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        AssetDetailActivity detailActivity = TestSupport.open(shadowOf(activity).getNextStartedActivity(), AssetDetailActivity.class);
        String shown = TestSupport.screenText(detailActivity.getWindow().getDecorView());
        // Both the laptop's code and its serial-number meta must be on the detail screen.
        assertTrue(shown, shown.contains("IT-0001") && shown.contains("SN-51234"));
    }

    @Test
    public void eachTriggerReadStartsAfreshAndAReadWithoutKnownAssetsShowsTheHint() {
        connectReader();
        AssetConsultActivity activity = Robolectric.buildActivity(AssetConsultActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.asset_consult_list_rfid);
        View hint = activity.findViewById(R.id.asset_consult_trigger_info);
        View reading = activity.findViewById(R.id.asset_consult_release_trigger_info);

        // pullTrigger(true) is the hardware trigger press, which starts a read without the
        // on-screen button.
        TestSupport.pullTrigger(true);
        // The screen starts the read from the reader's thread and clears the last results on the UI
        // thread: a tag is sent once the screen shows the read.
        TestSupport.waitFor(() -> reading.getVisibility() == View.VISIBLE);
        // Asset 8's tag, whose row carries code S-0003.
        TestSupport.sendToReader("[R:303400000000000000000008;S:-40]");
        TestSupport.waitFor(AssetConsultTest::tagFound);
        // Releasing the trigger ends the read, and the list is checked straight after, with no
        // wait.
        TestSupport.pullTrigger(false);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("S-0003", ((AssetItem) list.getAdapter().getItem(0)).getCode());

        // This second press has to clear the first read's rows; otherwise the list would still
        // show S-0003 and the GONE check below would fail.
        TestSupport.pullTrigger(true);
        TestSupport.waitFor(() -> reading.getVisibility() == View.VISIBLE);
        // Neither EPC belongs to an asset: one is all nines and the other lacks the 3034 header,
        // so this read ends with no known asset.
        TestSupport.sendToReader("[R:303499999999999999999999;S:-40][R:999900000000000000000008;S:-40]");
        TestSupport.pullTrigger(false);
        // With no known asset the list hides, the reading message hides and the trigger hint shows
        // again.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, reading.getVisibility());
        assertEquals(View.VISIBLE, hint.getVisibility());
    }

    @Test
    public void aScannedBarcodeShowsItsAssetWithTheMetasOrTheNotFoundMessage() {
        connectReader();
        AssetConsultActivity activity = Robolectric.buildActivity(AssetConsultActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(AssetConsultActivity.SEARCH_BARCODE).select();
        ViewPager pager = activity.findViewById(R.id.asset_consult_pager);
        // The page is taken from the tab adapter's fragment so that ids are looked up inside the
        // barcode page and not inside another tab that uses the same ids.
        View page = ((AssetConsultTabAdapter) pager.getAdapter()).getItem(AssetConsultActivity.SEARCH_BARCODE).getView();
        View detail = page.findViewById(R.id.fragment_asset_detail);
        // The detail block stays hidden until a scanned code matches an asset.
        assertEquals(View.GONE, detail.getVisibility());

        // This code belongs to the laptop, whose serial-number meta shows as the "NumeroSerie:"
        // label with its value.
        TestSupport.sendToReader("[B:8412345000051]");
        TestSupport.waitFor(() -> detail.getVisibility() == View.VISIBLE);
        String shown = TestSupport.screenText(page);
        assertTrue(shown, shown.contains("Ordenador portátil") && shown.contains("NumeroSerie:") && shown.contains("SN-51234"));

        // The next asset shows its own fields only: no metas, no second tag of the one before.
        TestSupport.sendToReader("[B:00000000000000000001]");
        // Waiting for the sheet's description confirms that the second scan replaced the first
        // asset.
        TestSupport.waitFor(() -> TestSupport.screenText(page).contains("Sábana 90 cm"));
        shown = TestSupport.screenText(page);
        // Neither the laptop's serial nor its barcode may remain from the previous asset.
        assertFalse(shown, shown.contains("SN-51234") || shown.contains("8412345000051"));
        // The laptop is scanned again: its barcode must show, and SN-51234 must appear exactly
        // once, so its metas are not added twice.
        TestSupport.sendToReader("[B:8412345000051]");
        TestSupport.waitFor(() -> TestSupport.screenText(page).contains("Ordenador portátil"));
        shown = TestSupport.screenText(page);
        assertTrue(shown, shown.contains("8412345000051") && shown.indexOf("SN-51234") == shown.lastIndexOf("SN-51234"));

        // A code that matches no asset hides the detail and puts the not-found message, including
        // the code, in the hint view.
        TestSupport.sendToReader("[B:8400000000000]");
        TestSupport.waitFor(() -> detail.getVisibility() == View.GONE);
        assertEquals("No se encontró ningún activo con el código 8400000000000",
                ((TextView) page.findViewById(R.id.asset_consult_barcode_trigger_info)).getText().toString());
    }

    @Test
    public void theRegisterIsSearchedByAttributesAndTheResultsOpenTheDetailAndGoBackToTheFilter() {
        AssetConsultActivity activity = openSearchTab();

        ((EditText) activity.findViewById(R.id.asset_consult_search_description)).setText("Sábana");
        // TestSupport.select picks a spinner entry by its shown text; this room holds sheets
        // S-0001 and S-0002.
        TestSupport.select(activity.findViewById(R.id.asset_consult_search_location), "Hospital Norte > Planta 1 > Habitación 101");
        activity.findViewById(R.id.asset_consult_search_button).performClick();
        // The results list replaces the filter inside the same tab, so its id is absent until the
        // search has finished.
        TestSupport.waitFor(() -> activity.findViewById(R.id.asset_consult_search_detail_list_rfid) != null
                && ((ListView) activity.findViewById(R.id.asset_consult_search_detail_list_rfid)).getCount() > 0);
        ListView results = activity.findViewById(R.id.asset_consult_search_detail_list_rfid);
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("S-0001", ((AssetItem) results.getAdapter().getItem(0)).getCode());
        assertEquals("S-0002", ((AssetItem) results.getAdapter().getItem(1)).getCode());

        // Clicking the second row starts the detail with an "id" extra, which is 2 for S-0002.
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, results.getAdapter().getItemId(1));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(2L, detail.getLongExtra("id", 0));

        // Back returns to the filter: the results list is removed and the description typed
        // earlier is still there.
        activity.findViewById(R.id.asset_consult_search_detail_back_button).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.asset_consult_search_detail_list_rfid) == null);
        assertEquals("Sábana", ((EditText) activity.findViewById(R.id.asset_consult_search_description)).getText().toString());
    }

    @Test
    public void aResultRowShownAgainForAnAssetWithACodeShowsItsCode() throws Exception {
        // Asset 12 is saved straight into the local database with an empty Code, in the same
        // location as the sheets, so the search lists one row without a code.
        new UnitOfWork(RuntimeEnvironment.getApplication()).getAssetRepository().save(new Asset(new JSONObject(
                "{Id:12,Epc1:'00000000000000000012',Epc2:'',Description:'Sábana sin código',Code:'',Remarks:'',AssetStateId:1,"
                        + "AssetTypeId:1,ResponsibleId:1,LocationId:211,CategoryId:11,BrandId:1,ConditionId:1,CostCenterId:1}")));
        AssetConsultActivity activity = openSearchTab();
        TestSupport.select(activity.findViewById(R.id.asset_consult_search_location), "Hospital Norte > Planta 1 > Habitación 101");
        activity.findViewById(R.id.asset_consult_search_button).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.asset_consult_search_detail_list_rfid) != null
                && ((ListView) activity.findViewById(R.id.asset_consult_search_detail_list_rfid)).getCount() > 0);
        ListView results = activity.findViewById(R.id.asset_consult_search_detail_list_rfid);
        // Index of the row whose code is empty, which is asset 12's row.
        int withoutCode = -1;
        for (int i = 0; i < results.getAdapter().getCount(); i++)
            if (((AssetItem) results.getAdapter().getItem(i)).getCode().isEmpty())
                withoutCode = i;

        // The row of the asset without a code is reused for the next asset, which has one.
        View row = results.getAdapter().getView(withoutCode, null, results);
        assertEquals(View.GONE, row.findViewById(R.id.asset_consult_code_item).getVisibility());
        // The modulo wraps to row 0 when the code-less row is last, so the next row is always a
        // different asset.
        int next = (withoutCode + 1) % results.getAdapter().getCount();
        // Passing the previous row as convertView makes the adapter recycle it, as a ListView does
        // while scrolling; the code view that was hidden for asset 12 must be shown again.
        row = results.getAdapter().getView(next, row, results);
        assertEquals(View.VISIBLE, row.findViewById(R.id.asset_consult_code_item).getVisibility());
    }

    @Test
    public void theLocateDialogsProximityFollowsTheSignalOfTheAssetsTag() {
        connectReader();
        // Asset 5 is the laptop, whose tag ends in 05.
        AssetDetailActivity activity = Robolectric.buildActivity(AssetDetailActivity.class,
                new Intent().putExtra("id", 5L)).setup().get();
        // The locate menu item opens a LocateItemDialog.
        shadowOf(activity).clickMenuItem(R.id.item_locate);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LocateItemDialog && ShadowDialog.getLatestDialog().isShowing());

        // The trigger starts the read that the dialog listens to.
        TestSupport.pullTrigger(true);
        TestSupport.sendToReader("[R:303400000000000000000005;S:-40]");
        // A -40 read of asset 5 gives a proximity in (55, 60]; proximity() reads the first
        // PLAY_TAG_LOCATED tone that arrives.
        double far = proximity();
        assertTrue("" + far, far > 55 && far <= 60);

        // The circle shrinks back when no read comes; another asset's tag does not count.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Asset 1 at -20 is stronger but is another asset's tag, so only asset 5's -25 counts,
        // which gives a proximity in (85, 90].
        TestSupport.sendToReader("[R:303400000000000000000001;S:-20][R:303400000000000000000005;S:-25]");
        double near = proximity();
        assertTrue("" + near, near > 85 && near <= 90);
    }

    @Test
    public void aClosedLocateDialogStopsDrawingAndOpensAgain() {
        connectReader();
        AssetDetailActivity activity = Robolectric.buildActivity(AssetDetailActivity.class,
                new Intent().putExtra("id", 5L)).setup().get();
        shadowOf(activity).clickMenuItem(R.id.item_locate);
        // Dismissing the dialog has to cancel its repeated drawing.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one idle second the main looper must have nothing scheduled, which this check
        // reads as a next task time of zero.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // A reopened dialog must behave like the first one: the same -40 read gives the same
        // range.
        shadowOf(activity).clickMenuItem(R.id.item_locate);
        TestSupport.pullTrigger(true);
        TestSupport.sendToReader("[R:303400000000000000000005;S:-40]");
        double far = proximity();
        assertTrue("" + far, far > 55 && far <= 60);
    }

    @Test
    public void aSearchWithoutMatchesSaysSo() {
        AssetConsultActivity activity = openSearchTab();
        ((EditText) activity.findViewById(R.id.asset_consult_search_code)).setText("S-00");
        // Code prefix S-00 combined with type Mueble matches no asset, so the result message shows
        // and the list stays hidden.
        TestSupport.select(activity.findViewById(R.id.asset_consult_search_type), "Mueble");
        activity.findViewById(R.id.asset_consult_search_button).performClick();
        // The message view exists only once the result page has replaced the filter.
        TestSupport.waitFor(() -> activity.findViewById(R.id.asset_consult_search_detail_result_message) != null
                && activity.findViewById(R.id.asset_consult_search_detail_result_message).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.asset_consult_search_detail_list_rfid).getVisibility());
    }

    /** Whether a tag-found tone was asked since the last call. */
    private static boolean tagFound() {
        // runServices hands over the service intents queued since its last call, so a tone that
        // was counted once is not counted again by the next wait.
        return !TestSupport.tones(TestSupport.runServices(), "PLAY_TAG_FOUND").isEmpty();
    }

    /** The proximity of the next located-tag tone. */
    private static double proximity() {
        // This list is captured by the lambda below; addAll returns true once any tone arrives,
        // which ends the wait, and polls that find no tone add nothing.
        List<Intent> located = new ArrayList<>();
        TestSupport.waitFor(() -> located.addAll(TestSupport.tones(TestSupport.runServices(), "PLAY_TAG_LOCATED")));
        // Only the first tone is used; -1 comes back if the intent has no proximity extra.
        return located.get(0).getDoubleExtra("proximity", -1);
    }
}
