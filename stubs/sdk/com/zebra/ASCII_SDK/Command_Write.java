// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Command_Write extends Command {
    private ENUM_MEMORY_BANK bank;
    private long password;
    private short offset;
    private byte[] data;

    public void setBank(ENUM_MEMORY_BANK value) { bank = value; }

    public void setPassword(long value) { password = value; }

    public void setOffset(short value) { offset = value; }

    public void setData(byte[] value) { data = value; }
}
