/*
 * Selects whether the device reads tags by RFID or by barcode.
 */
package com.fendatro.android.assetcontrol.enumerators;

public enum OPERATING_MODE {
    MODE_RFID,
    MODE_BARCODE
}
