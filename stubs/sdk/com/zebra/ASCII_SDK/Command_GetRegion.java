// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Command_GetRegion extends Command {
    private String region;

    public void setregion(String value) { region = value; }
}
