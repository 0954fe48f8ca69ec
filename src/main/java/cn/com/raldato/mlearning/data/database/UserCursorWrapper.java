/*
 * Turns the current row of a t_user cursor into a User, reading each column by its name from
 * UserDbSchema.
 */
package cn.com.raldato.mlearning.data.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import cn.com.raldato.mlearning.data.entity.User;

public class UserCursorWrapper extends CursorWrapper {

    public UserCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads only the row the cursor currently points at, so the caller must move the cursor first.
     * uuid and deviceId are not read; the device id comes from the User constructor instead.
     */
    public User getUser() {
        String userId = getString(getColumnIndex(UserDbSchema.UserTable.Cols.USERID));
        String userName = getString(getColumnIndex(UserDbSchema.UserTable.Cols.USERNAME));
        String header = getString(getColumnIndex(UserDbSchema.UserTable.Cols.HEADER));
        String token = getString(getColumnIndex(UserDbSchema.UserTable.Cols.TOKEN));
        // Boolean.valueOf yields true only for the text "true" in any case, so null or any other
        // value becomes false.
        Boolean touch = Boolean.valueOf(getString(getColumnIndex(UserDbSchema.UserTable.Cols.TOUCH)));

        String unlock = getString(getColumnIndex(UserDbSchema.UserTable.Cols.UNLOCK));
        String rootUrl = getString(getColumnIndex(UserDbSchema.UserTable.Cols.ROOTURL));

        // The User constructor reads and writes shared preferences each time, so every row read
        // also touches them.
        User user = new User();

        user.setmUserId(userId);
        user.setmUserName(userName);
        user.setmHeader(header);
        user.setmToken(token);
        user.setmTouch(touch);
        user.setmUnlockPwd(unlock);
        user.setmRootUrl(rootUrl);
        return user;
    }
}
