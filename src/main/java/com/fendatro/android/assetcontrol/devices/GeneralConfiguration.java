/*
 * Static getters and setters for two boolean options kept in a private preferences file. Getters
 * return false when a key is unset, and setters save with apply.
 */
package com.fendatro.android.assetcontrol.devices;

import android.content.Context;
import android.content.SharedPreferences;

public class GeneralConfiguration {
    private static final String PREFS_GENERAL                       = "GeneralConfiguration";
    private static final String PREF_INVENTORY_REQUIRE_SIGNATURE    = "InventoryRequireSignature";
    private static final String PREF_EXPORT_ASSET_METAS             = "ExportAssetMetas";

    public static boolean getInventoryRequireSignature(Context context) {
        SharedPreferences sharedPreferences = getSharedPrefs(context);
        return sharedPreferences.getBoolean(PREF_INVENTORY_REQUIRE_SIGNATURE, false);
    }

    public static boolean getExportAssetMetas(Context context) {
        SharedPreferences sharedPreferences = getSharedPrefs(context);
        return sharedPreferences.getBoolean(PREF_EXPORT_ASSET_METAS, false);
    }

    public static void setInventoryRequireSignature(Context context, boolean require) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(PREF_INVENTORY_REQUIRE_SIGNATURE, require);
        // apply writes to disk in the background, but a later get in the same process already sees
        // the new value in memory.
        editor.apply();
    }

    public static void setExportAssetMetas(Context context, boolean enabled) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(PREF_EXPORT_ASSET_METAS, enabled);
        editor.apply();
    }

    /**
     * Each call looks the file up by name, so any Context of the app can be passed.
     */
    private static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(PREFS_GENERAL, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPrefs(context).edit();
    }
}
