/*
 * Hosts the app's settings pages as fragments in one container and relays reader events and
 * configuration commands between those pages and the shared device handler. The intent's item id,
 * or a clicked button's view id, picks the page that setFragment swaps in under a single tag.
 * Every event callback looks that tag up and forwards only when the current page is of a matching
 * type. Settings pages call the send methods, which read their inputs from the page's views, build
 * a Configuration, hand it to DEVICE_HANDLER, start a timeout on a progress dialog and leave the
 * page. The clear-all-data item instead asks twice before wiping the app's data.
 */
package com.fendatro.android.assetcontrol.activities;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.devices.Configuration;
import com.fendatro.android.assetcontrol.devices.ConnectableDevice;
import com.fendatro.android.assetcontrol.dialogs.CustomProgressDialog;
import com.fendatro.android.assetcontrol.dialogs.PasswordDialog;
import com.fendatro.android.assetcontrol.fragments.AntennaSettingsFragment;
import com.fendatro.android.assetcontrol.fragments.BackPressedFragment;
import com.fendatro.android.assetcontrol.fragments.BatteryFragment;
import com.fendatro.android.assetcontrol.fragments.InventorySettingsFragment;
import com.fendatro.android.assetcontrol.fragments.PowerSettingsFragment;
import com.fendatro.android.assetcontrol.fragments.ReadersListFragment;
import com.fendatro.android.assetcontrol.fragments.RegulatorySettingsFragment;
import com.fendatro.android.assetcontrol.fragments.SelectModelFragment;
import com.fendatro.android.assetcontrol.fragments.SettingListFragment;
import com.fendatro.android.assetcontrol.interfaces.BarcodeListener;
import com.fendatro.android.assetcontrol.interfaces.BluetoothDeviceFoundHandler;

public class SettingsDetailActivity extends BaseReceiverActivity implements BluetoothDeviceFoundHandler, BarcodeListener {
	/**
	 * Every content fragment is added under this tag, which is how back handling and the event
	 * callbacks find the page currently shown.
	 */
	private static final String TAG_CONTENT_FRAGMENT = "ContentFragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_settings_detail);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		startFragment(getIntent());
		Application.DEVICE_HANDLER.initialize();
	}

	private void startFragment(Intent intent) {
		int selectedItemId = 0;
		// A missing extra gives 0, the settings list; the default of 1 in getIntExtra is never
		// used, because the extra is checked first.
		if (intent.hasExtra("settingItemId")) {
			selectedItemId = intent.getIntExtra("settingItemId", 1);
		}
		setFragment(selectedItemId);
	}

	/**
	 * Used as an onClick target, so the clicked view's id selects the page; an id with no case
	 * does nothing.
	 */
	public void click(View view) {
		int viewId = view.getId();
		setFragment(viewId);
	}

	/**
	 * Opens the readers list with auto-connect on, the only path that passes true.
	 */
	public void goToReadersList() {
		setFragment(R.id.button_readers_list, true);
	}

	private void setFragment(int viewId) {
		setFragment(viewId, false);
	}

	/**
	 * Builds the page for the id and swaps it in; the flag matters only for the readers list,
	 * where it becomes the auto-connect argument.
	 */
	private void setFragment(int viewId, boolean connectToLastGoodPaired) {
		Fragment fragment = null;
		switch (viewId) {
			case 0:
				fragment = new SettingListFragment();
				break;
			case R.id.button_battery:
				fragment = new BatteryFragment();
				break;
			case R.id.button_readers_list:
				fragment = new ReadersListFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean(ReadersListFragment.PARAM_AUTO_CONNECT, connectToLastGoodPaired);
				fragment.setArguments(bundle);
				break;
			case R.id.button_regulatory_settings:
				fragment = new RegulatorySettingsFragment();
				break;
			case R.id.button_antenna_settings:
				fragment = new AntennaSettingsFragment();
				break;
			case R.id.button_inventory:
				fragment = new InventorySettingsFragment();
				break;
			case R.id.button_power_settings:
				fragment = new PowerSettingsFragment();
				break;
			case R.id.button_select_model:
				fragment = new SelectModelFragment();
				break;
			// No fragment is made here, so the transaction below is skipped and the current page
			// stays behind the confirmation dialogs.
			case R.id.button_clear_all_data:
				resetData(null);
				break;
		}

		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Both branches first drop the whole back stack, so at most one entry is ever stacked.
			// The list is committed as the base without an entry and a detail page is pushed on
			// top, so back from the battery page returns to the list rather than to an earlier
			// detail page.
			if (viewId == 0) {
				fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				fragmentManager.beginTransaction().replace(R.id.main_layout, fragment, TAG_CONTENT_FRAGMENT).commit();
			} else {
				fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				fragmentManager.beginTransaction().replace(R.id.main_layout, fragment, TAG_CONTENT_FRAGMENT).addToBackStack(null).commit();
			}
		}
	}

	/**
	 * First of two confirmations: only yes here shows the second dialog, and no just closes this
	 * one. The View parameter lets it serve as an onClick target; setFragment passes null.
	 */
	public void resetData(View v) {
		new AlertDialog.Builder(this).
				setIcon(R.drawable.ic_alert_confirm).
				setTitle(getString(R.string.clear_all_data)).
				setMessage(R.string.clear_all_data_confirm).
				setPositiveButton(R.string.yes, (dialog, which) -> resetDataDoubleConfirmation()).
				setNegativeButton(R.string.no, null).
				show();
	}

	private void resetDataDoubleConfirmation() {
		AlertDialog.Builder doubleConfirmBuilder = resetDoubleConfirmation();

		// Only the second yes acts: clearApplicationUserData erases all of this app's data, and
		// the system then stops the app.
		doubleConfirmBuilder.setPositiveButton(R.string.yes, (dialog, which) ->
		{
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			activityManager.clearApplicationUserData();
		}).show();
	}

	private AlertDialog.Builder resetDoubleConfirmation() {
		return new AlertDialog.Builder(this).
				setIcon(R.drawable.ic_alert_confirm).
				setTitle(getString(R.string.clear_all_data)).
				setMessage(R.string.clear_all_data_double_confirm).
				setNegativeButton(R.string.no, null);
	}

	/**
	 * Reopening the activity with a new intent rebuilds the page from that intent's item id and
	 * resets the back stack the same way setFragment does.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		startFragment(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_no_items, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar up arrow goes through the same back handling as the device back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A page implementing BackPressedFragment takes over back completely; the activity's own back
	 * runs only for other pages.
	 */
	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
		if (fragment instanceof BackPressedFragment) {
			BackPressedFragment backPressedFragment = (BackPressedFragment) fragment;
			backPressedFragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Reads the region from the regulatory page's spinner, so that page's views must be attached.
	 * With no usable device it just leaves the page. Otherwise it shows the dialog, sends the
	 * command and leaves the page at once, without waiting for an answer.
	 */
	public void sendRegulatoryCommand(boolean isHoppingEnabled, String channels) {
		if (!Application.DEVICE_HANDLER.isDeviceInValidState()) {
			callBackPressed();
			return;
		}

		progressDialog = new CustomProgressDialog(this, getString(R.string.regulatory_progress_title));
		progressDialog.show();
		Configuration config = new Configuration();
		Spinner spinnerCurrentRegion = this.findViewById(R.id.currentRegionSpinner);
		String currentRegion = spinnerCurrentRegion.getSelectedItem().toString();
		config.setRegion(currentRegion);
		config.setHoppingEnabled(isHoppingEnabled);
		config.setEnabledChannels(channels);

		// If the dialog is still open after 6000 ms, this reports a failure; the page is already
		// left below. If it was dismissed before then, the timer does nothing.
		timerDelayRemoveDialog(6000, progressDialog, getString(R.string.status_failure_message), false);

		Application.DEVICE_HANDLER.setConfiguration(config);
		callBackPressed();
	}

	/**
	 * Sends a Configuration carrying only the region, with no dialog or timeout, and does nothing
	 * when the device is not in a valid state.
	 */
	public void getRegionDetails(String region) {
		if (!Application.DEVICE_HANDLER.isDeviceInValidState()) {
			return;
		}

		Configuration config = new Configuration();
		config.setRegion(region);
		Application.DEVICE_HANDLER.setConfiguration(config);
	}

	/**
	 * Takes power, Tari, link profile and tag population from the antenna page's views. A parse
	 * failure for power or Tari shows a toast and returns before the dialog is shown, so the user
	 * stays on the page to correct the value.
	 */
	public void sendAntennaConfigCommand() {
		if (!Application.DEVICE_HANDLER.isDeviceInValidState()) {
			callBackPressed();
			return;
		}

		Configuration config = new Configuration();

		EditText powerLevel = this.findViewById(R.id.powerLevel);
		String powerLevelValue = powerLevel.getText().toString();

		EditText tari = this.findViewById(R.id.tari);
		String tariValue = tari.getText().toString();

		short powerLevelNumber = 0;
		try {
			// Values outside the short range fail the same way text does: 40000 or an empty field
			// both throw here and show the power message.
			powerLevelNumber = Short.parseShort(powerLevelValue);
			config.setPower(powerLevelNumber);
		} catch (NumberFormatException e) {
			Toast.makeText(getApplicationContext(), R.string.settings_power_level_validation, Toast.LENGTH_LONG).show();
			return;
		}

		int tariNumber = 0;
		try {
			tariNumber = Integer.parseInt(tariValue);
			config.setTari(tariNumber);
		} catch (NumberFormatException e) {
			Toast.makeText(getApplicationContext(), R.string.settings_tari_validation, Toast.LENGTH_LONG).show();
			return;
		}

		Spinner spinner = findViewById(R.id.linkProfile);
		Object selectedObject = spinner.getSelectedItem();
		// The spinner shows profile values, and the reverse lookup in LINKED_PROFILES_WITH_INDEX
		// turns the chosen value back into its index key. When no key matches, the link profile
		// index is left unset.
		Object key = AntennaSettingsFragment.getKeyFromValue(Application.LINKED_PROFILES_WITH_INDEX, selectedObject);
		if (key != null) {
			config.setLinkProfileIndex(Short.parseShort(key.toString()));
		}

		Spinner spinnerTagPopulation = findViewById(R.id.tagPopulation);
		String selectedItem = spinnerTagPopulation.getSelectedItem().toString();
		// The population spinner holds numeric strings, and this parse is not guarded like the two
		// above.
		int tagPopulationCount = Integer.parseInt(selectedItem);
		config.setTagPopulation(tagPopulationCount);

		progressDialog = new CustomProgressDialog(this, getString(R.string.antenna_progress_title));
		progressDialog.show();

		timerDelayRemoveDialog(6000, progressDialog, getString(R.string.status_failure_message), false);
		Application.DEVICE_HANDLER.setConfiguration(config);
		callBackPressed();
	}

	/**
	 * super::onBackPressed calls the base class's back directly, skipping this class's override
	 * and so not routing through a BackPressedFragment page. runOnUiThread lets it be called from
	 * any thread.
	 */
	public void callBackPressed() {
		runOnUiThread(super::onBackPressed);
	}

	/**
	 * The no-argument Handler runs the check on the calling thread's looper after the delay. If
	 * the dialog is still up then, a status notification is sent with the message plus " timeout"
	 * and the dialog is closed. Leaving the page as well needs both backPressed and a visible
	 * activity; both callers here pass false.
	 */
	public void timerDelayRemoveDialog(long time, final Dialog dialog, final String message, boolean backPressed) {
		new Handler().postDelayed(() -> {
			if (dialog != null) {
				if (dialog.isShowing()) {
					sendNotification("com.rfidreader.status.received", message + " timeout");
					dialog.dismiss();
					if (isActivityVisible && backPressed) {
						callBackPressed();
					}
				}
			}
		}, time);
	}

	/**
	 * The reader callbacks below forward to the current page only when it can use them; events
	 * that arrive while another page is shown are dropped.
	 */
	@Override
	public void bluetoothDevicePaired(ConnectableDevice device) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
		if (fragment instanceof ReadersListFragment) {
			ReadersListFragment readersListFragment = (ReadersListFragment) fragment;
			readersListFragment.bluetoothDevicePaired(device);
		}
	}

	@Override
	public void bluetoothDeviceConnected(ConnectableDevice device) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
		if (fragment instanceof ReadersListFragment) {
			ReadersListFragment readersListFragment = (ReadersListFragment) fragment;
			readersListFragment.bluetoothDeviceConnected(device);
		} else if (fragment instanceof RegulatorySettingsFragment) {
			RegulatorySettingsFragment regSettingsFragment = (RegulatorySettingsFragment) fragment;
			regSettingsFragment.deviceConnected();
		}
	}

	@Override
	public void bluetoothDeviceDisConnected(ConnectableDevice device) {
		// The password dialog's shared showing flag is cleared on every disconnect, whatever page
		// is shown.
		PasswordDialog.isDialogShowing = false;

		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
		if (fragment instanceof ReadersListFragment) {
			ReadersListFragment readersListFragment = (ReadersListFragment) fragment;
			readersListFragment.bluetoothDeviceDisConnected(device);
		}
	}

	@Override
	public void bluetoothDeviceConnFailed(ConnectableDevice device) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
		if (fragment instanceof ReadersListFragment) {
			ReadersListFragment readersListFragment = (ReadersListFragment) fragment;
			readersListFragment.bluetoothDeviceConnFailed(device);
		}
	}

	@Override
	public void bluetoothDeviceUnPaired(ConnectableDevice device) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
		if (fragment instanceof ReadersListFragment) {
			ReadersListFragment readersListFragment = (ReadersListFragment) fragment;
			readersListFragment.bluetoothDeviceUnPaired(device);
		}
	}

	@Override
	public void onDialogDismiss() {
		// After the base class handles the dismissal, a pending connect task on the readers list
		// is cancelled.
		super.onDialogDismiss();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
		if (fragment instanceof ReadersListFragment) {
			ReadersListFragment readersListFragment = (ReadersListFragment) fragment;
			readersListFragment.cancelConnectTask();
		}
	}

	@Override
	public void onBarcodeListened(String barcode, int barcodeType) {
		//Not a scanner activity
	}

	@Override
	public void onPasswordDialog(PasswordDialog.PasswordObtainedListener listener) {
		// The base class handles the request first; then the readers list, if shown, displays its
		// own password dialog for the listener.
		super.onPasswordDialog(listener);
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
		if (fragment instanceof ReadersListFragment) {
			ReadersListFragment readersListFragment = (ReadersListFragment) fragment;
			readersListFragment.showPasswordDialog(listener);
		}
	}

	@Override
	public void onConfigurationUpdate() {
		super.onConfigurationUpdate();
		// Page updates are posted with runOnUiThread so that they touch views on the UI thread,
		// whatever thread delivers this update. The regulatory page refreshes its channels and the
		// readers list its capabilities.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
		if (fragment instanceof RegulatorySettingsFragment) {
			RegulatorySettingsFragment regSettingsFragment = (RegulatorySettingsFragment) fragment;
			runOnUiThread(regSettingsFragment::setSelectedChannels);
		}
		if (fragment instanceof ReadersListFragment) {
			ReadersListFragment readersListFragment = (ReadersListFragment) fragment;
			runOnUiThread(readersListFragment::capabilitiesReceivedforDevice);
		}
	}
}
