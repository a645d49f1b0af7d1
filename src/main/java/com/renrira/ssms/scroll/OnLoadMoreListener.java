/*
 * Called once each time the adapter appends its footer and wants the next page.
 */
package com.renrira.ssms.scroll;

public interface OnLoadMoreListener {
    void onLoadMore();
}
