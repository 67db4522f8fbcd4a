// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Command_Read extends Command {
    public Param_AccessConfig AccessConfig;
    public Param_ReportConfig ReportConfig;
    private ENUM_MEMORY_BANK bank;
    private long password;
    private short offset, length;

    public void setBank(ENUM_MEMORY_BANK value) { bank = value; }

    public void setPassword(long value) { password = value; }

    public void setOffset(short value) { offset = value; }

    public void setLength(short value) { length = value; }
}
