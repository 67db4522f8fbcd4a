package com.fendatro.android.assetcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.assetcontrol.activities.AssetDetailActivity;
import com.fendatro.android.assetcontrol.activities.LocateActivity;
import com.fendatro.android.assetcontrol.activities.LocateDetailActivity;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.listitems.LocateDetailItem;
import com.fendatro.android.assetcontrol.adapters.LocateDetailAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.BackendStub;

/** Sweeping for a category's assets (J26) and enrolling labels (J27) with the emulator reader and the backend's data. */
@RunWith(RobolectricTestRunner.class)
public class LocateEnrollTest {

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
    public void theCategorysAssetsFoundAreListedByProximity() {
        LocateActivity activity = Robolectric.buildActivity(LocateActivity.class).setup().get();
        AssetConsultTest.select(activity.findViewById(R.id.category_level_one_spinner), "Textil");
        ShadowLooper.idleMainLooper();
        AssetConsultTest.select(activity.findViewById(R.id.category_level_two_spinner), "Sábanas");
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.next_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(11L, next.getLongExtra("selectedCategoryId", 0));

        LocateDetailActivity sweep = Robolectric.buildActivity(LocateDetailActivity.class, next).setup().get();
        RecyclerView list = sweep.findViewById(R.id.locate_detail_list);
        sweep.findViewById(R.id.locate_rfid_button).performClick();
        AssetConsultTest.runServices();
        assertTrue(Application.IS_RFID_STARTED);
        // Sheets 1 and 2 are in category 11; the pyjama (3) and an unknown tag are not.
        TestSupport.sendToReader("[R:303400000000000000000001;S:-50][R:303400000000000000000003;S:-20]"
                + "[R:303499999999999999999999;S:-20][R:303400000000000000000002;S:-30]");
        BackendSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        LocateDetailAdapter adapter = (LocateDetailAdapter) list.getAdapter();
        assertEquals("00000000000000000002", ((LocateDetailItem) adapter.getItem(0)).getShortEpc());
        assertEquals("00000000000000000001", ((LocateDetailItem) adapter.getItem(1)).getShortEpc());

        // The first sheet comes nearer: it moves up.
        TestSupport.sendToReader("[R:303400000000000000000001;S:-20]");
        BackendSupport.waitFor(() -> ((LocateDetailItem) adapter.getItem(0)).getShortEpc().equals("00000000000000000001"));

        BackendSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.detail_imageview).performClick();
        Intent detail = shadowOf(sweep).getNextStartedActivity();
        assertEquals(AssetDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1L, detail.getLongExtra("id", 0));
    }
}
