// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Param_SelectRecord {
    private byte[] matchPattern;
    private short matchLength, maskStartPos;
    private ENUM_MEMORY_BANK maskBank;
    private ENUM_ACTION action;
    private ENUM_TARGET target;

    public void setMatchPattern(byte[] value) { matchPattern = value; }

    public void setMatchLength(short value) { matchLength = value; }

    public void setMaskBank(ENUM_MEMORY_BANK value) { maskBank = value; }

    public void setMaskStartPos(short value) { maskStartPos = value; }

    public void setAction(ENUM_ACTION value) { action = value; }

    public void setTarget(ENUM_TARGET value) { target = value; }
}
