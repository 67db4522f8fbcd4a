/*
 * Single no-argument callback for a device disconnection event.
 */
package com.fendatro.android.assetcontrol.interfaces;

public interface RFD8500DisconnectHandler {
    void onRFD8500Disconnected();
}
