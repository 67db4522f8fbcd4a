package com.fendatro.android.assetcontrol.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session of the logged user (token, permissions and user name) lives in private shared
 * preferences. The login call stores it and closing the session removes it.
 */
public class AccountManager {
    private static final String PREFS_NAME = "ACCOUNT_PREFS";
    private static final String PREF_USER_TOKEN = "PREF_USER_TOKEN";
    private static final String PREF_PERMISSIONS = "PREF_PERMISSIONS";
    private static final String PREF_USER_NAME = "PREF_USER_NAME";

    private final SharedPreferences preferences;

    public AccountManager(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null while no user is logged in.
     */
    public String getUserToken() {
        return preferences.getString(PREF_USER_TOKEN, null);
    }

    public void setUserToken(String userToken) {
        preferences.edit().putString(PREF_USER_TOKEN, userToken).apply();
    }

    /**
     * Comma-separated module names; "" (every module allowed) when the server sent none.
     */
    public String getPermissions() {
        return preferences.getString(PREF_PERMISSIONS, "");
    }

    public void setPermissions(String permissions) {
        preferences.edit().putString(PREF_PERMISSIONS, permissions).apply();
    }

    /**
     * Null while no user is logged in.
     */
    public String getUserName() {
        return preferences.getString(PREF_USER_NAME, null);
    }

    public void setUserName(String userName) {
        preferences.edit().putString(PREF_USER_NAME, userName).apply();
    }

    /**
     * Removes token, permissions and user name, so the next start shows the login form again.
     * commit writes synchronously, so the values are gone even if the app exits right after.
     */
    public void closeSession() {
        preferences.edit().clear().commit();
    }
}
