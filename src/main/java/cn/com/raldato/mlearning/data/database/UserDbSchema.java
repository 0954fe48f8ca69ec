/*
 * Holds the table and column names shared by UserBaseHelper's create statement and
 * UserCursorWrapper's reads, so both use the same strings.
 */
package cn.com.raldato.mlearning.data.database;

public class UserDbSchema {
    public static final class UserTable {
        public static final String NAME = "t_user";

        public static final class Cols {
            public static final String UUID = "uuid";
            public static final String USERID = "userId";
            public static final String USERNAME = "userName";
            public static final String HEADER = "header";
            public static final String TOKEN = "token";
            public static final String TOUCH = "touch";
            public static final String DEVICEID = "deviceId";
            public static final String UNLOCK = "unlock";
            public static final String ROOTURL = "rootUrl";
            public static final String LAUNCH = "launch";
        }
    }
}
