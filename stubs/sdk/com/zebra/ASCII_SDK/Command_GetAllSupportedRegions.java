// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Command_GetAllSupportedRegions extends Command {
}
