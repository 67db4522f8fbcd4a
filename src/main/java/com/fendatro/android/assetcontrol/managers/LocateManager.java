/*
 * Turns tag reads into a proximity percentage for the tags being searched. getPercentForEpc
 * ignores invalid or non-target EPCs and passes the result to the listener; targets are the two
 * set by setTargets plus the set given to the constructor.
 */
package com.fendatro.android.assetcontrol.managers;

import android.content.Context;

import com.fendatro.android.assetcontrol.core.Application;

import java.util.HashSet;

public class LocateManager {
    private static final int ABS_MAX_RSSI = 70;
    private static final int ABS_MIN_RSSI = 30;
    private static final int MAX_RSSI_DIFFERENCE = ABS_MAX_RSSI - ABS_MIN_RSSI;
    private static final double RSSI_ADJUST_INDEX = 2.0;
    private final Context context;

    private HashSet<String> targets = new HashSet<>();
    private String target1;
    private String target2;

    public interface OnTagLocatedListener {
        void OnSuccess(double percentage);
    }

    public LocateManager(Context context){
        this.context = context;
    }

    public LocateManager(Context context, HashSet<String> targets){
        this.context = context;
        this.targets = targets;
    }

    public void setTargets(String target1, String target2){
        this.target1 = target1;
        this.target2 = target2;
    }

    public void getPercentForEpc(String epc, String rssi, OnTagLocatedListener listener){
        if(!isTargetEpc(epc)) return;

        // Example: rssi "-50" gives (−50+70)×2 = 40, and "-20" gives 100 after the cap; only the
        // upper bound is capped, so values below −70 give a negative result, and a non-numeric
        // rssi throws.
        double percentage = Math.min((Double.parseDouble(rssi) + ABS_MAX_RSSI) * RSSI_ADJUST_INDEX, 100);

        listener.OnSuccess(percentage);
    }

    private boolean isTargetEpc(String epc){
        if(!Application.EPC_INFO.isValidEpc(epc)) {
            return false;
        }

        return epc.equals(target1) || epc.equals(target2) || targets.contains(epc);
    }
}
