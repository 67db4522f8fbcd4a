/*
 * Stores the RFID power level for each operation (audit, consult, localization, shipping and
 * reception) in the private preferences file PREF_CONFIG_INFO. The inner PowerConfig writes all
 * five levels in one edit and reads each one back by enum name, falling back to MAX if none was
 * saved. The constructor is package-private and takes the context used to open the preferences.
 */
package com.fendatro.android.assetcontrol.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendatro.android.assetcontrol.enumerators.POWER_LEVEL;

public class ConfigInfo {

    private static final String PREFS_NAME = "PREF_CONFIG_INFO";
    private SharedPreferences preferences;
    /**
     * This initializer runs before the constructor assigns preferences. That works because
     * PowerConfig, an inner class, reads the outer preferences only when its methods are called.
     */
    public PowerConfig POWER_CONFIG = new PowerConfig();

    ConfigInfo(Context context) {

        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public class PowerConfig {

        private static final String PREF_POWER_FOR_AUDIT        = "PREF_POWER_FOR_AUDIT";
        private static final String PREF_POWER_FOR_CONSULT      = "PREF_POWER_FOR_CONSULT";
        private static final String PREF_POWER_FOR_LOCALIZATION = "PREF_POWER_FOR_LOCALIZATION";
        private static final String PREF_POWER_FOR_SHIPPING     = "PREF_POWER_FOR_SHIPPING";
        private static final String PREF_POWER_FOR_RECEPTION    = "PREF_POWER_FOR_RECEPTION";

        /**
         * All five levels are written together, so none may be null. apply updates the in-memory
         * values at once and writes them to disk in the background.
         */
        public void save(POWER_LEVEL powerForAudit, POWER_LEVEL powerForConsult, POWER_LEVEL powerForLocalization,
                         POWER_LEVEL powerForShipping, POWER_LEVEL powerForReception) {

            SharedPreferences.Editor editor = preferences.edit();
            // The stored text is the enum's toString. The getters read it back with valueOf, so
            // this round-trips only while POWER_LEVEL's toString returns the constant name.
            editor.putString(PREF_POWER_FOR_AUDIT       , powerForAudit.toString());
            editor.putString(PREF_POWER_FOR_CONSULT     , powerForConsult.toString());
            editor.putString(PREF_POWER_FOR_LOCALIZATION, powerForLocalization.toString());
            editor.putString(PREF_POWER_FOR_SHIPPING    , powerForShipping.toString());
            editor.putString(PREF_POWER_FOR_RECEPTION   , powerForReception.toString());
            editor.apply();
        }

        public POWER_LEVEL getPowerForAudit() {

            // MAX is used when nothing was saved. A stored string that is not a POWER_LEVEL
            // constant name makes valueOf throw IllegalArgumentException.
            return POWER_LEVEL.valueOf(preferences.getString(PREF_POWER_FOR_AUDIT, "MAX"));
        }

        public POWER_LEVEL getPowerForConsult() {

            return POWER_LEVEL.valueOf(preferences.getString(PREF_POWER_FOR_CONSULT, "MAX"));
        }

        public POWER_LEVEL getPowerForLocalization() {

            return POWER_LEVEL.valueOf(preferences.getString(PREF_POWER_FOR_LOCALIZATION, "MAX"));
        }

        public POWER_LEVEL getPowerForShipping() {

            return POWER_LEVEL.valueOf(preferences.getString(PREF_POWER_FOR_SHIPPING, "MAX"));
        }

        public POWER_LEVEL getPowerForReception() {

            return POWER_LEVEL.valueOf(preferences.getString(PREF_POWER_FOR_RECEPTION, "MAX"));
        }
    }
}
