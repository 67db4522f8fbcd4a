/*
 * Tells how RFID reading was started: undefined, on-screen button or trigger.
 */
package com.fendatro.android.assetcontrol.enumerators;

public enum RFID_METHOD {
    UNDEFINED,
    BUTTON,
    TRIGGER
}
