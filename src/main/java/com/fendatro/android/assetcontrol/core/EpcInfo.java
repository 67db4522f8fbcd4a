/*
 * Reads the EPC header from LicenseManager once, at construction, and checks tag EPCs against it.
 * With a null or empty header every EPC is valid; otherwise an EPC must start with the header.
 */
package com.fendatro.android.assetcontrol.core;

import android.content.Context;

import com.fendatro.android.assetcontrol.managers.LicenseManager;

public class EpcInfo {

    private String epcHeader;

    public EpcInfo(Context context) {

        LicenseManager licenseManager = new LicenseManager(context);

        epcHeader = licenseManager.getEpcHeader();
    }

    public String getEpcHeader() {

        return epcHeader;
    }

    public boolean isValidEpc(String epc) {

        boolean isValid;

        if (epcHeader == null || epcHeader.isEmpty()) {
            isValid = true;

        } else {
            isValid = epc.startsWith(epcHeader);
        }

        return isValid;
    }
}
