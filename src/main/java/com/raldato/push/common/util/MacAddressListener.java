/*
 * Callback through which a caller receives a MAC address as a string.
 */
package com.raldato.push.common.util;

/**
 * 获取Mac地址回调接口
 * <p>
 */
public interface MacAddressListener {
    void setMacAddress(String macAddress);
}
