/*
 * Lists the assets that match the filter passed in Intent extras, and opens EnrollActivity with
 * the id of the row the user taps. initializeFilter copies the extras into fields during onCreate.
 * Each onResume then runs GetAssetConsultSearchAsyncTask, which queries AssetManager off the UI
 * thread and shows either the no-result message or the list. On the first completed search, a
 * single result jumps straight to EnrollActivity and closes this screen.
 */
package com.fendatro.android.assetcontrol.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.adapters.EnrollSelectionAdapter;
import com.fendatro.android.assetcontrol.helpers.DialogsHelper;
import com.fendatro.android.assetcontrol.listitems.AssetItem;
import com.fendatro.android.assetcontrol.managers.AssetManager;

import java.util.ArrayList;

public class EnrollSelectionActivity extends AppCompatActivity {
    private EnrollSelectionAdapter adapter;
    private ListView assetListView;
    private TextView searchResultTextView;
    private AssetManager assetManager;
    private String code, description;
    private long idAssetType, idCategory, idAssetState, idLocation, idResponsible;
    private ProgressDialog progressDialog;
    private ArrayList<AssetItem> list;
    /**
     * Cleared after the first search finishes. When the user returns from EnrollActivity and
     * onResume searches again, a single result then stays listed instead of redirecting again.
     */
    private boolean isFirstSearch = true;

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate, so the filter fields and progressDialog are set before the
        // task runs. The query repeats every time the screen returns to the foreground.
        new GetAssetConsultSearchAsyncTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_selection);
        adapter = new EnrollSelectionAdapter();
        assetManager = new AssetManager(this);
        searchResultTextView = findViewById(R.id.enroll_result_message);
        assetListView = findViewById(R.id.enroll_list_rfid);
        // The id comes from EnrollSelectionAdapter's getItemId for the row and is sent as the
        // "assetId" extra.
        assetListView.setOnItemClickListener((parent, view, position, id) -> changeToEnrollActivity(id));
        initializeFilter();
        // The dialog is shown only here, but onPostExecute dismisses it after every search, so
        // later searches triggered by onResume run without a visible dialog.
        progressDialog = DialogsHelper.getPleaseWaitDialog(this);
        progressDialog.show();
        assetListView.setAdapter(adapter);
    }

    private void changeToEnrollActivity(long assetId) {
        Intent intent = new Intent(getApplicationContext(), EnrollActivity.class);
        intent.putExtra("assetId", assetId);
        startActivity(intent);
    }

    private void initializeFilter() {
        Intent intent = getIntent();
        this.code = intent.getStringExtra("code");
        this.description = intent.getStringExtra("description");
        this.idAssetType = intent.getLongExtra("idAssetType", 0);
        this.idCategory = intent.getLongExtra("idCategory", 0);
        this.idAssetState = intent.getLongExtra("idAssetState", 0);
        this.idLocation = intent.getLongExtra("idLocation", 0);
        // A missing long extra falls back to 0, the same value EnrollFilterActivity sends for
        // filters it does not use. A missing code or description becomes null.
        this.idResponsible = intent.getLongExtra("idResponsible", 0);
    }

    private void changeToEnrollActivityIfThereIsOnlyOneItemAndIsTheFirstTime() {
        // Called only after list was found non-empty. finish() removes this screen, so pressing
        // back from EnrollActivity returns to the filter form.
        if (list.size() == 1 && isFirstSearch) {
            changeToEnrollActivity(list.get(0).getAssetId());
            finish();
        }
    }

    private class GetAssetConsultSearchAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The list field is written here on the background thread and read in onPostExecute on
            // the UI thread.
            list = assetManager.consultEnrollByFilters(code, description, idAssetType, idCategory, idAssetState, idLocation, idResponsible);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();

            // A null or empty result shows the message and hides the list. The adapter is not
            // updated in that case, so it keeps any earlier rows while they are hidden.
            if (list == null || list.size() == 0) {
                searchResultTextView.setVisibility(View.VISIBLE);
                assetListView.setVisibility(View.GONE);
            } else {
                searchResultTextView.setVisibility(View.GONE);
                assetListView.setVisibility(View.VISIBLE);
                adapter.setList(list);
                changeToEnrollActivityIfThereIsOnlyOneItemAndIsTheFirstTime();
            }
            // Set to false whatever the outcome, so if the first search found nothing, a single
            // result found later will not redirect.
            isFirstSearch = false;
        }
    }
}
