package com.fendatro.android.assetcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.fendatro.android.assetcontrol.activities.AssetConsultActivity;
import com.fendatro.android.assetcontrol.activities.AssetDetailActivity;
import com.fendatro.android.assetcontrol.adapters.AssetConsultTabAdapter;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.listitems.AssetItem;
import com.fendatro.android.assetcontrol.services.RfidService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.BackendStub;

/** Consult (J23, J24) and the locate dialog (J25) with the emulator reader and the backend's data. */
@RunWith(RobolectricTestRunner.class)
public class AssetConsultTest {

    private BackendStub backend;

    @Before
    public void logInWithTheReader() throws Exception {
        Application.IS_RFID_STARTED = false;
        backend = BackendSupport.logInAndDownload();
        TestSupport.connectEmulatorReader();
    }

    @After
    public void stop() {
        TestSupport.stopReader();
        backend.stop();
    }

    @Test
    public void theAssetsReadInFrontOfTheReaderAreListedAndOpenTheirDetail() {
        AssetConsultActivity activity = Robolectric.buildActivity(AssetConsultActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.asset_consult_list_rfid);
        View start = activity.findViewById(R.id.asset_consult_rfid_button);

        start.performClick();
        List<String> tones = runServices();
        assertTrue(Application.IS_RFID_STARTED);
        TestSupport.sendToReader("[R:303400000000000000000001;S:-40]");
        BackendSupport.waitFor(() -> runServices().contains("PLAY_TAG_FOUND"));
        TestSupport.sendToReader("[R:303499999999999999999999;S:-40][R:303400000000000000000005;S:-40]");
        BackendSupport.waitFor(() -> runServices().contains("PLAY_TAG_FOUND"));
        start.performClick();
        runServices();

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Sábana 90 cm", ((AssetItem) list.getAdapter().getItem(0)).getDescription());
        assertEquals("Ordenador portátil", ((AssetItem) list.getAdapter().getItem(1)).getDescription());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssetDetailActivity.class.getName(), detail.getComponent().getClassName());
        AssetDetailActivity detailActivity = Robolectric.buildActivity(AssetDetailActivity.class, detail).setup().get();
        String shown = TestSupport.screenText(detailActivity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("IT-0001") && shown.contains("SN-51234"));
    }

    @Test
    public void aScannedBarcodeShowsItsAssetWithTheMetasOrTheNotFoundMessage() {
        AssetConsultActivity activity = Robolectric.buildActivity(AssetConsultActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(AssetConsultActivity.SEARCH_BARCODE).select();
        ViewPager pager = activity.findViewById(R.id.asset_consult_pager);
        View page = ((AssetConsultTabAdapter) pager.getAdapter()).getItem(AssetConsultActivity.SEARCH_BARCODE).getView();
        View detail = page.findViewById(R.id.fragment_asset_detail);
        assertEquals(View.GONE, detail.getVisibility());

        TestSupport.sendToReader("[B:8412345000051]");
        TestSupport.waitFor(() -> detail.getVisibility() == View.VISIBLE);
        String shown = TestSupport.screenText(page);
        assertTrue(shown, shown.contains("Ordenador portátil") && shown.contains("NumeroSerie:") && shown.contains("SN-51234"));

        // The next asset shows its own fields only: no metas, no second tag of the one before.
        TestSupport.sendToReader("[B:00000000000000000001]");
        TestSupport.waitFor(() -> TestSupport.screenText(page).contains("Sábana 90 cm"));
        shown = TestSupport.screenText(page);
        assertFalse(shown, shown.contains("SN-51234") || shown.contains("8412345000051"));
        TestSupport.sendToReader("[B:8412345000051]");
        TestSupport.waitFor(() -> TestSupport.screenText(page).contains("Ordenador portátil"));
        shown = TestSupport.screenText(page);
        assertTrue(shown, shown.contains("8412345000051") && shown.indexOf("SN-51234") == shown.lastIndexOf("SN-51234"));

        TestSupport.sendToReader("[B:8400000000000]");
        TestSupport.waitFor(() -> detail.getVisibility() == View.GONE);
        assertEquals("No se encontró ningún activo con el código 8400000000000",
                ((TextView) page.findViewById(R.id.asset_consult_barcode_trigger_info)).getText().toString());
    }

    /**
     * Runs the reader service's start and stop requests as Android would, and returns the
     * sound requests (action names) that were made since the last call.
     */
    private static List<String> runServices() {
        List<String> sounds = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(RfidService.class.getName())) {
                Robolectric.buildIntentService(RfidService.class, intent).create().handleIntent().destroy();
            } else {
                sounds.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }
        return sounds;
    }
}
