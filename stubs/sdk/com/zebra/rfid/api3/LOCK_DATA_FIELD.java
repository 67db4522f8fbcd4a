// Stand-in for the Zebra RFID API3 SDK: no reader hardware; only the members the app calls.
package com.zebra.rfid.api3;

public enum LOCK_DATA_FIELD {
    LOCK_EPC_MEMORY, LOCK_TID_MEMORY, LOCK_USER_MEMORY, LOCK_ACCESS_PASSWORD, LOCK_KILL_PASSWORD
}
