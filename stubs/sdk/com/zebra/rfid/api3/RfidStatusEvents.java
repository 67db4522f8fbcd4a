// Stand-in for the Zebra RFID API3 SDK: no reader hardware; only the members the app calls.
package com.zebra.rfid.api3;

public class RfidStatusEvents {
    public StatusEventData StatusEventData;

    public static class StatusEventData {
        public HandheldTriggerEventData HandheldTriggerEventData;
        public Events.BatteryData BatteryData;
        private STATUS_EVENT_TYPE statusEventType;

        public STATUS_EVENT_TYPE getStatusEventType() { return statusEventType; }
    }

    public static class HandheldTriggerEventData {
        private HANDHELD_TRIGGER_EVENT_TYPE handheldEvent;

        public HANDHELD_TRIGGER_EVENT_TYPE getHandheldEvent() { return handheldEvent; }
    }
}
