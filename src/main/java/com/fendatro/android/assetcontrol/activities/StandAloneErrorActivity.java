/*
 * Lists the import error summaries handed over in the launching intent under the "summaries" key.
 * The adapter is attached only when the intent carries extras, so without extras the list stays
 * empty.
 */
package com.fendatro.android.assetcontrol.activities;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.adapters.StandAloneErrorAdapter;
import com.fendatro.android.assetcontrol.listitems.StandAloneError;

import java.util.List;

public class StandAloneErrorActivity extends AppCompatActivity {

    private StandAloneErrorAdapter standAloneErrorAdapter;
    private ListView standAloneSummaryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stand_alone_error);

        standAloneSummaryList = findViewById(R.id.standalone_error_summary);
        standAloneErrorAdapter = new StandAloneErrorAdapter();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // This unchecked cast needs the sender to have stored a serializable List of Summary
            // under this key, as StandAloneImportActivity does.
            List<StandAloneError.Summary> summaries = (List<StandAloneError.Summary>) bundle.getSerializable("summaries");
            standAloneSummaryList.setAdapter(standAloneErrorAdapter);
            standAloneErrorAdapter.setList(summaries);
        }
    }
}
