/*
 * Robolectric tests of the sent and received statistics screens against a BackendStub that
 * BackendSupport starts after logging in and downloading the main data. Each test builds a screen
 * and waits for its first query, for the date it starts with, to come back empty. It then picks a
 * date through the date picker dialog and checks the totals, the list rows and the list's height.
 * A third test stops the stub before the screen opens and checks how the failed request is
 * reported. The stub is kept in a field so that @After stops it even when an assertion fails.
 */
package com.fendatro.android.assetcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendatro.android.assetcontrol.activities.StatisticsReceivedActivity;
import com.fendatro.android.assetcontrol.activities.StatisticsSentActivity;
import com.fendatro.android.assetcontrol.listitems.StatisticsItem;
import com.fendatro.android.assetcontrol.managers.DownloadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.BackendStub;

/** Statistics of the shipments sent from and received at a location on a date (J34). */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Set by each test; stays null if a test fails before a stub is started.
     */
    private BackendStub backend;

    @After
    public void stopBackend() {
        // Skipped when no stub was started, so the teardown cannot throw on null.
        if (backend != null)
            backend.stop();
    }

    @Test
    public void sentStatisticsOfTheDatePickedGroupByCategory() throws Exception {
        backend = BackendSupport.logInAndDownload();
        StatisticsSentActivity activity = Robolectric.setupActivity(StatisticsSentActivity.class);
        TextView date = activity.findViewById(R.id.date_edit_text);
        View notFound = activity.findViewById(R.id.not_found_result_textview);
        ListView list = activity.findViewById(R.id.statistics_list);

        // The first query, for the screen's starting date, finds nothing, which shows the
        // not-found text.
        TestSupport.waitFor(() -> notFound.getVisibility() == View.VISIBLE);
        // The location selected by default after the download.
        assertEquals("Hospital Norte", ((Spinner) activity.findViewById(R.id.location_level_two_spinner)).getSelectedItem().toString());

        // Month 2 is March because DatePicker months are zero-based, hence "5/3/2024" written as
        // day/month/year.
        pickDate(activity, 2024, 2, 5);
        assertEquals("5/3/2024", date.getText().toString());

        // The query for the picked date returns asynchronously, and the list only becomes visible
        // once rows arrive.
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, notFound.getVisibility());
        // Three items were sent that day, with "Pijamas" as the first category and two sent in the
        // second row.
        assertEquals("3", TestSupport.text(activity, R.id.sent_total_textview));
        assertEquals("Pijamas", ((StatisticsItem) list.getAdapter().getItem(0)).getCategoryDescription());
        assertEquals(2, ((StatisticsItem) list.getAdapter().getItem(1)).getTotalSent());
        // The list sits inside a scroll view, so its height must cover the sum of every row's
        // height or rows would be cut off.
        assertTrue(list.getLayoutParams().height >= rowsHeight(list));
    }

    @Test
    public void receivedStatisticsCompareWhatWasSentWithWhatArrived() throws Exception {
        backend = BackendSupport.logInAndDownload();
        StatisticsReceivedActivity activity = Robolectric.setupActivity(StatisticsReceivedActivity.class);
        ListView list = activity.findViewById(R.id.statistics_list);
        TextView received = activity.findViewById(R.id.received_total_textview);
        TestSupport.waitFor(() -> activity.findViewById(R.id.not_found_result_textview).getVisibility() == View.VISIBLE);

        // Hospital Norte still waits for the laundry's shipment of that day: nothing arrived.
        pickDate(activity, 2024, 2, 5);
        // For the same date as the sent screen, this location received nothing out of two items
        // sent.
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("2", TestSupport.text(activity, R.id.sent_total_textview));
        assertEquals("0", received.getText().toString());
        // The row view is built straight from the adapter, so its text and colour come from the
        // adapter's getView.
        TextView difference = list.getAdapter().getView(0, null, list).findViewById(R.id.quantity_diff_textview);
        assertEquals("-1", difference.getText().toString());
        // A negative difference is shown in red.
        assertEquals(activity.getColor(R.color.red), difference.getCurrentTextColor());
        assertTrue(list.getLayoutParams().height >= rowsHeight(list));

        ((Spinner) activity.findViewById(R.id.location_level_two_spinner)).setSelection(1);
        // Choosing the second location triggers a new query, and this waits until its received
        // total shows 2.
        TestSupport.waitFor(() -> "2".equals(received.getText().toString()));
    }

    @Test
    public void aFailedStatisticsRequestShowsTheSyncErrorAndMarksTheSync() throws Exception {
        backend = BackendSupport.logInAndDownload();
        // With the stub stopped, the statistics request started as the screen opens has to fail.
        backend.stop();
        StatisticsSentActivity activity = Robolectric.setupActivity(StatisticsSentActivity.class);

        TestSupport.waitFor(() -> activity.getString(R.string.sync_error).equals(TestSupport.snackbarText(activity)));
        // Besides the snackbar, the failure is recorded as the main sync error in
        // DownloadManager's status.
        assertEquals(DownloadManager.SYNC_STATUS_MAIN_ERROR, new DownloadManager(activity).getSyncStatus());
    }

    /** The height of all the list's rows: the list inside the scroll view is made that tall to show each. */
    private static int rowsHeight(ListView list) {
        // Sums the natural heights of the rows that the adapter builds.
        int height = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // measure(0, 0) passes UNSPECIFIED specs of size 0, so each row reports the height its
            // own content needs.
            row.measure(0, 0);
            height += row.getMeasuredHeight();
        }
        return height;
    }

    /** Opens the date picker from the date field and accepts the date (month zero-based). */
    private static void pickDate(Activity activity, int year, int month, int day) {
        activity.findViewById(R.id.date_edit_text).performClick();
        // Idling lets the click's handler show the picker dialog before it is fetched.
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // Clicking the positive button, rather than only updating the date, is what fires the
        // screen's date listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the listener's effects run, such as filling the date field and starting a query.
        ShadowLooper.idleMainLooper();
    }
}
