/*
 * Holds one process-wide UserInfo, loaded from UserStorage on the first getInstance call.
 * setUserInfo replaces the object and persists it at once, while save persists the current object
 * after callers have changed it in place.
 */
package cn.com.raldato.mlearning.data.manager;

import android.content.Context;

import cn.com.raldato.mlearning.data.db.DatabaseHelper;
import cn.com.raldato.mlearning.data.model.UserInfo;
import cn.com.raldato.mlearning.data.storage.UserStorage;

import java.util.UUID;

public class UserManager {
    /**
     * Fixed UUID, also read by the UserInfo constructor.
     */
    public static final UUID appUuid = UUID.fromString("6367a232-9605-4e8a-b89a-e30076f0992a");

    private static UserManager instance = null;

    private Context context = null;

    private UserInfo userInfo;

    private UserManager(Context context) {
        this.context = context.getApplicationContext();
        // Opening a writable database makes DatabaseHelper.onCreate build the user table on first
        // run; the returned handle is not kept.
        new DatabaseHelper(this.context).getWritableDatabase();

        this.userInfo = UserStorage.load(context);
    }

    public static UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        UserStorage.save(context, userInfo);
    }

    public void save() {
        UserStorage.save(context, userInfo);
    }

}
