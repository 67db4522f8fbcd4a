// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Command_ExecAccessSequence extends Command {
    private boolean doSelect;
    private short criteriaIndex;

    public void setDoSelect(boolean value) { doSelect = value; }

    public void setCriteriaIndex(short value) { criteriaIndex = value; }
}
