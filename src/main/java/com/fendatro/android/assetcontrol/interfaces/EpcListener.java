/*
 * Callback that receives an EPC string together with a description string.
 */
package com.fendatro.android.assetcontrol.interfaces;

public interface EpcListener {
    void onEpcListened(String epc, String description);
}
