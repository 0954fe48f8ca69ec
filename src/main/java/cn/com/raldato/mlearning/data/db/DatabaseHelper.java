/*
 * Opens a local SQLite database at version 1 and, when it is first created, builds a user table
 * whose columns, apart from the autoincrement key, have no declared types; an upgrade changes
 * nothing.
 */
package cn.com.raldato.mlearning.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "SPDBMLearningBase.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table t_user ( _id integer primary key autoincrement, uuid , userId,userName,header,token,touch,deviceId,rootUrl,unlock ) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
