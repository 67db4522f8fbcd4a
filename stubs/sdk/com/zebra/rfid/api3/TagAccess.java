// Stand-in for the Zebra RFID API3 SDK: no reader hardware; only the members the app calls.
package com.zebra.rfid.api3;

import java.util.EnumMap;
import java.util.Map;

/**
 * Read, write and lock do nothing and never throw, while the SDK runs them on a tag through the
 * reader; the parameter classes only store what they are given.
 */
public class TagAccess {
    public void readEvent(ReadAccessParams params, Object accessFilter, Object antennaInfo) throws InvalidUsageException, OperationFailureException {
    }

    public void writeWait(String tagId, WriteAccessParams params, Object accessFilter, Object antennaInfo) throws InvalidUsageException, OperationFailureException {
    }

    public void lockWait(String tagId, LockAccessParams params, Object accessFilter) throws InvalidUsageException, OperationFailureException {
    }

    public class ReadAccessParams {
        private int count, offset;
        private MEMORY_BANK memoryBank;

        public void setCount(int count) { this.count = count; }

        public void setOffset(int offset) { this.offset = offset; }

        public void setMemoryBank(MEMORY_BANK memoryBank) { this.memoryBank = memoryBank; }
    }

    public class WriteAccessParams {
        private long accessPassword;
        private int writeDataLength, offset;
        private MEMORY_BANK memoryBank;
        private String writeData;

        public void setAccessPassword(long password) { accessPassword = password; }

        public void setWriteDataLength(int length) { writeDataLength = length; }

        public void setMemoryBank(MEMORY_BANK memoryBank) { this.memoryBank = memoryBank; }

        public void setOffset(int offset) { this.offset = offset; }

        public void setWriteData(String data) { writeData = data; }
    }

    public class LockAccessParams {
        private long accessPassword;
        private final Map<LOCK_DATA_FIELD, LOCK_PRIVILEGE> privileges = new EnumMap<>(LOCK_DATA_FIELD.class);

        public void setAccessPassword(long password) { accessPassword = password; }

        public void setLockPrivilege(LOCK_DATA_FIELD field, LOCK_PRIVILEGE privilege) { privileges.put(field, privilege); }
    }
}
