// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class Command_SetStartTrigger extends Command {
    private ENUM_TRIGGER_ID triggerType;
    private int startDelay;
    private boolean noRepeat, repeat, ignoreHandHeldTrigger, startOnHandHeldTrigger;

    public void setTriggerType(ENUM_TRIGGER_ID value) { triggerType = value; }

    public void setStartDelay(int value) { startDelay = value; }

    public void setNoRepeat(boolean value) { noRepeat = value; }

    public void setRepeat(boolean value) { repeat = value; }

    public void setIgnoreHandHeldTrigger(boolean value) { ignoreHandHeldTrigger = value; }

    public void setStartOnHandHeldTrigger(boolean value) { startOnHandHeldTrigger = value; }
}
