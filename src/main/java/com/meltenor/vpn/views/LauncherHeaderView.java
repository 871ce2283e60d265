/*
 * A header view that inflates its own layout into itself and forwards clicks on its menu and info
 * buttons to one HeaderCallback. The view is the click listener for both buttons, and onClick
 * tells them apart by reference.
 */
package com.meltenor.vpn.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltenor.vpn.R;

/**
 * Launcher's header: the menu button (drawer) and the info button (banner).
 */
public class LauncherHeaderView extends RelativeLayout implements View.OnClickListener {

    public interface HeaderCallback {

        void onMenuClick();

        void onInfoClick();
    }

    /**
     * onClick calls this with no null check, so setHeaderCallback has to run before either button
     * can be clicked.
     */
    private HeaderCallback headerCallback;
    private View menu;
    private View info;

    public LauncherHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the layout's views become children of this RelativeLayout, which
        // lets the findViewById calls below find them.
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_launcher_header, this, true);
        menu = findViewById(R.id.ib_menu);
        info = findViewById(R.id.ib_info);
        menu.setOnClickListener(this);
        info.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares by identity with the stored buttons; a click from any other view does nothing.
        if (v == menu) {
            headerCallback.onMenuClick();
        } else if (v == info) {
            headerCallback.onInfoClick();
        }
    }

    public void setHeaderCallback(HeaderCallback headerCallback) {
        this.headerCallback = headerCallback;
    }

    public View getMenu() {
        return menu;
    }

    public View getInfo() {
        return info;
    }
}
