/*
 * Keeps one process-wide User, read from shared preferences on first access, and opens a writable
 * SQLite database for the t_user table. The public methods use only the preferences copy: getUser
 * returns the held object, updateUser writes it back, and saveUser swaps in a new one before
 * writing. The private helpers turn a User into t_user columns and add, update, read, list or
 * delete rows, going through queryUser and deleteUser.
 */
package cn.com.raldato.mlearning.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.raldato.mlearning.data.database.UserBaseHelper;
import cn.com.raldato.mlearning.data.database.UserCursorWrapper;
import cn.com.raldato.mlearning.data.entity.User;
import cn.com.raldato.mlearning.data.sharePreferences.UserSharePreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserModel {

    /**
     * Built by the first get call; the context passed to later calls is ignored.
     */
    private static UserModel sUserModel;

    private User mUser;

    public static final UUID USERKEY = UUID.fromString("6367a232-9605-4e8a-b89a-e30076f0992a");

    private Context mContext;
    private SQLiteDatabase mDatabase;

    public static UserModel get(Context context) {
        if (sUserModel == null) {
            sUserModel = new UserModel(context);
        }
        return sUserModel;
    }

    private UserModel(Context context) {
        mContext = context.getApplicationContext();
        // The database is opened once here and kept for the life of the singleton.
        mDatabase = new UserBaseHelper(mContext).getWritableDatabase();
        mUser = UserSharePreferences.getUser(context);
    }

    public User getUser() {
        return mUser;
    }

    /**
     * Persists the held user, so edits made to the object returned by getUser are saved.
     */
    public void updateUser() {
        UserSharePreferences.updateUser(mContext, mUser);
    }

    public void saveUser(User pUser) {
        mUser = pUser;
        UserSharePreferences.updateUser(mContext, mUser);
    }


    /**
     * Builds the column map used by addUser and updateUser; the uuid column holds getmId as text,
     * the key that the update, lookup and delete helpers match on.
     */
    private static ContentValues getContentValues(User pUser) {
        ContentValues values = new ContentValues();
        values.put("uuid", pUser.getmId().toString());
        values.put("userId", pUser.getmUserId());
        values.put("userName", pUser.getmUserName());
        values.put("header", pUser.getmHeader());
        values.put("token", pUser.getmToken());
        values.put("touch", pUser.getmTouch());
        values.put("deviceId", pUser.getmDeviceId());
        values.put("unlock", pUser.getmUnlockPwd());
        values.put("rootUrl", pUser.getmRootUrl());
        return values;
    }

    private void addUser(User pUser) {
        ContentValues values = getContentValues(pUser);
        mDatabase.insert("t_user", null, values);
    }

    private void updateUser(User pUser) {
        String uuids = pUser.getmId().toString();
        ContentValues values = getContentValues(pUser);
        mDatabase.update("t_user", values, "uuid = ? ", new String[]{uuids});
    }

    /**
     * Returns null when no row matches; otherwise the user from the first row. The finally block
     * closes the cursor on both paths.
     */
    private User getUserInfo(UUID pId) {
        UserCursorWrapper cursor = queryUser("uuid = ? ", new String[]{pId.toString()});

        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getUser();
        } finally {
            cursor.close();
        }
    }

    private void deleteUserInfo(UUID pId) {
        deleteUser("uuid = ? ", new String[]{pId.toString()});
    }

    private List<User> getUserList() {
        List<User> users = new ArrayList<>();

        // A null selection and null arguments select every row of t_user.
        UserCursorWrapper cursor = queryUser(null, null);

        try {
            // On an empty cursor isAfterLast is already true after moveToFirst, so the loop body
            // never runs and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                users.add(cursor.getUser());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return users;
    }

    private UserCursorWrapper queryUser(String pWhereClause, String[] pWhereArgs) {
        Cursor cursor = mDatabase.query(
                "t_user",
                null,
                pWhereClause,
                pWhereArgs,
                null,
                null,
                null
        );
        return new UserCursorWrapper(cursor);
    }

    private void deleteUser(String pWhereClause, String[] pWhereArgs) {
        mDatabase.delete("t_user", pWhereClause, pWhereArgs);
    }
}
