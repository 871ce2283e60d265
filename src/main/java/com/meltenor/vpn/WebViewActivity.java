/*
 * Base screen that loads a URL supplied by the subclass into a WebView and reacts to changes in
 * the network. A connectivity broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, and the refresh listener both run updateUi. When online, updateUi reloads the page
 * and hides the no-internet dialog; when offline, it hides the page and shows the dialog. The
 * WebViewClient drives the refresh spinner and keeps the page hidden after a host lookup failure.
 * Back presses step through the page history before leaving the screen.
 */
package com.meltenor.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class WebViewActivity extends Activity {

    /**
     * Set while a no-internet dialog is held; show skips creating another while it is set, and
     * hide or cancel clears it.
     */
    private AlertDialog noConnectionDialog;
    protected WebView webView;
    protected SwipeRefreshLayout refreshLayout;
    private final BroadcastReceiver connectivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUi();
        }
    };

    protected abstract @LayoutRes int getLayoutId();

    @NonNull
    protected abstract String getUrl();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout must contain the web_view and refresh_layout ids, because every
        // later step uses both views.
        setContentView(getLayoutId());
        webView = findViewById(R.id.web_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        setupWebView(savedInstanceState);
        setupRefreshLayout();
        // Registered after the views are found, because the receiver's updateUi calls touch both
        // of them.
        registerReceiver(connectivity, new IntentFilter(ConnectivityManager
                .CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectivity);
        hideNoInternetDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming only shows the dialog when offline; it does not reload the page.
        if (!isConnected()) {
            showNoInternetDialog();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the WebView history into the bundle that is later passed to restoreState.
        webView.saveState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    protected final void updateUi() {
        boolean isConnected = isConnected();
        if (isConnected) {
            webView.reload();
            hideNoInternetDialog();
        } else {
            // The page stays hidden until onPageFinished makes it visible after a successful
            // reload.
            webView.setVisibility(View.GONE);
            showNoInternetDialog();
            // No load will finish while offline, so the spinner is stopped here.
            refreshLayout.setRefreshing(false);
        }
    }

    private void setupWebView(@Nullable Bundle savedInstanceState) {
        final WebViewClientImpl webViewClient = new WebViewClientImpl();
        webView.setWebViewClient(webViewClient);
        if (savedInstanceState == null) {
            webView.loadUrl(getUrl());
        } else {
            webView.restoreState(savedInstanceState);
        }
    }

    private void setupRefreshLayout() {
        // Pull-to-refresh starts disabled, so the swipe gesture does nothing unless the layout is
        // enabled.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateUi();
            }
        });
    }

    private void showNoInternetDialog() {
        if (noConnectionDialog == null) {
            noConnectionDialog = new AlertDialog.Builder(WebViewActivity.this)
                    .setMessage(getString(R.string.no_internet_connection))
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.e("WebViewAct", "onCancel");
                            // A cancel by back press or outside tap clears the field, so a later
                            // offline event can show a fresh dialog.
                            noConnectionDialog = null;
                        }
                    })
                    .create();
            noConnectionDialog.show();
        }
    }

    private void hideNoInternetDialog() {
        if (noConnectionDialog != null) {
            noConnectionDialog.dismiss();
            noConnectionDialog = null;
        }
    }

    private boolean isConnected() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Having no active network counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }


    private class WebViewClientImpl extends WebViewClient {
        private boolean hostLookUp;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel links go to the dialer and return true so the WebView does not try to load them;
            // every other URL returns false and loads in place.
            if (url.startsWith("tel:")) {
                try {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e("WebViewAct", "no dialer for " + url);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            refreshLayout.setRefreshing(true);
            // Reset at each load start so an earlier error does not carry over.
            hostLookUp = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            refreshLayout.setRefreshing(false);
            // A load that failed host lookup leaves visibility unchanged, so a page that updateUi
            // hid stays hidden.
            if (!hostLookUp) {
                webView.setVisibility(View.VISIBLE);
                hostLookUp = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only a host lookup error sets the flag; any other error code clears it.
            hostLookUp = errorCode == ERROR_HOST_LOOKUP;
        }

    }
}
