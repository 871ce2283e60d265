package com.rallezo.core.fragments;

/**
 * Base of list screens (BaseApplicationListFragment).
 */
public abstract class AbstractBasicList extends AbstractBasic {
}
