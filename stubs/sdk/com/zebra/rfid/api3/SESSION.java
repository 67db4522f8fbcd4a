// Stand-in for the Zebra RFID API3 SDK: no reader hardware; only the members the app calls.
package com.zebra.rfid.api3;

public enum SESSION {
    SESSION_S0, SESSION_S1, SESSION_S2, SESSION_S3;

    public static SESSION GetSession(int session) {
        return values()[session];
    }
}
