package com.rallezo.core.fragments;

/**
 * Told by a paginating list how its batch loading goes, e.g. to show a progress row.
 */
public interface PaginationProgressable {

    void onStartNewButchLoading();

    void onFinishNewButchLoading();

    /**
     * Total number of items that may be loaded, -1 when unknown.
     */
    long getAllItemsCount();

    void onNoMoreItems();
}
