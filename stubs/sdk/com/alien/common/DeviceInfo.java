// Stand-in for the Alien device SDK: no reader hardware; only the members the app calls.
package com.alien.common;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
    public DeviceInfo(Context context) {
    }

    public String getModel() { return Build.MODEL; }
}
