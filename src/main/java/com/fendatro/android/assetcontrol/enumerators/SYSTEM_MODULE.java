/*
 * Names the app's functional modules, with NONE for no module selected.
 */
package com.fendatro.android.assetcontrol.enumerators;

public enum SYSTEM_MODULE {
    NONE,
    STOCK_AUDIT,
    GENERAL_AUDIT,
    CONSULT,
    LOCALIZATION,
    SHIPPING,
    RECEPTION,
    ENROLL,
    STATISTICS_SENT,
    STATISTICS_RECEIVE,
    SETTINGS
}
