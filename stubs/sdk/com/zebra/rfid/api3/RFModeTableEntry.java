// Stand-in for the Zebra RFID API3 SDK: no reader hardware; only the members the app calls.
package com.zebra.rfid.api3;

public class RFModeTableEntry {
    private int bdrValue, pieValue, minTariValue, maxTariValue, stepTariValue;
    private String modulation;

    public int getBdrValue() { return bdrValue; }

    public String getModulation() { return modulation; }

    public int getPieValue() { return pieValue; }

    public int getMinTariValue() { return minTariValue; }

    public int getMaxTariValue() { return maxTariValue; }

    public int getStepTariValue() { return stepTariValue; }
}
