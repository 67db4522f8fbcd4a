// Stand-in for the Zebra scanner control SDK: no scanner hardware; only the members the app calls.
package com.zebra.scannercontrol;

public class DCSScannerInfo {
    private String scannerName;
    private int scannerID;

    public String getScannerName() { return scannerName; }

    public int getScannerID() { return scannerID; }
}
