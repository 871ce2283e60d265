/*
 * Pages through a fixed array of layout ids, making one BannerContentFragment from the id at each
 * position; the page count is the array length.
 */
package com.meltenor.vpn.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.meltenor.vpn.fragments.BannerContentFragment;

public class BannerAdapter extends FragmentPagerAdapter {

    int[] layoutIds;

    public BannerAdapter(FragmentManager fm, int[] layoutIds) {
        super(fm);
        this.layoutIds = layoutIds;
    }

    @Override
    public Fragment getItem(int position) {
        return BannerContentFragment.newInstance(layoutIds[position]);
    }

    @Override
    public int getCount() {
        return layoutIds.length;
    }
}
