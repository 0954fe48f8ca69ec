/*
 * Callback for a connectivity change, where true means no network is available.
 */
package com.lorneno.tool;

public interface TZNetworkStatusCallBack {
    void networkStatusChanged(boolean unavailable);
}
