/*
 * Validates a license key against a remote service and keeps the returned settings in private
 * SharedPreferences. validate builds the URL from the license_url resource, the key and the device
 * ANDROID_ID, sends a GET through Volley, and for a body starting with "@" stores it through
 * processLicense before calling onLicenseOk. The getters read the stored values with defaults, so
 * before any successful validation the client is -1 and isValid is false. The hasBrand group of
 * methods check names against the stored comma-separated entity filter.
 */
package com.fendatro.android.assetcontrol.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fendatro.android.assetcontrol.R;

public class LicenseManager {
    private static final String PREFS_NAME = "LICENSE_PREFS";
    private static final String PREF_CLIENT_ID = "PREF_CLIENT_ID";
    private static final String PREF_BASE_URL = "PREF_BASE_URL";
    private static final String PREF_EPC_HEADER = "PREF_EPC_HEADER";
    private static final String PREF_IS_STANDALONE = "PREF_IS_STANDALONE";
    private static final String PREF_AVAILABLE_ENTITIES = "PREF_AVAILABLE_ENTITIES";

    private final Context context;
    private final SharedPreferences preferences;

    public interface OnLicenseResponseListener {

        void onLicenseOk();

        void onLicenseError(String message);
    }

    public LicenseManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Any stored client id of 0 or more counts, so a demo id is also valid.
     */
    public boolean isValid() {
        return getClient() >= 0;
    }

    public boolean isDemo() {
        return getClient() == 999999;
    }

    private String getSerialNumber() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The key is placed into the URL path as given, without encoding, and a new request queue is
     * created on each call.
     */
    public void validate(final String license, final OnLicenseResponseListener license_listener) {
        String baseUrl = context.getResources().getString(R.string.license_url);
        String url = baseUrl + "/" + license + "/" + getSerialNumber();

        RequestQueue requestQueue = Volley.newRequestQueue(context);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    // Only bodies starting with "@" are licenses; any other body is passed to
                    // onLicenseError as the message text.
                    if (response.startsWith("@")) {
                        processLicense(response.substring(1));
                        license_listener.onLicenseOk();
                    } else {
                        license_listener.onLicenseError(response);
                    }
                }, error -> {
            // A 401 reply gets the unauthorized text; any other failure, including no network
            // response, gets the generic error text.
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                license_listener.onLicenseError(context.getResources().getString(R.string.license_error_unauthorized));
            } else {
                license_listener.onLicenseError(context.getResources().getString(R.string.license_error));
            }
        });

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * Expects pipe-separated fields: 0 client id, 1 base URL, 2 EPC header, 4 standalone flag, 5
     * entity filter; index 3 is not read. Example: "7|u|h|x|true|Brand,Category" stores client 7,
     * standalone true and that filter.
     */
    private void processLicense(String license) {
        String[] parts = license.split("\\|");

        SharedPreferences.Editor editor = preferences.edit();
        // Throws if the first field is not an integer, and there must be at least three fields or
        // the indexing throws.
        editor.putInt(PREF_CLIENT_ID, Integer.parseInt(parts[0]));
        editor.putString(PREF_BASE_URL, parts[1]);
        editor.putString(PREF_EPC_HEADER, parts[2] == null ? "" : parts[2]);

        // Check to see if we have a StandAlone parameter
        if (parts.length >= 5) editor.putBoolean(PREF_IS_STANDALONE, parts[4].equals("true"));

        // Check to see if we have an Entity filter
        if (parts.length >= 6) editor.putString(PREF_AVAILABLE_ENTITIES, parts[5]);

        // commit writes synchronously, so the getters see the new values as soon as onLicenseOk
        // runs.
        editor.commit();
    }

    public int getClient() {
        return preferences.getInt(PREF_CLIENT_ID, -1);
    }

    public String getBaseUrl() {
        return preferences.getString(PREF_BASE_URL, "");
    }

    public String getEpcHeader() {
        return preferences.getString(PREF_EPC_HEADER, "");
    }

    public boolean isStandAlone() {
        return preferences.getBoolean(PREF_IS_STANDALONE, false);
    }

    /**
     * Checks whether an entity is available in the stored entity filter.
     * An empty filter makes every entity available.
     *
     * @param entity The entity to check if it's visible
     * @return true if the entity is visible for the user in the menus
     */
    private boolean hasEntity(String entity) {
        String filter = preferences.getString(PREF_AVAILABLE_ENTITIES, "");
        if (filter.isEmpty()) {
            return true;
        } else {
            // Items must match exactly and case-sensitively with no trimming: for a filter "Brand,
            // Category" the second item is " Category", so hasCategory returns false.
            String[] entities = filter.split(",");
            for (String item : entities) {
                if (item.equals(entity)) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean hasBrand() {
        return hasEntity("Brand");
    }

    public boolean hasCondition() {
        return hasEntity("Condition");
    }

    public boolean hasCategory() {
        return hasEntity("Category");
    }

    public boolean hasCostCenter() {
        return hasEntity("CostCenter");
    }

    public boolean hasResponsible() {
        return hasEntity("Responsible");
    }
}
