/*
 * Maps each item to a view type, and each view type to the layout inflated for it.
 */
package com.fendatix.common.adapter;

/**
 * Several row layouts in one {@link SuperAdapter}: one layout per view type.
 */
public interface IMulItemViewType<T> {

    int getViewTypeCount();

    int getItemViewType(int position, T t);

    int getLayoutId(int viewType);
}
