/*
 * Callback that receives a battery level, a charging flag and charging text.
 */
package com.fendatro.android.assetcontrol.interfaces;

public interface BatteryStatusListener {
    void onBatteryStatus(int level, boolean charging, String chargingText);
}
