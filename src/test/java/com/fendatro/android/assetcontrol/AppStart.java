package com.fendatro.android.assetcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendStub;

/**
 * The app's start (README): the backend stand-in on this machine, then the manifest's launcher
 * activity started as Android starts it, and what its screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendStub backend = new BackendStub(8090);
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            TestSupport.waitFor(() -> true);
            System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
            System.out.print(TestSupport.screenText(activity.getWindow().getDecorView()));
        } finally {
            backend.stop();
        }
    }
}
