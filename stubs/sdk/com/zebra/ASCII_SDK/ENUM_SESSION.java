// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public enum ENUM_SESSION {
    S0, S1, S2, S3;

    public static ENUM_SESSION getEnum(String session) {
        return values()[Integer.parseInt(session)];
    }
}
