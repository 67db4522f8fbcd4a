// Stand-in for the Zebra RFID API3 SDK: no reader hardware; only the members the app calls.
package com.zebra.rfid.api3;

/**
 * Never connects, unlike the SDK: isConnected is always false and connect always throws
 * OperationFailureException. disconnect, getDeviceStatus, inventory perform and stop, and
 * deleteAll do nothing, getReadTags returns no tags, and the config setters only store values.
 */
public class RFIDReader {
    public Events Events = new Events();
    public Config Config = new Config();
    public Actions Actions = new Actions();
    public Capabilities ReaderCapabilities = new Capabilities();

    public boolean isConnected() { return false; }

    public void connect() throws InvalidUsageException, OperationFailureException {
        throw new OperationFailureException("No RFID reader hardware");
    }

    public void disconnect() throws InvalidUsageException, OperationFailureException {
    }

    public static class Config {
        public Antennas Antennas = new Antennas();
        private ENUM_TRIGGER_MODE triggerMode;
        private RegulatoryConfig regulatoryConfig = new RegulatoryConfig();
        private SetAttribute attribute;
        private BATCH_MODE batchMode;
        private BEEPER_VOLUME beeperVolume;
        private boolean uniqueTagReport;
        private DYNAMIC_POWER_OPTIMIZATION dpoState;

        public void setTriggerMode(ENUM_TRIGGER_MODE mode, boolean permanent) throws InvalidUsageException, OperationFailureException { triggerMode = mode; }

        public RegulatoryConfig getRegulatoryConfig() { return regulatoryConfig; }

        public void setRegulatoryConfig(RegulatoryConfig config) { regulatoryConfig = config; }

        public void getDeviceStatus(boolean battery, boolean power, boolean temperature) throws InvalidUsageException, OperationFailureException {
        }

        public void setAttribute(SetAttribute attribute) throws InvalidUsageException, OperationFailureException { this.attribute = attribute; }

        public void setBatchMode(BATCH_MODE mode) { batchMode = mode; }

        public void setBeeperVolume(BEEPER_VOLUME volume) { beeperVolume = volume; }

        public void setUniqueTagReport(boolean enable) { uniqueTagReport = enable; }

        public void setDPOState(DYNAMIC_POWER_OPTIMIZATION state) { dpoState = state; }
    }

    public static class Actions {
        public TagAccess TagAccess = new TagAccess();
        public Inventory Inventory = new Inventory();
        public PreFilters PreFilters = new PreFilters();

        public TagData[] getReadTags(int max) { return new TagData[0]; }
    }

    public static class Inventory {
        public void perform() throws InvalidUsageException, OperationFailureException {
        }

        public void stop() throws InvalidUsageException, OperationFailureException {
        }
    }

    public static class PreFilters {
        public void deleteAll() throws InvalidUsageException, OperationFailureException {
        }
    }

    public static class Capabilities {
        public RFModes RFModes = new RFModes();
        public SupportedRegions SupportedRegions = new SupportedRegions();
    }
}
