/*
 * Orders the reader power levels from UNSET up to MAX and maps each level to and from its
 * position, 0 to 7.
 */
package com.fendatro.android.assetcontrol.enumerators;

public enum POWER_LEVEL {
    UNSET,
    MIN,
    VERY_LOW,
    LOW,
    MEDIUM,
    HIGH,
    VERY_HIGH,
    MAX;

    /**
     * Positions follow declaration order, so for every constant the result equals ordinal(). The
     * trailing -1 is reached by no constant, and a null argument throws when the switch reads it.
     */
    public static int getPosition(POWER_LEVEL power_level) {
        switch (power_level) {
            case UNSET:
                return 0;
            case MIN:
                return 1;
            case VERY_LOW:
                return 2;
            case LOW:
                return 3;
            case MEDIUM:
                return 4;
            case HIGH:
                return 5;
            case VERY_HIGH:
                return 6;
            case MAX:
                return 7;
        }

        return -1;
    }

    /**
     * Any position outside 0 to 7, for example 8 or -1, falls back to UNSET instead of failing, so
     * a bad stored value reads as unset.
     */
    public static POWER_LEVEL getByPosition(int pos) {
        switch (pos) {
            case 0:
                return UNSET;
            case 1:
                return MIN;
            case 2:
                return VERY_LOW;
            case 3:
                return LOW;
            case 4:
                return MEDIUM;
            case 5:
                return HIGH;
            case 6:
                return VERY_HIGH;
            case 7:
                return MAX;
        }

        return UNSET;
    }
}
