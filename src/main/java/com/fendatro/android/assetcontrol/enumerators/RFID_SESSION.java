/*
 * Names the four RFID inventory sessions, S0 to S3, each carrying its session number.
 */
package com.fendatro.android.assetcontrol.enumerators;

public enum RFID_SESSION {
    SESSION_S0(0),
    SESSION_S1(1),
    SESSION_S2(2),
    SESSION_S3(3);

    private int value;

    private RFID_SESSION(int value) {
        this.value = value;
    }

    public final int getEnumValue() {
        return this.value;
    }

    /**
     * Parses the text as an integer, so "2" gives SESSION_S2. A number outside 0 to 3 gives null,
     * and null or non-numeric text throws NumberFormatException from Integer.valueOf.
     */
    public static RFID_SESSION getEnum(String value) {
        Integer integer = Integer.valueOf(value);
        switch (integer) {
            case 0:
                return SESSION_S0;
            case 1:
                return SESSION_S1;
            case 2:
                return SESSION_S2;
            case 3:
                return SESSION_S3;
        }

        return null;
    }
}
