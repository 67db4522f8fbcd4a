// Stand-in for the Alien RFID SDK: no reader hardware; only the members the app calls.
package com.alien.rfid;

public enum Session {
    S0, S1, S2, S3
}
