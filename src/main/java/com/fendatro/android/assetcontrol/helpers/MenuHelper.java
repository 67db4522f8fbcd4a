/*
 * Shows a view only when Application.PERMISSIONS grants the given module.
 */
package com.fendatro.android.assetcontrol.helpers;

import android.view.View;

import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.enumerators.SYSTEM_MODULE;

public class MenuHelper {

    public static void enableMenu(View view, SYSTEM_MODULE module){
        // Hiding first means a view that was visible before is hidden again when the permission is
        // missing.
        view.setVisibility(View.GONE);

        if(Application.PERMISSIONS.hasPermission(module)){
            view.setVisibility(View.VISIBLE);
        }
    }
}
