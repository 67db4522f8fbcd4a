// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

/**
 * Keeps the trigger type, stop flags and counts in private fields through setters; only the
 * access-count enable flag can be read back.
 */
public class Command_SetStopTrigger extends Command {
    private ENUM_TRIGGER_ID triggerType;
    private boolean ignoreHandHeldTrigger, stopOnHandHeldTrigger, enableStopOntagcount, disableStopOntagcount, enableStopOnTimeout, disableStopOnTimeout, enableStopOnInventoryCount, disableStoponInventoryCount, enableStopOnAccessCount, disableStopOnAccessCount;
    private int stopTagCount, stopTimeout, stopInventoryCount, stopAccessCount;

    public void setTriggerType(ENUM_TRIGGER_ID value) { triggerType = value; }

    public void setIgnoreHandHeldTrigger(boolean value) { ignoreHandHeldTrigger = value; }

    public void setStopOnHandHeldTrigger(boolean value) { stopOnHandHeldTrigger = value; }

    public void setEnableStopOntagcount(boolean value) { enableStopOntagcount = value; }

    public void setDisableStopOntagcount(boolean value) { disableStopOntagcount = value; }

    public void setEnableStopOnTimeout(boolean value) { enableStopOnTimeout = value; }

    public void setDisableStopOnTimeout(boolean value) { disableStopOnTimeout = value; }

    public void setEnableStopOnInventoryCount(boolean value) { enableStopOnInventoryCount = value; }

    public void setDisableStoponInventoryCount(boolean value) { disableStoponInventoryCount = value; }

    public void setenableStopOnAccessCount(boolean value) { enableStopOnAccessCount = value; }

    public void setDisableStopOnAccessCount(boolean value) { disableStopOnAccessCount = value; }

    public void setStopTagCount(int value) { stopTagCount = value; }

    public void setStopTimeout(int value) { stopTimeout = value; }

    public void setStopInventoryCount(int value) { stopInventoryCount = value; }

    public void setStopAccessCount(int value) { stopAccessCount = value; }

    public boolean getenableStopOnAccessCount() { return enableStopOnAccessCount; }
}
