package com.meltenor.vpn;

import android.app.Activity;
import android.os.Bundle;

import com.meltenor.vpn.fragments.StartFragment;

/**
 * The launcher entry: shows StartFragment, which opens the next screen and finishes this one.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new StartFragment())
                    .commit();
        }
    }
}
