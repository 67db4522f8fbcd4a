/*
 * DeviceZebraBase subclass for the MC333R, which sets its model name and reports
 * ENUM_TRANSPORT.SERVICE_SERIAL as its transport.
 */
package com.fendatro.android.assetcontrol.devices;

import android.content.Context;

import com.zebra.rfid.api3.ENUM_TRANSPORT;

public class DeviceMC333R extends DeviceZebraBase {
    @Override
    protected ENUM_TRANSPORT getTransport() {
        return ENUM_TRANSPORT.SERVICE_SERIAL;
    }

    DeviceMC333R(Context context) {
        super(context);
        DEVICE_MODEL = "MC333R";
    }
}
