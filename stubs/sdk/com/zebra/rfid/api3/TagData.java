// Stand-in for the Zebra RFID API3 SDK: no reader hardware; only the members the app calls.
package com.zebra.rfid.api3;

public class TagData {
    public enum OperationCode { ACCESS_OPERATION_READ }

    private String tagID, memoryBankData;
    private short peakRSSI;
    private boolean containsLocationInfo;
    private ACCESS_OPERATION_STATUS opStatus;
    private OperationCode opCode;
    private MEMORY_BANK memoryBank;

    public String getTagID() { return tagID; }

    public short getPeakRSSI() { return peakRSSI; }

    public boolean isContainsLocationInfo() { return containsLocationInfo; }

    public ACCESS_OPERATION_STATUS getOpStatus() { return opStatus; }

    public OperationCode getOpCode() { return opCode; }

    public MEMORY_BANK getMemoryBank() { return memoryBank; }

    public String getMemoryBankData() { return memoryBankData; }
}
