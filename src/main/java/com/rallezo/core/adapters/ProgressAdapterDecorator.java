/*
 * Wraps a ListAdapter and appends one footer row for paginated loading: a progress view while a
 * batch loads, or an end view once no more items exist. onStartNewButchLoading,
 * onFinishNewButchLoading and onNoMoreItems flip two flags and call notifyDataSetChanged on the
 * wrapped adapter, where observers are registered. getCount adds the footer row, and getView
 * serves it at the last position and delegates all other rows.
 */
package com.rallezo.core.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.rallezo.core.fragments.PaginationProgressable;

/**
 * Abstract decorator for all types adapters who show progress when pagination
 * For showing progress item getView() and getCount() must be redefined
 *
 */
public abstract class ProgressAdapterDecorator extends AdapterDecorator implements PaginationProgressable {
    private Context context;
    private View progressView;
    private View endView;
    private boolean isShowProgress = false;
    private boolean isEnd = false;
    /**
     * Stays -1 until setLimitOfLoadingItems is called; getAllItemsCount returns it unchanged.
     */
    private long maxItemsCount = -1;

    public ProgressAdapterDecorator(ListAdapter adapter, Context context) {
        super(adapter);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Total limit of items loading.
     *
     * @param maxItemsCount total limit of items loading
     */
    public void setLimitOfLoadingItems(long maxItemsCount) {
        this.maxItemsCount = maxItemsCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The end view wins: once isEnd is set, this branch is skipped even if a later
        // onStartNewButchLoading sets isShowProgress again.
        if (isShowProgress && !isEnd && (position == getCount() - 1)) {
            if (progressView == null) {
                progressView = getProgressView();
            }
            return progressView;
        } else if (isEnd && (position == getCount() - 1)){
            if (endView == null) {
                endView = getEndView();
            }
            return endView;
        }else {
            // A recycled footer view must not reach the wrapped adapter as convertView, so it
            // receives null and builds its own row.
            return convertView == null || convertView== endView
                    || convertView == progressView ?
                    decoratedAdapter.getView(position, null, parent) :
                    decoratedAdapter.getView(position, convertView, parent);
        }
    }

    @Override
    public int getCount() {
        // Example: 10 wrapped items with a footer shown gives 11, so position 10 is the footer
        // row.
        return (isShowProgress || isEnd) ? decoratedAdapter.getCount() + 1 : decoratedAdapter.getCount();
    }

    @Override
    public void onStartNewButchLoading() {
        isShowProgress = true;
        if (isBaseAdapter)
            ((BaseAdapter) decoratedAdapter).notifyDataSetChanged();
    }

    @Override
    public void onFinishNewButchLoading() {
        isShowProgress = false;
        if (isBaseAdapter)
            ((BaseAdapter) decoratedAdapter).notifyDataSetChanged();
    }

    @Override
    public long getAllItemsCount() {
        return maxItemsCount;
    }


    @Override
    public void onNoMoreItems() {
        isShowProgress = false;
        isEnd = true;
        if (isBaseAdapter)
            ((BaseAdapter) decoratedAdapter).notifyDataSetChanged();
    }

    protected abstract View getProgressView();

    protected abstract View getEndView();
}
