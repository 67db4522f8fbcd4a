// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class ASCIIProcessor {
    public static String getCommandString(Command command) {
        return command.getClass().getSimpleName();
    }

    public static String getCommandConfig(COMMAND_TYPE type, CONFIG_TYPE config) {
        return type + " " + config;
    }

    public static IMsg getReplyMsg(String reply, MetaData metaData) {
        return null;
    }
}
