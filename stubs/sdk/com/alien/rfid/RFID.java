// Stand-in for the Alien RFID SDK: no reader hardware; only the members the app calls.
package com.alien.rfid;

public class RFID {
    public static RFIDReader open() throws ReaderException {
        throw new ReaderException("No RFID reader hardware");
    }
}
