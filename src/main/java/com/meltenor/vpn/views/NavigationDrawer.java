/*
 * A RelativeLayout that inflates the menu_drawer layout into itself and reports clicks to a
 * DrawerCallback by the clicked view's id.
 */
package com.meltenor.vpn.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltenor.vpn.R;

public class NavigationDrawer extends RelativeLayout implements View.OnClickListener {

    public interface DrawerCallback {

        void onMenuItemClick(int id);
    }
    
    private DrawerCallback drawerCallback;
    
    public NavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder();
    }


    private void initHolder() {
        // Lets the framework save and restore this view's state across configuration changes.
        setSaveEnabled(true);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.menu_drawer, this, true);
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving before a callback is set are dropped.
        if (drawerCallback != null) {
            drawerCallback.onMenuItemClick(v.getId());
        }
    }

    public final void setDrawerCallback(DrawerCallback drawerCallback) {
        this.drawerCallback = drawerCallback;
    }
}
