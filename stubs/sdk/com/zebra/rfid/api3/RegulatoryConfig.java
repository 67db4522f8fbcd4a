// Stand-in for the Zebra RFID API3 SDK: no reader hardware; only the members the app calls.
package com.zebra.rfid.api3;

public class RegulatoryConfig {
    private String region;
    private boolean hoppingOn;

    public void setRegion(String region) { this.region = region; }

    public void setIsHoppingOn(boolean hoppingOn) { this.hoppingOn = hoppingOn; }
}
