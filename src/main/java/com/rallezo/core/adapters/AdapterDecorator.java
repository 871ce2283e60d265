/*
 * Wraps any Adapter and forwards every BaseAdapter call to it, so subclasses override only the
 * calls they change. Observer registration goes to the wrapped adapter, so views bound to the
 * decorator are refreshed when the wrapped adapter notifies. Type flags computed in the
 * constructor decide whether ListAdapter and SpinnerAdapter calls can be forwarded or fall back to
 * a default.
 */
package com.rallezo.core.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Abstract decorator for all types adapters
 *
 */
public abstract class AdapterDecorator extends BaseAdapter {

    protected Adapter decoratedAdapter;

    public Adapter getDecoratedAdapter() {
        return decoratedAdapter;
    }

    /**
     * These flags are computed only in the constructor, so assigning a different decoratedAdapter
     * later would leave them describing the old adapter.
     */
    protected boolean isBaseAdapter;
    protected boolean isListAdapter;
    protected boolean isSpinnerAdapter;

    public AdapterDecorator(Adapter adapter) {
        this.decoratedAdapter = adapter;

        isBaseAdapter = decoratedAdapter instanceof BaseAdapter;
        isListAdapter = decoratedAdapter instanceof ListAdapter;
        isSpinnerAdapter = decoratedAdapter instanceof SpinnerAdapter;
    }

    /**
     * Observers attach to the wrapped adapter rather than to this BaseAdapter, so calling this
     * class's own notifyDataSetChanged does not reach them; subclasses must notify through the
     * wrapped adapter.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        decoratedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        decoratedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return decoratedAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return decoratedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return decoratedAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return decoratedAdapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return decoratedAdapter.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return decoratedAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return decoratedAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return decoratedAdapter.isEmpty();
    }

    /**
     * A plain Adapter has no enabled state, so every item is treated as enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return isListAdapter ? ((ListAdapter) decoratedAdapter).areAllItemsEnabled() : true;
    }

    @Override
    public boolean isEnabled(int position) {
        return isListAdapter ? ((ListAdapter) decoratedAdapter).isEnabled(position) : true;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Without a SpinnerAdapter there is no drop-down view to forward to, so null is returned.
        return isSpinnerAdapter ? ((SpinnerAdapter) decoratedAdapter).getDropDownView(position, convertView, parent) : null;
    }

}
