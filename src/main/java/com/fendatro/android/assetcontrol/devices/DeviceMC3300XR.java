/*
 * DeviceZebraBase subclass for the MC3300XR: it sets the model name, clears the default region and
 * reports ENUM_TRANSPORT.ALL as its transport.
 */
package com.fendatro.android.assetcontrol.devices;

import android.content.Context;

import com.zebra.rfid.api3.ENUM_TRANSPORT;

public class DeviceMC3300XR extends DeviceZebraBase {
    @Override
    protected ENUM_TRANSPORT getTransport() {
        return ENUM_TRANSPORT.ALL;
    }

    DeviceMC3300XR(Context context) {
        super(context);
        DEVICE_MODEL    = "MC3300XR";
        DEFAULT_REGION  = "";
    }
}
