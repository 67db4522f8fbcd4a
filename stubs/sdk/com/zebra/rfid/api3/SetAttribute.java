// Stand-in for the Zebra RFID API3 SDK: no reader hardware; only the members the app calls.
package com.zebra.rfid.api3;

public class SetAttribute {
    private String attvalue, atttype;
    private int attnum;

    public void setAttvalue(String attvalue) { this.attvalue = attvalue; }

    public void setAtttype(String atttype) { this.atttype = atttype; }

    public void setAttnum(int attnum) { this.attnum = attnum; }
}
