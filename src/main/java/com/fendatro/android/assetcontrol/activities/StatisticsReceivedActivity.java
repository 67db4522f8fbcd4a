/*
 * Shows, for one chosen location and day, the per-row sent and received statistics fetched through
 * DownloadManager, with the sum of each column above the list. onCreate fills the date field with
 * today's date. It fills the location spinner with level-1 locations from StatisticsManager,
 * leaving out the laundry, and sets up a two-entry sort spinner. Each input change (location pick,
 * sort pick, date pick, search button) and one call at start invoke getStatistics with the
 * selected Location's id and the date text, but only when a location is selected. getStatistics
 * also passes the sort held in orderBySelected and, on success, renders the rows on the UI thread,
 * sizing the ListView so the outer ScrollView scrolls the whole page.
 */
package com.fendatro.android.assetcontrol.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.adapters.StatisticsReceivedAdapter;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.fragments.DatePickerFragment;
import com.fendatro.android.assetcontrol.listitems.StatisticsItem;
import com.fendatro.android.assetcontrol.managers.DownloadManager;
import com.fendatro.android.assetcontrol.managers.StatisticsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatisticsReceivedActivity extends AppCompatActivity {


    // Location Laundry, excluded from the location spinner
    private static final int LOCATION_LAUNDRY_ID = 1;
    // All Location Level 1
    private static final int LOCATION_LEVEL_1 = 1;
    /** Filters **/
    private static final int FILTER_CATEGORY = 0;
    /**
     * Sort keys match positions in the sort spinner: index 0 is "PRENDAS" (FILTER_CATEGORY) and
     * index 1 is "DIFF" (FILTER_DIFF), because the selection listener stores the raw position.
     */
    private static final int FILTER_DIFF = 1;

    private DownloadManager downloadManager;
    private StatisticsManager statisticsManager;

    private EditText dateEditText;
    private Button searchButton;
    private TextView sentTotalTextView;
    private TextView receivedTotalTextView;
    private TextView notFoundTextView;

    private ListView statisticListView;
    /**
     * Replaced by a new adapter on each non-empty result; the empty one set in onCreate only gives
     * the list an adapter before the first download returns.
     */
    private StatisticsReceivedAdapter statisticsReceivedAdapter;
    private ScrollView scrollView;

    private Spinner locationLevelTwoSpinner;
    private Spinner orderBySpinner;
    /**
     * Position of the sort spinner, 0 or 1; getStatistics reads it when a request starts, so a
     * changed sort applies to the next download.
     */
    private int orderBySelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_statistics_received);
        this.setTitle("ESTAD. DE RECEPCIONES");

        this.downloadManager = new DownloadManager(this);
        this.statisticsManager = new StatisticsManager(this);

        this.dateEditText = findViewById(R.id.date_edit_text);
        this.searchButton = findViewById(R.id.search_button);
        this.statisticListView = findViewById(R.id.statistics_list);
        this.scrollView = findViewById(R.id.statistics_scrollview);

        this.sentTotalTextView = findViewById(R.id.sent_total_textview);
        this.receivedTotalTextView = findViewById(R.id.received_total_textview);
        this.notFoundTextView = findViewById(R.id.not_found_result_textview);

        this.statisticsReceivedAdapter = new StatisticsReceivedAdapter(new ArrayList<>());
        this.statisticListView.setAdapter(this.statisticsReceivedAdapter);

        // Today date
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so month index 2 becomes 3; the text is day/month/year
        // without zero padding, the same shape the date picker writes, and this string is sent
        // unchanged to the download.
        int month = calendar.get(Calendar.MONTH) +1;
        String currentDateText = calendar.get(Calendar.DAY_OF_MONTH) + "/" + month + "/" + year;
        this.dateEditText.setText(currentDateText);
        // Tapping the field opens a date picker rather than relying on typing; a picked date
        // starts a new download.
        this.dateEditText.setOnClickListener(v -> showDatePickerDialog(dateEditText));

        this.locationLevelTwoSpinner = findViewById(R.id.location_level_two_spinner);
        this.orderBySpinner = findViewById(R.id.orderby_spinner);

        // Order by Category by default
        this.orderBySelected = FILTER_CATEGORY;
        // The order of this array must match FILTER_CATEGORY and FILTER_DIFF, since the listener
        // stores the position, not the label.
        String[] arrayOrderby = new String[]{"PRENDAS", "DIFF"};
        ArrayAdapter<String> adapterOrderBy = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrayOrderby);
        adapterOrderBy.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.orderBySpinner.setAdapter(adapterOrderBy);

        // All Locations Level 1 except Laundry
        List<Location> locationList = new ArrayList<>();
        // Keeps every level-1 location whose id is not LOCATION_LAUNDRY_ID, in the order
        // findByLevel returns them; the first kept one becomes the spinner's initial selection.
        for (Location location : this.statisticsManager.findByLevel(LOCATION_LEVEL_1)) {
            if (location.getId() != LOCATION_LAUNDRY_ID) {
                locationList.add(location);
            }
        }

        // Set Location spinner adapter
        this.setLocationSpinnerAdapter(this.locationLevelTwoSpinner, locationList);

        this.locationLevelTwoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Points to an Empty Selection
                if (StatisticsReceivedActivity.this.locationLevelTwoSpinner.getSelectedItem() == null) {
                    return;
                }

                // The cast holds because the spinner's adapter contains only Location objects.
                long locationId = ((Location) StatisticsReceivedActivity.this.locationLevelTwoSpinner.getSelectedItem()).getId();
                String date = StatisticsReceivedActivity.this.dateEditText.getText().toString();
                StatisticsReceivedActivity.this.getStatistics(locationId, date);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Requests statistics for the initially selected location right away; with an empty
        // location list nothing is selected and no request is made.
        if (this.locationLevelTwoSpinner.getSelectedItem() != null) {
            String date = this.dateEditText.getText().toString();
            this.getStatistics(((Location) this.locationLevelTwoSpinner.getSelectedItem()).getId(), date);
        }

        this.searchButton.setOnClickListener(view -> {
            if (StatisticsReceivedActivity.this.locationLevelTwoSpinner.getSelectedItem() != null) {
                String date = StatisticsReceivedActivity.this.dateEditText.getText().toString();
                StatisticsReceivedActivity.this.getStatistics(((Location) StatisticsReceivedActivity.this.locationLevelTwoSpinner.getSelectedItem()).getId(), date);
            }
        });

        this.orderBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The index is stored before the null check so the sort choice is kept even when
                // no location is selected yet.
                StatisticsReceivedActivity.this.orderBySelected = i;
                // Points to an Empty Selection
                if (StatisticsReceivedActivity.this.locationLevelTwoSpinner.getSelectedItem() == null) {
                    return;
                }
                long locationId = ((Location) StatisticsReceivedActivity.this.locationLevelTwoSpinner.getSelectedItem()).getId();
                StatisticsReceivedActivity.this.getStatistics(locationId, StatisticsReceivedActivity.this.dateEditText.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

     }

    /**
     * Sets the list height from its rows so the whole list is laid out inside the outer
     * ScrollView. Each row adds its measured height plus 20. For example, two rows measured at
     * 100 with a divider of 2 give (100 + 20) * 2 + 2 * 1 = 242.
     */
    private void changeStatisticsListViewHeight(Adapter adapter, ListView listView) {

        if (adapter == null)
            return;

        int totalHeight = 0;
        // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height; every
        // row is inflated fresh because convertView is null.
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight() + 20;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Only called with at least one row, so the divider count getCount() - 1 is never
        // negative.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    private void getStatistics(long locationId, String date) {
        this.downloadManager.downloadStatisticsReceived(new DownloadManager.OnSyncStatisticsListener() {
            @Override
            public void onSyncOk(List<StatisticsItem> statisticsItems) {
                // display the items on the main thread
                StatisticsReceivedActivity.this.runOnUiThread(() -> {
                    // A null or empty result shows the not-found text, hides the list and resets
                    // both totals to "0", so no figures from an earlier search remain.
                    if (statisticsItems == null || statisticsItems.size() == 0) {
                        StatisticsReceivedActivity.this.notFoundTextView.setVisibility(View.VISIBLE);
                        StatisticsReceivedActivity.this.statisticListView.setVisibility(View.GONE);

                        StatisticsReceivedActivity.this.sentTotalTextView.setText("0");
                        StatisticsReceivedActivity.this.receivedTotalTextView.setText("0");

                    } else {
                        StatisticsReceivedActivity.this.notFoundTextView.setVisibility(View.GONE);
                        StatisticsReceivedActivity.this.statisticListView.setVisibility(View.VISIBLE);

                        // Set Section Totals
                        int totalSent = 0;
                        // Totals are plain int sums over all rows; rows sent 3 and 5 and received
                        // 2 and 5 show 8 and 7.
                        for (StatisticsItem item : statisticsItems) {
                            totalSent += item.getTotalSent();
                        }
                        StatisticsReceivedActivity.this.sentTotalTextView.setText(String.valueOf(totalSent));

                        int totalReceived = 0;
                        for (StatisticsItem item : statisticsItems) {
                            totalReceived += item.getTotalReceived();
                        }
                        StatisticsReceivedActivity.this.receivedTotalTextView.setText(String.valueOf(totalReceived));

                        // Initiate our list adapter
                        StatisticsReceivedActivity.this.statisticsReceivedAdapter = new StatisticsReceivedAdapter(statisticsItems);
                        // Each result gets its own adapter, stored in the field, so the list shows
                        // only this search's rows.
                        StatisticsReceivedActivity.this.statisticListView.setAdapter(StatisticsReceivedActivity.this.statisticsReceivedAdapter);
                        // Must run after setAdapter, since the height is measured from the new
                        // adapter's rows.
                        StatisticsReceivedActivity.this.changeStatisticsListViewHeight(StatisticsReceivedActivity.this.statisticsReceivedAdapter, StatisticsReceivedActivity.this.statisticListView);
                        // post delays the scroll until after the layout pass requested by the
                        // height change, returning the page to its top.
                        StatisticsReceivedActivity.this.scrollView.post(() -> StatisticsReceivedActivity.this.scrollView.scrollTo(0, 0));
                    }
                });

            }

            @Override
            public void onSyncError(String error) {
                // Only the message is shown, in a Snackbar on main_layout; the list and totals
                // keep what the previous search displayed.
                Snackbar.make(StatisticsReceivedActivity.this.findViewById(R.id.main_layout), error, Snackbar.LENGTH_LONG).show();
            }
        }, locationId, this.orderBySelected == FILTER_DIFF ? 1 : 0, date);
    }

    private void setLocationSpinnerAdapter(Spinner spinner, List<Location> locationList) {
        // ArrayAdapter shows each Location through its toString().
        ArrayAdapter<Location> adapterLocation = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, locationList);
        spinner.setAdapter(adapterLocation);
    }

    private void showDatePickerDialog(EditText view) {
        DatePickerFragment.newInstance((datePicker, year, month, day) -> {
            // The picker's month is zero-based like Calendar's, so month 0 is written as 1; the
            // same new text fills the field and is used for the request.
            String date = day + "/" + (month + 1) + "/" + year;
            view.setText(date);
            // Points to an Empty Selection
            if (StatisticsReceivedActivity.this.locationLevelTwoSpinner.getSelectedItem() == null) {
                return;
            }
            StatisticsReceivedActivity.this.getStatistics(((Location) StatisticsReceivedActivity.this.locationLevelTwoSpinner.getSelectedItem()).getId(), date);
        }).show(this.getSupportFragmentManager(), "datePicker");
    }

}
