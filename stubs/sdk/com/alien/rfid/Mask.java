// Stand-in for the Alien RFID SDK: no reader hardware; only the members the app calls.
package com.alien.rfid;

public class Mask {
    private final Bank bank;
    private final int bitOffset, bitLength;
    private final String hex;

    public Mask(Bank bank, int bitOffset, int bitLength, String hex) throws InvalidParamException {
        this.bank = bank;
        this.bitOffset = bitOffset;
        this.bitLength = bitLength;
        this.hex = hex;
    }
}
