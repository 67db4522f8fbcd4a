// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Command_SetQueryParams extends Command {
    private int population;
    private ENUM_SESSION querySession;
    private ENUM_STATE queryTarget;
    private ENUM_SL_FLAG querySelect;

    public void setPopulation(int value) { population = value; }

    public void setQuerySession(ENUM_SESSION value) { querySession = value; }

    public void setQueryTarget(ENUM_STATE value) { queryTarget = value; }

    public void setQuerySelect(ENUM_SL_FLAG value) { querySelect = value; }

    public int getPopulation() { return population; }
}
