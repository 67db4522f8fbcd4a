// Stand-in for the Alien RFID SDK: no reader hardware; only the members the app calls.
package com.alien.rfid;

public enum Bank {
    EPC
}
