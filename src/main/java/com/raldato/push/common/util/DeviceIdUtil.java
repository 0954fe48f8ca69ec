/*
 * Builds a device identifier of the form "<device ID>-<MAC>" and checks that a string has both
 * parts. The MAC comes back through the static listener: it is passed to
 * TelephoneUtils.getLocalMacAddress and writes the static mac field, which genarateDeviceUUID
 * reads right after that call.
 */
package com.raldato.push.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceIdUtil {

    private static String mac;

    private static MacAddressListener listener = new MacAddressListener() {

        @Override
        public void setMacAddress(String mac) {
            DeviceIdUtil.mac = mac;
        }
    };

    /**
     * Strips dashes from the device ID, and dashes, dots and colons from the MAC, so the one
     * inserted "-" is the only separator. For example, "AA:BB:CC" becomes "AABBCC", and a missing
     * device ID gives "-AABBCC".
     */
    public static String genarateDeviceUUID(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        StringBuilder deviceId = new StringBuilder();
        String source = tm.getDeviceId(); // imei
        if (!TextUtils.isEmpty(source)) {
            source = source.trim().replaceAll("-", "");
        }
        TelephoneUtils.getLocalMacAddress(listener, context);
        String mac = DeviceIdUtil.mac;
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.trim().replaceAll("-|\\.|:", "");
        }
        if (!TextUtils.isEmpty(source)) {
            deviceId.append(source);
        }
        deviceId.append("-");
        if (!TextUtils.isEmpty(mac)) {
            deviceId.append(mac);
        }

        return deviceId.toString();
    }

    /**
     * Needs at least two pieces from the split, with the first two non-empty. "-AABB" fails, and
     * so does "123-", because split drops trailing empty pieces.
     */
    public static boolean isValidDeviceUUID(String uuid) {

        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        String[] dsds = uuid.split("-");
        if (dsds.length > 1 && !TextUtils.isEmpty(dsds[0])
                && !TextUtils.isEmpty(dsds[1])) {
            return true;
        }

        return false;
    }

}
