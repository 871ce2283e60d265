/*
 * A start screen that, on its first resume, waits 1.5 seconds and then opens either Launcher or
 * PrivacyPolicyActivity and finishes the current activity. The choice depends on whether Hawk
 * holds a true privacy-policy-accepted flag. needCommit makes sure the delayed jump is scheduled
 * only once across resumes. onDestroy drops any pending jump. initViews overwrites the stored
 * location JSON with an empty string.
 */
package com.meltenor.vpn.fragments;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.rallezo.tool.core.Preferences;
import com.orhanobut.hawk.Hawk;
import com.meltenor.vpn.Constants;
import com.meltenor.vpn.Launcher;
import com.meltenor.vpn.PrivacyPolicyActivity;
import com.meltenor.vpn.R;
import com.meltenor.vpn.fragments.base.BaseApplicationFragment;
import com.meltenor.vpn.utils.Utils;

public class StartFragment extends BaseApplicationFragment {

        /**
         * Cleared on the first resume, so later resumes schedule no second jump.
         */
        private Boolean needCommit = true;
        /**
         * Holds the delayed jump so onDestroy can cancel it through the same handler.
         */
        private final Handler handler = new Handler();


        @Override
        protected int getLayoutId() {
            return R.layout.fragment_start;
        }

        @Override
        protected int getHeaderIconsPolicy() {
            return 0;
        }

        @Override
        public void onRefresh() {

        }

    @Override
    public void onResume() {
        super.onResume();
        if (needCommit) {
            needCommit = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Class nextActivity;
                    // Defaults to false, so when the flag was never stored the privacy policy
                    // screen opens.
                    if (Hawk.get(Constants.PRIVACY_POLICY_ACCEPTED,false)){
                        nextActivity = Launcher.class;
                    } else {
                        nextActivity = PrivacyPolicyActivity.class;
                    }
                    Intent intent = new Intent(getActivity(),nextActivity);
                    startActivity(intent);
                    // Finishing the activity keeps the back button on the next screen from
                    // returning here.
                    getActivity().finish();
                }
            }, 1500);
        }
    }

    @Override
    public void onDestroy() {
        // The start screen was left before the delay ended: nothing is opened from it.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }



        @Override
        protected void initViews(View contentView) {
            Preferences preferences = new Preferences(getActivity(),Launcher.class.getSimpleName());
            // Runs each time the views are built.
            preferences.putString(Utils.Constants.LOCATION_JSON, "");
        }
    }
