package com.rallezo.core.fragments;

/**
 * Base of list screens that load in batches (BaseApplicationPaginationListFragment).
 */
public abstract class AbstractBasicListPagination extends AbstractBasicList {
}
