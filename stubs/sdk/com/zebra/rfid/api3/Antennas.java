// Stand-in for the Zebra RFID API3 SDK: no reader hardware; only the members the app calls.
package com.zebra.rfid.api3;

/**
 * Keeps one RF config and one singulation control for every antenna and ignores the antenna
 * argument, unlike the SDK, which reads and writes these on the connected reader for the given
 * antenna.
 */
public class Antennas {
    private AntennaRfConfig antennaRfConfig = new AntennaRfConfig();
    private SingulationControl singulationControl = new SingulationControl();

    public AntennaRfConfig getAntennaRfConfig(int antenna) throws InvalidUsageException, OperationFailureException { return antennaRfConfig; }

    public void setAntennaRfConfig(int antenna, AntennaRfConfig config) throws InvalidUsageException, OperationFailureException { antennaRfConfig = config; }

    public SingulationControl getSingulationControl(int antenna) throws InvalidUsageException, OperationFailureException { return singulationControl; }

    public void setSingulationControl(int antenna, SingulationControl control) throws InvalidUsageException, OperationFailureException { singulationControl = control; }

    public static class AntennaRfConfig {
        private short transmitPowerIndex, rfModeTableIndex;
        private int tari;

        public void setTransmitPowerIndex(short index) { transmitPowerIndex = index; }

        public short getTransmitPowerIndex() { return transmitPowerIndex; }

        public void setTari(int tari) { this.tari = tari; }

        public int getTari() { return tari; }

        public void setrfModeTableIndex(short index) { rfModeTableIndex = index; }
    }

    public static class SingulationControl {
        public Action Action = new Action();
        private short tagPopulation;
        private SESSION session;

        public void setTagPopulation(short population) { tagPopulation = population; }

        public short getTagPopulation() { return tagPopulation; }

        public void setSession(SESSION session) { this.session = session; }

        public static class Action {
            private INVENTORY_STATE inventoryState;
            private SL_FLAG slFlag;

            public void setInventoryState(INVENTORY_STATE state) { inventoryState = state; }

            public void setSLFlag(SL_FLAG flag) { slFlag = flag; }
        }
    }
}
