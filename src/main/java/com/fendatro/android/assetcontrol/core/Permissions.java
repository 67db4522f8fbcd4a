/*
 * Decides whether the signed-in account may use a SYSTEM_MODULE. hasPermission allows CONSULT and
 * LOCALIZATION outright and denies modules it does not list. It sends the rest to checkPermission,
 * which matches module names against the account's comma-separated permission string from
 * AccountManager.
 */
package com.fendatro.android.assetcontrol.core;

import android.content.Context;

import com.fendatro.android.assetcontrol.enumerators.SYSTEM_MODULE;
import com.fendatro.android.assetcontrol.managers.AccountManager;

public class Permissions {
    private final AccountManager accountManager;
    Permissions(Context context) {
        accountManager = new AccountManager(context);
    }

    public boolean hasPermission(SYSTEM_MODULE module) {
        switch (module) {
            case STOCK_AUDIT:
            case GENERAL_AUDIT:
            case SHIPPING:
            case RECEPTION:
            case ENROLL:
            case STATISTICS_RECEIVE:
            case STATISTICS_SENT:
            case SETTINGS:
                return checkPermission(module);
            case CONSULT:
            case LOCALIZATION:
                return true;
            default:
                return false;

        }
    }

    private boolean checkPermission(SYSTEM_MODULE module) {
        if (module == SYSTEM_MODULE.CONSULT || module == SYSTEM_MODULE.LOCALIZATION)
            return true;

        // Splitting an empty string yields one empty element, which is the case the empty-list
        // check below tests.
        String[] permitions = accountManager.getPermissions().split(",");
        // Shipping and reception are open when Application.CLIENT_ID is 0. Otherwise they, like
        // both statistics modules, are denied whatever the list holds.
        if ((module == SYSTEM_MODULE.SHIPPING || module == SYSTEM_MODULE.RECEPTION) && Application.CLIENT_ID == 0)
            return true;

        if (module == SYSTEM_MODULE.SHIPPING || module == SYSTEM_MODULE.RECEPTION || module == SYSTEM_MODULE.STATISTICS_RECEIVE || module == SYSTEM_MODULE.STATISTICS_SENT)
            return false;

        // An empty permission list grants access to every module
        if (permitions.length == 0 || permitions[0].equals("")) return true;
        // Entries are compared with exact String.equals against module.toString() and are not
        // trimmed, so any text around a comma becomes part of the entry compared.
        for (String permition : permitions) {
            if (permition.equals(module.toString())) return true;
        }
        return false;
    }
}
