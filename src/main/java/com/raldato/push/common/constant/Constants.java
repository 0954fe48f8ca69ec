/*
 * Groups the fixed values the push code shares: broadcast action names and intent extra keys, a
 * "1"/"0" encoding for boolean flags, two separate numeric codings of the device ROM type, handler
 * event codes, the JSON field names of push messages, and a connect timeout. Every field is a
 * compile-time constant, so callers compile the value in and must be rebuilt when it changes.
 */
package com.raldato.push.common.constant;

/**
 * The nested classes are inner classes used only as namespaces. They can declare these static
 * fields because each one is a compile-time constant.
 */
public class Constants {
    /**
     * 用于接收
     */
    public class BroadcastAction {
        /**
         * 网络接收发生变化：打开网络，切换WiFi
         */
        public static final String ACTION_NETWORK_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
        /**
         * A custom action in this package's own namespace, unlike the system connectivity action
         * above.
         */
        public static final String ACTION_MSG_CENTER = "com.raldato.push.MSG_CENTER";
    }

    public class BCExtraKey {
        public static final String BC_CENTER_ACTION_PACKAGENAME = "bc_center_action_packagename";
        public static final String BC_CENTER_ACTION_TYPE = "bc_center_action_type";

    }
    /**
     * Flags travel as the strings "1" and "0". CommonUtil.getUseSSL tests meta-data against a
     * literal "1" in the same way.
     */
    public class BooleanKey {
        public static final String TRUE = "1";
        public static final String FALSE = "0";
    }

    /**
     * Codes 3, 4, 5, 8 and 9 are the cases CommonUtil.getRomSdkVersion switches on as bare
     * numbers, so renumbering here must be matched there. DEVICE_OTHER (7) has no case there and
     * yields null.
     */
    public class DeviceModel {
        public static final int DEVICE_EMUI = 3;
        public static final int DEVICE_FLYME = 4;
        public static final int DEVICE_MIUI = 5;
        public static final int DEVICE_VIVO = 8;
        public static final int DEVICE_OPPO = 9;
        public static final int DEVICE_OTHER = 7;
    }

    /**
     * A second numbering that is not interchangeable with DeviceModel: DEVICE_MIUI is 5 there and
     * 2 here, and DEVICE_SHARK and DEVICE_ONE_PLUS exist only here.
     */
    public class DeviceCategory {
        public static final int DEVICE_EMUI = 3;
        public static final int DEVICE_FLYME = 4;
        public static final int DEVICE_MIUI = 2;
        public static final int DEVICE_VIVO = 5;
        public static final int DEVICE_OPPO = 6;
        public static final int DEVICE_OTHER = 99;
        public static final int DEVICE_SHARK = 2001;
        public static final int DEVICE_ONE_PLUS = 6001;
    }

    /**
     * Handler触发的action事件
     */
    public class HandlerActionType {
        /**
         * The codes are sparse (1, 7, 9), so a new code must avoid these values.
         */
        public static final int CONNECT = 1;
        public static final int RESET = 7;
        public static final int IS_LONG_CONNECTED = 9;
    }

    /**
     * 推送消息JSON中使用的key名
     */
    public class PushMsg {
        /**
         * The values are the wire names, and several differ from the constant names:
         * JSON_KEY_CLIENTID is "pin" and JSON_KEY_DEVICE_NAME is "deviceBrand". Match server JSON
         * by value, not by constant name.
         */
        public static final String JSON_KEY_APPID = "appid";
        public static final String JSON_KEY_APP_SECRET = "appSecret";
        public static final String JSON_KEY_APP_VERSION = "appVersion";
        public static final String JSON_KEY_CALLBACK_PARAM = "callbackParam";
        public static final String JSON_KEY_CATEGORY = "deviceCategory";
        public static final String JSON_KEY_CLIENTID = "pin";
        public static final String JSON_KEY_DEVICE_NAME = "deviceBrand";
        public static final String JSON_KEY_DEVICE_VERSION = "deviceRom";
        public static final String JSON_KEY_DEVTOKEN = "deviceToken";
        public static final String JSON_KEY_DEVTYPE = "deviceType";
        public static final String JSON_KEY_DEV_SRC = "deviceTokenSrc";
        public static final String JSON_KEY_ECHO = "echo";
        public static final String JSON_KEY_GLOBAL_SEQ_NO = "globalSeqNo";
        public static final String JSON_KEY_MODLE = "DEVMODLE";
        public static final String JSON_KEY_MSGSEQ = "msgId";
        public static final String JSON_KEY_MSGTYPE = "msgType";
        public static final String JSON_KEY_NETWORKTYPE = "networkType";
        public static final String JSON_KEY_OPEN_PUSH = "pushEnable";
        public static final String JSON_KEY_OS_VERSION = "osVersion";
        public static final String JSON_KEY_PKG_NAME = "pkgName";
        public static final String JSON_KEY_PKG_NAME_full = "packageName";
        public static final String JSON_KEY_PayLOad = "payload";
        public static final String JSON_KEY_ROM_SDK_VERSION = "romSdkVersion";
        public static final String JSON_KEY_STATUS = "status";
        public static final String JSON_KEY_TITLE = "title";
        public static final String JSON_KEY_UUID = "uuid";
        public static final String JSON_KEY__extras = "extras";
        public static final String JSON_KEY__flowID = "flowId";
        public static final String JSON_SDK_VER = "sdkVersion";
    }

    /**
     * In milliseconds: 30 * 1000 = 30000.
     */
    public static final int PUSH_CONNECT_TIMEOUT = 30 * 1000;// 30s

    public static final int BC_CENTER_ACTION_SEND_HEARTBEAT = 0; // 发送心跳 0
}
