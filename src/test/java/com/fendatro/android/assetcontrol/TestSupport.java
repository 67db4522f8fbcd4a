package com.fendatro.android.assetcontrol;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Shared steps of the tests and the start: the licence a validation leaves, waiting, reading the screen. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Stores what a validated licence leaves in LicenseManager's preferences. */
    public static void storeLicence(int clientId, String baseUrl, String epcHeader, boolean standalone) {
        RuntimeEnvironment.getApplication().getSharedPreferences("LICENSE_PREFS", Context.MODE_PRIVATE).edit()
                .putInt("PREF_CLIENT_ID", clientId)
                .putString("PREF_BASE_URL", baseUrl)
                .putString("PREF_EPC_HEADER", epcHeader)
                .putBoolean("PREF_IS_STANDALONE", standalone)
                .commit();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the last Snackbar shown in the activity, or null. */
    public static String snackbarText(Activity activity) {
        ShadowLooper.idleMainLooper();
        TextView found = last(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return found == null ? null : found.getText().toString();
    }

    private static TextView last(View view, int id) {
        TextView found = view.getId() == id ? (TextView) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView child = last(((ViewGroup) view).getChildAt(i), id);
                if (child != null) {
                    found = child;
                }
            }
        }
        return found;
    }

    /** The visible texts of a view tree, one line each: what the screen shows. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String shown = textView.getText().length() == 0 && textView instanceof EditText && textView.getHint() != null
                    ? "[" + textView.getHint() + "]" : textView.getText().toString();
            if (!shown.isEmpty()) {
                text.append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
