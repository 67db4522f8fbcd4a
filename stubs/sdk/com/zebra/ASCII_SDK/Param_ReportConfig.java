// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Param_ReportConfig {
    private boolean incPC, incRSSI, excPhase, excChannelIndex, excTagSeenCount, excFirstSeenTime, excLastseenTime;

    public void setIncPC(boolean value) { incPC = value; }

    public void setIncRSSI(boolean value) { incRSSI = value; }

    public void setExcPhase(boolean value) { excPhase = value; }

    public void setExcChannelIndex(boolean value) { excChannelIndex = value; }

    public void setExcTagSeenCount(boolean value) { excTagSeenCount = value; }

    public void setExcFirstSeenTime(boolean value) { excFirstSeenTime = value; }

    public void setExcLastseenTime(boolean value) { excLastseenTime = value; }
}
