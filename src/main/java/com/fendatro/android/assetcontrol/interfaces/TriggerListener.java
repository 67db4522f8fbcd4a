/*
 * Callback pair notified when a trigger is pressed and when it is released.
 */
package com.fendatro.android.assetcontrol.interfaces;

public interface TriggerListener {
    void onTriggerPressed();
    void onTriggerReleased();
}
