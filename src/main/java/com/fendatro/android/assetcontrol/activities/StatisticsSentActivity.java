/*
 * Shows, for one chosen location and day, the per-row sent statistics fetched through
 * DownloadManager and their sum above the list. onCreate fills the date field with today's date
 * and the location spinner with level-1 locations from StatisticsManager, leaving out the laundry.
 * A location pick, a date pick, the search button and one call at start each invoke getStatistics
 * with the selected Location's id and the date text, but only when a location is selected. On
 * success getStatistics renders the rows on the UI thread and sizes the ListView to its full
 * content height so the outer ScrollView scrolls the whole page; on failure it shows a Snackbar.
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
import com.fendatro.android.assetcontrol.adapters.StatisticsSentAdapter;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.fragments.DatePickerFragment;
import com.fendatro.android.assetcontrol.listitems.StatisticsItem;
import com.fendatro.android.assetcontrol.managers.DownloadManager;
import com.fendatro.android.assetcontrol.managers.StatisticsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatisticsSentActivity  extends AppCompatActivity {

    // Location Laundry, excluded from the location spinner
    private static final int LOCATION_LAUNDRY_ID = 1;
    // All Location Level 1
    private static final int LOCATION_LEVEL_1 = 1;
    private DownloadManager downloadManager;
    private StatisticsManager statisticsManager;

    private EditText dateEditText;
    private Button searchButton;
    private TextView sentTotalTextView;
    private TextView notFoundTextView;

    private ListView statisticListView;
    /**
     * Replaced by a new adapter on each non-empty result; the empty one set in onCreate only gives
     * the list an adapter before the first download returns.
     */
    private StatisticsSentAdapter statisticsSentAdapter;
    private ScrollView scrollView;

    private Spinner locationLevelTwoSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_statistics_sent);
        this.setTitle("ESTAD. DE ENVIOS");

        this.downloadManager = new DownloadManager(this);
        this.statisticsManager = new StatisticsManager(this);

        this.dateEditText = findViewById(R.id.date_edit_text);
        this.searchButton = findViewById(R.id.search_button);
        this.statisticListView = findViewById(R.id.statistics_list);
        this.scrollView = findViewById(R.id.statistics_scrollview);

        this.sentTotalTextView = findViewById(R.id.sent_total_textview);
        this.notFoundTextView = findViewById(R.id.not_found_result_textview);

        this.statisticsSentAdapter = new StatisticsSentAdapter(new ArrayList<>());
        this.statisticListView.setAdapter(this.statisticsSentAdapter);

        // Today date
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so month index 2 becomes 3; the text is day/month/year
        // without zero padding, matching what the date picker writes, and it is sent unchanged to
        // the download.
        int month = calendar.get(Calendar.MONTH) +1;
        String currentDateText = calendar.get(Calendar.DAY_OF_MONTH) + "/" + month + "/" + year;
        this.dateEditText.setText(currentDateText);
        // Tapping the field opens a date picker; a picked date starts a new download.
        this.dateEditText.setOnClickListener(v -> showDatePickerDialog(dateEditText));

        this.locationLevelTwoSpinner = findViewById(R.id.location_level_two_spinner);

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
                if (StatisticsSentActivity.this.locationLevelTwoSpinner.getSelectedItem() == null) {
                    return;
                }

                // The cast holds because the spinner's adapter contains only Location objects.
                long locationId = ((Location) StatisticsSentActivity.this.locationLevelTwoSpinner.getSelectedItem()).getId();
                String date = StatisticsSentActivity.this.dateEditText.getText().toString();
                StatisticsSentActivity.this.getStatistics(locationId, date);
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
            if (StatisticsSentActivity.this.locationLevelTwoSpinner.getSelectedItem() != null) {
                String date = StatisticsSentActivity.this.dateEditText.getText().toString();
                StatisticsSentActivity.this.getStatistics(((Location) StatisticsSentActivity.this.locationLevelTwoSpinner.getSelectedItem()).getId(), date);
            }
        });

     }

    /**
     * Sets the list height from its rows so the whole list is laid out inside the outer
     * ScrollView. Each row adds its measured height plus 20. For example, three rows at 80
     * with a divider of 1 give (80 + 20) * 3 + 1 * 2 = 302.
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
        // Sends only the location id and the date text; this screen has no sort option.
        this.downloadManager.downloadStatisticsSent(new DownloadManager.OnSyncStatisticsListener() {
            @Override
            public void onSyncOk(List<StatisticsItem> statisticsItems) {
                // display the items on the main thread
                StatisticsSentActivity.this.runOnUiThread(() -> {
                    // A null or empty result shows the not-found text, hides the list and resets
                    // the total to "0", so no figure from an earlier search remains.
                    if (statisticsItems == null || statisticsItems.size() == 0) {
                        StatisticsSentActivity.this.notFoundTextView.setVisibility(View.VISIBLE);
                        StatisticsSentActivity.this.statisticListView.setVisibility(View.GONE);

                        StatisticsSentActivity.this.sentTotalTextView.setText("0");

                    } else {
                        StatisticsSentActivity.this.notFoundTextView.setVisibility(View.GONE);
                        StatisticsSentActivity.this.statisticListView.setVisibility(View.VISIBLE);

                        // Set Section Totals
                        int totalSent = 0;
                        // The total is a plain int sum over all rows; rows sent 3 and 5 show 8.
                        for (StatisticsItem item : statisticsItems) {
                            totalSent += item.getTotalSent();
                        }
                        StatisticsSentActivity.this.sentTotalTextView.setText(String.valueOf(totalSent));

                        // Initiate our list adapter
                        StatisticsSentActivity.this.statisticsSentAdapter = new StatisticsSentAdapter(statisticsItems);
                        // Each result gets its own adapter, stored in the field, so the list shows
                        // only this search's rows.
                        StatisticsSentActivity.this.statisticListView.setAdapter(StatisticsSentActivity.this.statisticsSentAdapter);
                        // Must run after setAdapter, since the height is measured from the new
                        // adapter's rows.
                        StatisticsSentActivity.this.changeStatisticsListViewHeight(StatisticsSentActivity.this.statisticsSentAdapter, StatisticsSentActivity.this.statisticListView);
                        // post delays the scroll until after the layout pass requested by the
                        // height change, returning the page to its top.
                        StatisticsSentActivity.this.scrollView.post(() -> StatisticsSentActivity.this.scrollView.scrollTo(0, 0));
                    }
                });

            }

            @Override
            public void onSyncError(String error) {
                // Only the message is shown, in a Snackbar on main_layout; the list and total keep
                // what the previous search displayed.
                Snackbar.make(StatisticsSentActivity.this.findViewById(R.id.main_layout), error, Snackbar.LENGTH_LONG).show();
            }
        }, locationId, date);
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
            if (StatisticsSentActivity.this.locationLevelTwoSpinner.getSelectedItem() == null) {
                return;
            }
            StatisticsSentActivity.this.getStatistics(((Location) StatisticsSentActivity.this.locationLevelTwoSpinner.getSelectedItem()).getId(), date);
        }).show(this.getSupportFragmentManager(), "datePicker");
    }

}
