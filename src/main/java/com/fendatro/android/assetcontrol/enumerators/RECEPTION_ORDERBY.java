/*
 * Chooses whether reception items are ordered by category or by package.
 */
package com.fendatro.android.assetcontrol.enumerators;

public enum RECEPTION_ORDERBY {
    CATEGORY,
    PACKAGE
}
