// Stand-in for the Zebra RFID API3 SDK: no reader hardware; only the members the app calls.
package com.zebra.rfid.api3;

public class ReaderDevice {
    private String name, password;
    private RFIDReader rfidReader;

    public String getName() { return name; }

    public String getPassword() { return password; }

    public RFIDReader getRFIDReader() { return rfidReader; }
}
