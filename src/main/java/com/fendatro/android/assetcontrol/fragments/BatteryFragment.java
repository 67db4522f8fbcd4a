/*
 * Battery status page. On creation it asks the device handler for a fresh reading and, one second
 * later, renders the level, charging state and cause cached in Application. onBatteryStatus, which
 * is also the BatteryStatusListener callback, maps those values onto the image level, the
 * percentage text and a colored status message. deviceDisconnected resets the page to an empty
 * grey state, and onDetach cancels the pending delayed render.
 */
package com.fendatro.android.assetcontrol.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.interfaces.BatteryStatusListener;

import java.util.Timer;

public class BatteryFragment extends Fragment implements BatteryStatusListener {

	private ImageView batteryLevelImage;
	private TextView batteryLevel;
	private TextView batteryStatusText;
	private Timer timer;
	/**
	 * Kept as a field so the single delayed render can be cancelled in onDetach.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_battery, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppCompatActivity activity = ((AppCompatActivity) getActivity());
		ActionBar supportActionBar = activity.getSupportActionBar();
		if (supportActionBar != null)
			supportActionBar.setTitle(getString(R.string.title_battery));

		// Views are looked up in the activity's hierarchy, not through the view returned by
		// onCreateView.
		batteryLevel = activity.findViewById(R.id.batteryLevelText);
		batteryLevelImage = activity.findViewById(R.id.batteryLevelImage);
		batteryStatusText = activity.findViewById(R.id.batteryStatusText);

		// Requests a fresh reading, then one second later shows the values cached in Application,
		// unless the page is left before then. The Handler posts to the thread that built the
		// page.
		Application.DEVICE_HANDLER.updateBattery();
		handler.postDelayed(() -> onBatteryStatus(Application.BATTERY_LEVEL, Application.BATTERY_CHARGING, Application.BATTERY_CAUSE), 1000);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// A page left within the second shows nothing more.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBatteryStatus(int level, boolean charging, String cause) {
		// Switching to the UI thread lets the listener be called from any thread.
		getActivity().runOnUiThread(() -> {
			// The image level counts tens of percent: 47 gives level 4 and "47%", while 100 or
			// more is clamped to level 10 and "100%".
			if (level >= 100) {
				batteryLevelImage.setImageLevel(10);
				batteryLevel.setText("100%");
			} else {
				batteryLevelImage.setImageLevel(level / 10);
				batteryLevel.setText(level + "%");
			}
			// Causes are compared case-insensitively, with critical checked before low. A null or
			// other cause falls through to the charging state: charging at 100 shows full,
			// charging at 80 shows charging, and not charging shows discharging, all in green.
			if (cause != null && cause.equalsIgnoreCase("Battery level critical")) {
				batteryStatusText.setText(getString(R.string.battery_critical_message));
				batteryStatusText.setTextAppearance(getActivity(), R.style.style_red_font);
			} else if (cause != null && cause.equalsIgnoreCase("Battery level low")) {
				batteryStatusText.setText(getString(R.string.battery_low_message));
				batteryStatusText.setTextAppearance(getActivity(), R.style.style_red_font);
			} else {
				if (charging) {
					if (level >= 100) {
						batteryStatusText.setText(R.string.battery_full_message);
					} else {
						batteryStatusText.setText(R.string.battery_charging_message);
					}
				} else {
					batteryStatusText.setText(R.string.battery_discharging_message);
				}
				batteryStatusText.setTextAppearance(getActivity(), R.style.style_green_font);
			}
			// Shown again after deviceDisconnected made it invisible.
			batteryLevel.setVisibility(View.VISIBLE);
		});
	}

	/**
	 * Unlike onBatteryStatus, this does not switch threads, so it must be called on the UI thread.
	 */
	public void deviceDisconnected() {
		batteryLevelImage.setImageLevel(0);
		batteryLevel.setText("0%");
		batteryLevel.setVisibility(View.INVISIBLE);
		batteryStatusText.setTextAppearance(getActivity(), R.style.style_grey_font);
		batteryStatusText.setText(R.string.battery_no_active_connection_message);
	}
}
