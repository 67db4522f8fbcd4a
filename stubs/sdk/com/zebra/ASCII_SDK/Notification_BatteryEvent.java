// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Notification_BatteryEvent extends Notification {
    public int Level;
    public boolean Charging;
    public String Cause;
}
