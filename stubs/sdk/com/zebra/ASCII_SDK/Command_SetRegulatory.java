// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Command_SetRegulatory extends Command {
    private String region, enabledchannels;

    public void setregion(String value) { region = value; }

    public String getregion() { return region; }

    public String getenabledchannels() { return enabledchannels; }
}
