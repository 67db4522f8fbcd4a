/*
 * A Robolectric test of the licence activation screen, with a BackendStub on port 8090 started
 * before each test and stopped after it. An empty plan is refused on the screen with a snackbar
 * and the button stays enabled. A filled plan disables the button while the request runs; once the
 * server refuses it, the button is enabled again, the unauthorized message shows and no client id
 * is stored.
 */
package com.fendatro.android.assetcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.fendatro.android.assetcontrol.activities.LicenseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        // Port 8090 is fixed here, unlike the free port that BackendSupport asks for.
        backend = new BackendStub(8090);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void anEmptyPlanIsAskedForAndAPlanIsRefusedByTheLicenceServer() {
        LicenseActivity activity = Robolectric.setupActivity(LicenseActivity.class);
        Button activate = activity.findViewById(R.id.button_activate);

        activate.performClick();
        assertEquals(activity.getString(R.string.error_complete_license), TestSupport.snackbarText(activity));
        assertTrue(activate.isEnabled());

        ((EditText) activity.findViewById(R.id.edit_plan)).setText("PLAN-2026");
        activate.performClick();
        // The button is disabled while the request runs; waiting for it to be enabled again is how
        // the test knows that the answer came back.
        assertFalse(activate.isEnabled());
        TestSupport.waitFor(activate::isEnabled);

        assertEquals(activity.getString(R.string.license_error_unauthorized), TestSupport.snackbarText(activity));
        // A refused plan leaves PREF_CLIENT_ID unset in LICENSE_PREFS.
        assertFalse(activity.getSharedPreferences("LICENSE_PREFS", Context.MODE_PRIVATE).contains("PREF_CLIENT_ID"));
    }
}
