// Stand-in for the Zebra RFID API3 SDK: no reader hardware; only the members the app calls.
package com.zebra.rfid.api3;

import android.content.Context;

import java.util.ArrayList;

public class Readers {
    public Readers(Context context, ENUM_TRANSPORT transport) {
    }

    public static void attach(RFIDReaderEventHandler handler) {
    }

    public ArrayList<ReaderDevice> GetAvailableRFIDReaderList() {
        return new ArrayList<>();
    }

    public interface RFIDReaderEventHandler {
        void RFIDReaderAppeared(ReaderDevice device);

        void RFIDReaderDisappeared(ReaderDevice device);
    }
}
