/*
 * Names the four RFID tag memory banks that an operation can target.
 */
package com.fendatro.android.assetcontrol.enumerators;

public enum RFID_MEMORY_BANK {
    EPC,
    TID,
    USER,
    RESV
}
