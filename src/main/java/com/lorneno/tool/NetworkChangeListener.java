/*
 * Callback contract for connectivity changes; true means no usable network.
 */
package com.lorneno.tool;

public interface NetworkChangeListener {
    void onConnectivityChanged(boolean offline);
}
