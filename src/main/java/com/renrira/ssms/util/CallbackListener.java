/*
 * A callback with two outcomes, success and failure, neither carrying data.
 */
package com.renrira.ssms.util;

public interface CallbackListener {
    void onSuccess();

    void onFailure();
}
