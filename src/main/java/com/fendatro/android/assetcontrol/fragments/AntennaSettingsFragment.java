/*
 * Shows the reader's antenna settings (power level, tari, link profile and tag population), taken
 * from the shared static values in Application. It also decides, on back press, whether to send
 * them to the reader. onActivityCreated fills the views from those values. Nothing is stored when
 * an item is selected, because the selection callbacks are empty. onBackPressed uses
 * isSettingsChanged to choose between SettingsDetailActivity.sendAntennaConfigCommand and plain
 * navigation back through callBackPressed.
 */
package com.fendatro.android.assetcontrol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.activities.BaseReceiverActivity;
import com.fendatro.android.assetcontrol.activities.SettingsDetailActivity;
import com.fendatro.android.assetcontrol.core.Application;

import java.util.ArrayList;
import java.util.Map;

public class AntennaSettingsFragment extends BackPressedFragment implements AdapterView.OnItemSelectedListener {

    private EditText powerLevel, tari;
    private Spinner linkProfileSpinner, tagPopulationSpinner;
    /**
     * Backing list for the link profile spinner, filled from Application.LINKED_PROFILES. Its
     * entries are compared as text with the stored profile.
     */
    ArrayList<String> linkedProfiles = new ArrayList<String>();
    private ArrayAdapter<String> linkAdapter;
    private ArrayAdapter<CharSequence> tagPopulationAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_antenna_settings, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppCompatActivity currentActivity = ((AppCompatActivity) getActivity());
        ActionBar actionBar = currentActivity.getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(R.string.title_antenna_settings);

        // These views are looked up through the activity's findViewById, not the fragment's own
        // view, so the layout must already be attached when onActivityCreated runs.
        powerLevel = currentActivity.findViewById(R.id.powerLevel);
        tari = currentActivity.findViewById(R.id.tari);
        linkProfileSpinner = currentActivity.findViewById(R.id.linkProfile);

        // When no profiles are known the spinner stays empty and its selected item is null, so
        // isSettingsChanged skips the power, tari and profile comparison.
        if (Application.LINKED_PROFILES != null)
            linkedProfiles.addAll(Application.LINKED_PROFILES);

        linkAdapter = new ArrayAdapter<String>(currentActivity, R.layout.spinner_small_font, linkedProfiles);
        linkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        linkProfileSpinner.setAdapter(linkAdapter);

        if (!Application.ANTENNA_POWER_LEVEL.isEmpty())
            powerLevel.setText(Application.ANTENNA_POWER_LEVEL);
        else
            powerLevel.setText("");

        if (!Application.TARI.isEmpty())
            tari.setText(Application.TARI);
        else
            tari.setText("");

        // The stored index is a key into LINKED_PROFILES_WITH_INDEX, and the profile text found
        // there is located in the adapter to select its row. An index of -1 means no stored
        // profile, so the spinner keeps its default row.
        if (Application.ANTENNA_LINK_PROFILE_INDEX != -1 && !Application.LINKED_PROFILES_WITH_INDEX.isEmpty()) {
            linkProfileSpinner.setSelection(linkAdapter.getPosition(Application.LINKED_PROFILES_WITH_INDEX.get(Application.ANTENNA_LINK_PROFILE_INDEX)));
        }

        // Each reader model gets its own list of allowed tag population values. RFD40, MC3300XR,
        // RFD2000 and MC333R share one list.
        switch (Application.DEVICE_HANDLER.getModel()) {
            case RFD8500:
                tagPopulationAdapter = ArrayAdapter.createFromResource(currentActivity, R.array.tag_population_array_rfd8500, R.layout.custom_spinner_layout);
                break;
            case ALRH450:
                tagPopulationAdapter = ArrayAdapter.createFromResource(currentActivity, R.array.tag_population_array_alrh450, R.layout.custom_spinner_layout);
                break;
            case TC20:
                tagPopulationAdapter = ArrayAdapter.createFromResource(currentActivity, R.array.tag_population_array_tc20, R.layout.custom_spinner_layout);
                break;
            case RFD40:
            case MC3300XR:
            case RFD2000:
            case MC333R:
                tagPopulationAdapter = ArrayAdapter.createFromResource(currentActivity, R.array.tag_population_array_rfd2000, R.layout.custom_spinner_layout);
                break;
        }

        tagPopulationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tagPopulationSpinner = currentActivity.findViewById(R.id.tagPopulation);
        tagPopulationSpinner.setAdapter(tagPopulationAdapter);

        // The stored number is turned into text to find its row, so a population of 100 selects
        // the entry "100". The entries must be plain integers, because isSettingsChanged parses
        // the selection back with Integer.parseInt.
        tagPopulationSpinner.setSelection(tagPopulationAdapter.getPosition("" + Application.TAG_POPULATION));
        tagPopulationSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onBackPressed() {
        // isSettingsChanged runs first and may itself post the empty-field failure notice. When it
        // reports a change, the activity sends the new configuration instead of going back.
        if (isSettingsChanged() && tagPopulationSpinner.getSelectedItem() != null) {
            SettingsDetailActivity activity = (SettingsDetailActivity) getActivity();
            activity.sendAntennaConfigCommand();
        } else {
            ((SettingsDetailActivity) getActivity()).callBackPressed();
        }
    }

    /**
     * Power and tari are compared only when both stored values are non-empty. They are compared
     * case-insensitively as text, so "30" against "30.0" counts as a change. Along with them the
     * link profile is compared with the one the reader reported, if it reported one.
     */
    private boolean isSettingsChanged() {

        boolean changed = false;

        // The edit comparison runs only when both stored values exist. A link profile difference
        // counts only when the stored index is not -1.
        if (!Application.ANTENNA_POWER_LEVEL.isEmpty() && !Application.TARI.isEmpty()) {
            if (powerLevel != null && !powerLevel.getText().toString().isEmpty() && tari != null && !tari.getText().toString().isEmpty()) {
                if (linkProfileSpinner.getSelectedItem() != null)
                    changed = !powerLevel.getText().toString().equalsIgnoreCase(Application.ANTENNA_POWER_LEVEL) ||
                            !tari.getText().toString().equalsIgnoreCase(Application.TARI) ||
                            (Application.ANTENNA_LINK_PROFILE_INDEX != -1 && !linkProfileSpinner.getSelectedItem()
                                    .equals(Application.LINKED_PROFILES_WITH_INDEX.get(Application.ANTENNA_LINK_PROFILE_INDEX)));
            } else {
                ((BaseReceiverActivity) getActivity()).sendNotification("com.rfidreader.status.received", getString(R.string.status_failure_message) + "\n" +
                        getString(R.string.error_empty_fields_antenna_config));
                changed = false;
            }
        }
        // This check runs apart from the branches above, so a different tag population makes the
        // result true even after the empty-field notice. For example, stored 100 with "200"
        // selected gives true.
        if (Application.TAG_POPULATION != Integer.parseInt(tagPopulationSpinner.getSelectedItem().toString()))
            changed = true;

        return changed;
    }

    /**
     * Walks the entries in the map's iteration order and returns the first key whose value equals
     * the given one, or null when none matches.
     */
    public static Object getKeyFromValue(Map map, Object value) {
        for (Object key : map.keySet()) {
            if (map.get(key).equals(value)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Left empty because the selection is read only when back is pressed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
