// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Command_SetAntennaConfiguration extends Command {
    private short power, linkProfileIndex;
    private int tari;

    public void setPower(short value) { power = value; }

    public void setTari(int value) { tari = value; }

    public void setLinkProfileIndex(short value) { linkProfileIndex = value; }

    public short getLinkProfileIndex() { return linkProfileIndex; }

    public int getTari() { return tari; }

    public short getPower() { return power; }
}
