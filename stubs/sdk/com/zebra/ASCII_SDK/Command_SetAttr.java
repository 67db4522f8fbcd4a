// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Command_SetAttr extends Command {
    private int attnum;
    private String atttype, attvalue;

    public void setattnum(int value) { attnum = value; }

    public void setatttype(String value) { atttype = value; }

    public void setattvalue(String value) { attvalue = value; }
}
