// Stand-in for the Zebra RFID API3 SDK: no reader hardware; only the members the app calls.
package com.zebra.rfid.api3;

/**
 * Stores the event switches only; addEventsListener drops the listener, so no read or status event
 * ever arrives, unlike the SDK.
 */
public class Events {
    private boolean readerDisconnect, inventoryStart, inventoryStop, tagRead, handheld, battery, power, operationEndSummary;

    public void setReaderDisconnectEvent(boolean enable) { readerDisconnect = enable; }

    public void setInventoryStartEvent(boolean enable) { inventoryStart = enable; }

    public void setInventoryStopEvent(boolean enable) { inventoryStop = enable; }

    public void setTagReadEvent(boolean enable) { tagRead = enable; }

    public void setHandheldEvent(boolean enable) { handheld = enable; }

    public void setBatteryEvent(boolean enable) { battery = enable; }

    public void setPowerEvent(boolean enable) { power = enable; }

    public void setOperationEndSummaryEvent(boolean enable) { operationEndSummary = enable; }

    public void addEventsListener(RfidEventsListener listener) {
    }

    public static class BatteryData {
        private int level;
        private boolean charging;
        private String cause;

        public int getLevel() { return level; }

        public boolean getCharging() { return charging; }

        public String getCause() { return cause; }
    }
}
