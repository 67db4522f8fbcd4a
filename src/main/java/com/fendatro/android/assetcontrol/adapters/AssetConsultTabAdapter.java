package com.fendatro.android.assetcontrol.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fendatro.android.assetcontrol.fragments.AssetConsultBarcodeFragment;
import com.fendatro.android.assetcontrol.fragments.AssetConsultRfidFragment;
import com.fendatro.android.assetcontrol.fragments.AssetConsultSearchFragment;

/**
 * Pages of the asset consult screen: RFID, barcode and search. The activity talks to the pages it
 * gets from getItem, so each position always returns the same instance.
 */
public class AssetConsultTabAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments = {new AssetConsultRfidFragment(), new AssetConsultBarcodeFragment(), new AssetConsultSearchFragment()};

    public AssetConsultTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
