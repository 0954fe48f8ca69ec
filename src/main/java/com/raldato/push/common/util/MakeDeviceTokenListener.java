/*
 * Callback through which a caller receives a device token string.
 */
package com.raldato.push.common.util;

/**
 * 获取DeviceToken回调接口
 * <p>
 */
public interface MakeDeviceTokenListener {
    void getDeviceToken(String s);
}
