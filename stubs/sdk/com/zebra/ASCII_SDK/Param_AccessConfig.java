// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Param_AccessConfig {
    private boolean doSelect;

    public void setDoSelect(boolean value) { doSelect = value; }
}
