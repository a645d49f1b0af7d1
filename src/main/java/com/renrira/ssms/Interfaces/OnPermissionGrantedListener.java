/*
 * Declares one no-argument callback, onPermissionGranted, for listeners to implement.
 */
package com.renrira.ssms.Interfaces;

public interface OnPermissionGrantedListener {
    void onPermissionGranted();
}
