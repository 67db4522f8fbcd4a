// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Command_SetDynamicPower extends Command {
    private boolean enable, disable;

    public void setEnable(boolean value) { enable = value; }

    public void setDisable(boolean value) { disable = value; }
}
