// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

/**
 * Keeps each flag in a private field through a setter; nothing here reads them back.
 */
public class Command_ProtocolConfig extends Command {
    private boolean echoOff, incOperEndSummaryNotify, incStartOperationNotify, incStopOperationNotify, inctriggereventnotify, incBatteryEventNotify;

    public void setEchoOff(boolean value) { echoOff = value; }

    public void setIncOperEndSummaryNotify(boolean value) { incOperEndSummaryNotify = value; }

    public void setIncStartOperationNotify(boolean value) { incStartOperationNotify = value; }

    public void setIncStopOperationNotify(boolean value) { incStopOperationNotify = value; }

    public void setInctriggereventnotify(boolean value) { inctriggereventnotify = value; }

    public void setIncBatteryEventNotify(boolean value) { incBatteryEventNotify = value; }
}
