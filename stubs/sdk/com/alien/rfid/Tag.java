// Stand-in for the Alien RFID SDK: no reader hardware; only the members the app calls.
package com.alien.rfid;

public class Tag {
    private String epc;
    private double rssi;

    public String getEPC() { return epc; }

    public double getRSSI() { return rssi; }
}
