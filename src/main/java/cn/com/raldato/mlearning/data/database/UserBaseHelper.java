/*
 * Creates the local SQLite database that holds the t_user table, taking its column names from
 * UserDbSchema. SQLiteOpenHelper calls onCreate only when the database file does not exist yet.
 */
package cn.com.raldato.mlearning.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserBaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases instead of
     * onCreate.
     */
    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "SPDBMLearningBase.db";

    public UserBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only _id has a declared type. The other columns are untyped, so SQLite keeps each value
        // with the type it was stored as. UserDbSchema's LAUNCH column is not created here.
        db.execSQL("create table " + UserDbSchema.UserTable.NAME + " ( " +
                "_id integer primary key autoincrement, " +
                UserDbSchema.UserTable.Cols.UUID + " , " +
                UserDbSchema.UserTable.Cols.USERID + "," +
                UserDbSchema.UserTable.Cols.USERNAME + "," +
                UserDbSchema.UserTable.Cols.HEADER + "," +
                UserDbSchema.UserTable.Cols.TOKEN + "," +
                UserDbSchema.UserTable.Cols.TOUCH + "," +
                UserDbSchema.UserTable.Cols.DEVICEID + "," +
                UserDbSchema.UserTable.Cols.ROOTURL + "," +
                UserDbSchema.UserTable.Cols.UNLOCK + " ) "
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
