// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Command_Lock extends Command {
    private long password;
    private ENUM_ACCESS_PERMISSIONS epcMem, tidMem, userMem, accessPwd, killPwd;

    public void setPassword(long value) { password = value; }

    public void setEpcMem(ENUM_ACCESS_PERMISSIONS value) { epcMem = value; }

    public void setTidMem(ENUM_ACCESS_PERMISSIONS value) { tidMem = value; }

    public void setUserMem(ENUM_ACCESS_PERMISSIONS value) { userMem = value; }

    public void setAccessPwd(ENUM_ACCESS_PERMISSIONS value) { accessPwd = value; }

    public void setKillPwd(ENUM_ACCESS_PERMISSIONS value) { killPwd = value; }
}
