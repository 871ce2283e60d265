/*
 * One page of the banner pager, with its layout id passed in the fragment arguments. For any
 * layout except the free one, it looks up a buy button and labels it from stored preferences,
 * falling back to a string resource. A tap on the button logs an event to Firebase Analytics,
 * Yandex Metrica and AppsFlyer, then commits a PaymentFragment. initViews relies on the
 * preferences created in onCreate.
 */
package com.meltenor.vpn.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rallezo.core.fragments.AbstractBasic;
import com.rallezo.tool.core.Preferences;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltenor.vpn.Constants;
import com.meltenor.vpn.Launcher;
import com.meltenor.vpn.R;
import com.meltenor.vpn.utils.AppsFlyerHelper;
import com.meltenor.vpn.utils.Utils;
import com.yandex.metrica.YandexMetrica;

public class BannerContentFragment extends AbstractBasic implements View.OnClickListener {
    Preferences preferences;
    Button buttonBuy;

    /**
     * The layout id goes into the arguments bundle, which the platform restores when it recreates
     * the fragment.
     */
    public static BannerContentFragment newInstance(int layoutId) {
        Bundle args = new Bundle();
        args.putInt(Constants.BANNER_LAYOUT_ID_TAG,layoutId);
        BannerContentFragment fragment = new BannerContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new Preferences(getActivity(), Launcher.class.getSimpleName());
    }

    @Override
    protected int getLayoutId() {
        // Falls back to 0 when the key is absent; the fragment must be built through newInstance,
        // since otherwise getArguments() returns null.
        return getArguments().getInt(Constants.BANNER_LAYOUT_ID_TAG,0);
    }

    @Override
    protected void initViews(View contentView) {
        // The free layout has no buy button, so the lookup is skipped; every other layout passed
        // in must contain R.id.button_buy_banner.
        if (!isFreeBanner()){
            buttonBuy = contentView.findViewById(R.id.button_buy_banner);
            buttonBuy.setText(preferences.getString(Utils.Constants.BUTTON_BUY_TEXT,getResources().getString(R.string.my_acc_title)));
        }
    }

    @Override
    protected void initListeners(View contentView) {
        super.initListeners(contentView);
        // This repeats the check from initViews, because buttonBuy stays null on the free page.
        if (!isFreeBanner()){
            buttonBuy.setOnClickListener(this);
        }
    }

    @Override
    public void onRefresh() {

    }

    private boolean isFreeBanner(){
        // For example, newInstance(R.layout.fragment_content_banner_paid) stores the paid id, so
        // this returns false and the buy button is shown.
        return getArguments().getInt(Constants.BANNER_LAYOUT_ID_TAG,0) == R.layout.fragment_content_banner_free;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.button_buy_banner:
                Bundle bundle = new Bundle();
                // The key is the category string and the value is the action string; the same
                // action string is the Yandex event name below.
                bundle.putString(getString(R.string.google_analytics_category), getString(R.string.google_analytics_action_my_true));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                mFirebaseAnalytics.logEvent(getString(R.string.google_analytics_category), bundle);
                YandexMetrica.reportEvent(getString(R.string.google_analytics_action_my_true));
                AppsFlyerHelper.sendButtonClick(getActivity(),"Click on buy button from banner");
                commit(new PaymentFragment(),PaymentFragment.class.getSimpleName(),null);
                break;
        }
    }

    @Override
    protected int getHeaderIconsPolicy() {
        return 0;
    }
}
