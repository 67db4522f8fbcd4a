// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Command_admconnect extends Command {
    private String password;

    public void setPassword(String value) { password = value; }
}
