// Stand-in for the Zebra RFID API3 SDK: no reader hardware; only the members the app calls.
package com.zebra.rfid.api3;

public class RFModeTable {
    private RFModeTableEntry[] entries = {};

    public int length() { return entries.length; }

    public RFModeTableEntry getRFModeTableEntryInfo(int index) { return entries[index]; }
}
