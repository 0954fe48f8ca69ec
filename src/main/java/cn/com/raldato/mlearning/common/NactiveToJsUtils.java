/*
 * Builds the JSON strings that native code hands to page callbacks. Both methods put a status flag
 * ("1" for success, "0" for error), a msg and a data value into a map and serialize it with Gson.
 */
package cn.com.raldato.mlearning.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class NactiveToJsUtils {
    public static class JSResult {
        private static final String STATUS = "status";
        private static final String RESULT_SUC = "1";
        private static final String RESULT_ERR = "0";
        private static final String MSG = "msg";
        private static final String DATA = "data";

        /**
         * JS成功时使用
         *
         * @param msg
         * @param data
         * @return
         */
        public static String getSuc(String msg, Object data) {
            Map<String, Object> res = new HashMap<>();
            res.put(STATUS, RESULT_SUC);
            res.put(MSG, msg);
            res.put(DATA, data);
            try {
                return new Gson().toJson(res);
            } catch (Exception e) {
                Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
                String json = gson.toJson(res);
                return json;
            }
        }

        /**
         * JS错误时使用
         *
         * @param msg
         * @param data
         * @return
         */
        public static String getErr(String msg, Object data) {
            Map<String, Object> res = new HashMap<>();
            res.put(STATUS, RESULT_ERR);
            res.put(MSG, msg);
            res.put(DATA, data);
            // Unlike getSuc, this has no fallback serializer, so any Gson exception reaches the
            // caller.
            return new Gson().toJson(res);
        }
    }
}
