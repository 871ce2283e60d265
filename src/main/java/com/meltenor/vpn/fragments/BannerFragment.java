/*
 * A screen that pages through two banner layouts, paid first and then free, in a ViewPager with a
 * circle indicator. initViews looks up the pager and the indicator, and initContent wires them, so
 * it needs both lookups to succeed. onResume only logs the names of the activity's back-stack
 * entries.
 */
package com.meltenor.vpn.fragments;

import android.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.rallezo.core.fragments.AbstractBasic;
import com.meltenor.vpn.R;
import com.meltenor.vpn.adapters.BannerAdapter;

import me.relex.circleindicator.CircleIndicator;

public class BannerFragment extends AbstractBasic{
    CircleIndicator viewPagerIndicator;
    ViewPager viewPager;
    BannerAdapter bannerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_banner;
    }

    @Override
    protected void initViews(View fragmentView) {
        viewPagerIndicator = fragmentView.findViewById(R.id.indicator);
        viewPager = fragmentView.findViewById(R.id.banner_view_pager);
    }

    @Override
    protected int getHeaderIconsPolicy() {
        return 0;
    }

    @Override
    protected void initContent() {
        super.initContent();
        // Built on the child fragment manager, so the page fragments are nested in this fragment
        // rather than added to the activity.
        bannerAdapter = new BannerAdapter(getChildFragmentManager(), new int[]{R.layout.fragment_content_banner_paid,R.layout.fragment_content_banner_free});
        viewPager.setAdapter(bannerAdapter);
        // Called after setAdapter, so the indicator can read the page count from the pager's
        // adapter.
        viewPagerIndicator.setViewPager(viewPager);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentManager fm = getActivity().getFragmentManager();
        // Uses the activity's platform FragmentManager; each entry name is logged under the tag
        // "FragmentManager".
        for(int entry = 0; entry < fm.getBackStackEntryCount(); entry++){
            Log.i("FragmentManager", "Found fragment: " + fm.getBackStackEntryAt(entry).getName());
        }
    }
}
