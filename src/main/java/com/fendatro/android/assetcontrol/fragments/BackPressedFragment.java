/*
 * Base class for fragments that handle back presses and show or hide views by permission.
 * Subclasses assign activity and implement onBackPressed. findViewById searches the activity's
 * hierarchy rather than the fragment's own view, and returns null until activity is set. Both
 * enableField variants apply one visibility to every given id.
 */
package com.fendatro.android.assetcontrol.fragments;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.enumerators.SYSTEM_MODULE;

public abstract class BackPressedFragment extends Fragment {

    protected AppCompatActivity activity;

    public abstract void onBackPressed();

    public <T extends View> T findViewById(int resId) {
        if (activity == null)
            return null;
        else
            return activity.findViewById(resId);
    }

    public void enableField(SYSTEM_MODULE module, int... ids) {

        int visible = Application.PERMISSIONS.hasPermission(module) ? View.VISIBLE : View.GONE;
        for (int id : ids) {
            View view = findViewById(id);
            view.setVisibility(visible);
        }

    }

    public void enableField(SYSTEM_MODULE[] modules, int... ids) {

        // Starts false, so the views become visible when any module is permitted, and an empty
        // modules array hides them all.
        boolean enabled = false;
        for (SYSTEM_MODULE module : modules)
            enabled |= Application.PERMISSIONS.hasPermission(module);

        int visible = enabled ? View.VISIBLE : View.GONE;
        for (int id : ids) {
            View view = findViewById(id);
            view.setVisibility(visible);
        }

    }
}
