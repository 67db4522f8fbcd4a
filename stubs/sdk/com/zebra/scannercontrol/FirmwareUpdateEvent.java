// Stand-in for the Zebra scanner control SDK: no scanner hardware; only the members the app calls.
package com.zebra.scannercontrol;

public class FirmwareUpdateEvent {
}
