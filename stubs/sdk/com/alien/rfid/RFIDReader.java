// Stand-in for the Alien RFID SDK: no reader hardware; only the members the app calls.
package com.alien.rfid;

/**
 * Here inventory never calls the callback and isRunning stays false, so no tags arrive.
 */
public class RFIDReader {
    private int q, power;
    private Session session;

    public void inventory(RFIDCallback callback) throws ReaderException {
    }

    public void inventory(RFIDCallback callback, Mask mask) throws ReaderException {
    }

    public boolean isRunning() { return false; }

    public void stop() throws ReaderException {
    }

    public void close() {
    }

    public void setQ(int value) throws ReaderException { q = value; }

    public int getQ() throws ReaderException { return q; }

    public void setPower(int value) throws ReaderException { power = value; }

    public int getPower() throws ReaderException { return power; }

    public void setSession(Session value) throws ReaderException { session = value; }
}
