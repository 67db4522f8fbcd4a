/*
 * DeviceZebraBase subclass for the RFD40: it sets the model name, clears the default region and
 * reports ENUM_TRANSPORT.ALL as its transport.
 */
package com.fendatro.android.assetcontrol.devices;

import android.content.Context;

import com.zebra.rfid.api3.ENUM_TRANSPORT;

public class DeviceRFD40 extends DeviceZebraBase {
    @Override
    protected ENUM_TRANSPORT getTransport() {
        return ENUM_TRANSPORT.ALL;
    }

    DeviceRFD40(Context context) {
        super(context);
        DEVICE_MODEL    = "RFD40";
        DEFAULT_REGION  = "";
    }
}
