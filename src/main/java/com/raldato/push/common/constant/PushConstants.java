/*
 * Names the broadcast vocabulary of the push client: an action suffix for received messages,
 * per-ROM init and clear action suffixes, manifest meta-data keys for ROM push credentials, intent
 * extra keys, and the numeric action types those broadcasts carry. All fields are compile-time
 * constants, and the nested classes are static and serve only as namespaces.
 */
package com.raldato.push.common.constant;

public class PushConstants {
    /**
     * Starts with a dot, like every action string in the two classes below, so it is a suffix
     * rather than a complete action name.
     */
    public static final String ACTION_RECEIVER_MSG = ".push.msg.receiver.action";


    public static class THIRDSDK_INIT_ACTION {
        public static final String EMUI_ACTION = ".emui_init_action";
        public static final String OPPO_ACTION = ".oppo_init_action";
        public static final String VIVO_ACTION = ".vivo_init_action";
        public static final String FLYME_ACTION = ".flyme_init_action";
        public static final String MIUI_ACTION = ".miui_init_action";
    }

    /**
     * Matches THIRDSDK_INIT_ACTION field for field, with "clear" in place of "init" in each
     * suffix.
     */
    public static class THIRDSDK_ClEAR_ACTION {
        public static final String EMUI_ACTION = ".emui_clear_action";
        public static final String OPPO_ACTION = ".oppo_clear_action";
        public static final String VIVO_ACTION = ".vivo_clear_action";
        public static final String FLYME_ACTION = ".flyme_clear_action";
        public static final String MIUI_ACTION = ".miui_clear_action";
    }

    /**
     * These keys are read through CommonUtil.getMetaData. CommonUtil strips the first two
     * characters only from the MIUI_APPID and MIUI_APPKEY values, and it reads the OPPO secret
     * under a literal key that is not listed here.
     */
    public static class DataKey {
        public static final String MIUI_APPID = "MIUI_APPID";
        public static final String MIUI_APPKEY = "MIUI_APPKEY";
        public static final String FLYME_APPID = "FLYME_APPID";
        public static final String FLYME_APPKEY = "FLYME_APPKEY";
        public static final String OPPO_APPID = "OPPO_APPID";
        public static final String OPPO_APPKEY = "OPPO_APPKEY";
        public static final String VIVO_APPID = "VIVO_APPID";
        public static final String VIVO_APPKEY = "VIVO_APPKEY";
    }

    public static class BCPushExtraKey {
        public static final String BC_PUSH_APP_ACTION_MODLE = "bc_push_app_action_modle";
        public static final String BC_PUSH_APP_ACTION_TYPE = "bc_push_app_action_type";
        public static final String BC_PUSH_APP_ACTION_MSG = "bc_push_app_action_msg";

        /**
         * 下面BC_APP_ACTION_NOTIFICATION_ARRIVED，BC_APP_ACTION_NOTIFICATION_CLICK
         * 为推送成功回调各运营商提供的通知栏点击，到达回调
         */
        public static final String BC_APP_ACTION_NOTIFICATION_ARRIVED = "bc_app_action_notification_arrived";
        public static final String BC_APP_ACTION_NOTIFICATION_CLICK = "bc_app_action_notification_click";
    }

    /**
     * Codes run 0 to 9 and 11 to 13, with no 10 and ACTION_TYPE_MAKE_DT_SELF set apart at 99, so a
     * switch over them cannot assume a contiguous range.
     */
    public static class ActionRecMsgType {
        public static final int ACTION_TYPE_BIND_CLIENT = 0;
        public static final int ACTION_TYPE_UNBIND_CLIENT = 1;
        public static final int ACTION_TYPE_RECEIVE_MSG = 2;
        public static final int ACTION_TYPE_OPEN_MSG = 3;
        public static final int ACTION_TYPE_REGIST_DT = 4;
        public static final int ACTION_TYPE_MAKE_DT = 5;
        public static final int ACTION_TYPE_MAKE_DT_SELF = 99;
        public static final int ACTION_TYPE_NOTIFICATION_CLICK = 6;
        public static final int ACTION_TYPE_NOTIFICATION_ARRIVED = 7;
        public static final int ACTION_TYPE_TOKEN_REGISTER_SUCCESS = 8;
        public static final int ACTION_TYPE_STATION = 9;
        public static final int ACTION_TYPE_EXT_PRO_STATION = 11;
        public static final int ACTION_TYPE_TOKEN_REGISTER_FAIL = 12;
        public static final int ACTION_TYPE_ERROR = 13;
    }
}
