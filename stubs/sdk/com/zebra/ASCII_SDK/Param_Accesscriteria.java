// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Param_Accesscriteria {
    private byte[] filter1data, filter1mask;
    private boolean filter1domatch;
    private ENUM_MEMORY_BANK filter1maskbank;
    private short filter1maskstartpos, filter1matchlength;

    public void setfilter1data(byte[] value) { filter1data = value; }

    public void setfilter1domatch(boolean value) { filter1domatch = value; }

    public void setfilter1maskbank(ENUM_MEMORY_BANK value) { filter1maskbank = value; }

    public void setfilter1mask(byte[] value) { filter1mask = value; }

    public void setfilter1maskstartpos(short value) { filter1maskstartpos = value; }

    public void setfilter1matchlength(short value) { filter1matchlength = value; }
}
