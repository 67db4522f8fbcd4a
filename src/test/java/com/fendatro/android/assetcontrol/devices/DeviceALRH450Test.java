/*
 * Tests the ALR-H450 device against a bare RFIDReader that is put straight into the device's
 * private reader field, so configure(), isInValidState() and close() act on it without opening any
 * hardware. One test checks that the power set on a Configuration reaches the reader. The other
 * checks that close() takes the device out of its valid state.
 */
package com.fendatro.android.assetcontrol.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alien.rfid.RFIDReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The ALR-H450's reader, which no hardware here opens: it is handed to the device as open() keeps it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceALRH450Test {

    @Test
    public void thePowerTypedOnTheAntennaPageIsTheOneGivenToTheReader() throws Exception {
        DeviceALRH450 device = new DeviceALRH450(RuntimeEnvironment.getApplication());
        RFIDReader reader = new RFIDReader();
        // The field is private, so setAccessible(true) must come before set(), or reflection
        // throws IllegalAccessException.
        Field opened = DeviceALRH450.class.getDeclaredField("reader");
        opened.setAccessible(true);
        opened.set(device, reader);

        Configuration configuration = new Configuration();
        // setPower takes a short, so the literal is cast; the assertion below expects the same 17
        // back from the reader.
        configuration.setPower((short) 17);
        device.configure(configuration);

        assertEquals(17, reader.getPower());
    }

    @Test
    public void aClosedReaderIsNoLongerInAValidState() throws Exception {
        DeviceALRH450 device = new DeviceALRH450(RuntimeEnvironment.getApplication());
        Field opened = DeviceALRH450.class.getDeclaredField("reader");
        opened.setAccessible(true);
        opened.set(device, new RFIDReader());
        assertTrue(device.isInValidState());

        device.close();
        assertFalse(device.isInValidState());
    }
}
