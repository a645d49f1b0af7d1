package com.renrira.ssms.util;

/**
 * Told the new page (or its value) when a pager moves.
 */
public interface PageChangeListener<T> {
    void onPageChanged(T page);
}
