/*
 * DeviceZebraBase subclass for the RFD2000, which sets its model name and reports
 * ENUM_TRANSPORT.SERVICE_SERIAL as its transport.
 */
package com.fendatro.android.assetcontrol.devices;

import android.content.Context;

import com.zebra.rfid.api3.ENUM_TRANSPORT;

public class DeviceRFD2000 extends DeviceZebraBase {
    @Override
    protected ENUM_TRANSPORT getTransport() {
        return ENUM_TRANSPORT.SERVICE_SERIAL;
    }

    DeviceRFD2000(Context context) {
        super(context);
        DEVICE_MODEL = "RFD2000";
    }
}
