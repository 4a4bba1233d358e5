/*
 * Keeps locally saved accounts in one SQLite table keyed by account, and the last login time
 * decides the list order. Every public method goes through getDatabase, which builds the open
 * helper on first use, so no call order is needed; initDB only creates the database early.
 * insertOrUpdate refreshes an account, getAllDBAccountInfos reads the list newest first, and
 * deleteAccountInfo removes one entry.
 */
package com.mk.sdk.db;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mk.sdk.entity.MkSdkLocalAccountInfo;

import java.util.ArrayList;

/**
 * 本地保存的账号: 应用内 SQLite 库 mk_accounts.db, 表 accounts, 最近登录的在前.
 * 第一次使用时打开 (initDB 之前也能读).
 */
public class MkSdkDBHelper {

    private static final String DB_NAME = "mk_accounts.db";
    /**
     * Only version 1 exists; raising this would call onUpgrade, which does nothing, so the
     * existing table would stay as it is.
     */
    private static final int DB_VERSION = 1;

    private static MkSdkDBHelper instance;

    private SQLiteOpenHelper openHelper;

    private MkSdkDBHelper() {
    }

    public static MkSdkDBHelper getInstance() {
        if (instance == null) {
            instance = new MkSdkDBHelper();
        }
        return instance;
    }

    /**
     * Opens the database now, creating it if needed, instead of waiting for the first read or
     * write.
     */
    public void initDB(Activity activity) {
        getDatabase(activity);
    }

    /**
     * 已有账号时更新密码、登录类型和登录时间
     */
    public void insertOrUpdate(Activity activity, String account, String password, int loginType) {
        // account is the primary key, so replace swaps out the old row and the same account never
        // appears twice; the time is stored in milliseconds.
        getDatabase(activity).execSQL("insert or replace into accounts(account, password, loginType, lastLoginTime) values(?, ?, ?, ?)",
                new Object[]{account, password, loginType, System.currentTimeMillis()});
    }

    public ArrayList<MkSdkLocalAccountInfo> getAllDBAccountInfos(Activity activity) {
        ArrayList<MkSdkLocalAccountInfo> list = new ArrayList<>();
        // Rows with the same millisecond are ordered by rowid, latest insert first; an empty table
        // gives an empty list.
        Cursor cursor = getDatabase(activity).rawQuery("select account, password, loginType from accounts order by lastLoginTime desc, rowid desc", null);
        try {
            while (cursor.moveToNext()) {
                list.add(new MkSdkLocalAccountInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void deleteAccountInfo(Activity activity, String account) {
        // If no account matches, nothing is deleted and no error is raised.
        getDatabase(activity).execSQL("delete from accounts where account = ?", new Object[]{account});
    }

    /**
     * Synchronized so two threads cannot both create the open helper; the application context is
     * used so the helper does not keep the Activity passed in.
     */
    private synchronized SQLiteDatabase getDatabase(Context context) {
        if (openHelper == null) {
            openHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("create table if not exists accounts(account text primary key, password text, loginType integer, lastLoginTime integer)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // 只有版本 1, 没有升级步骤
                }
            };
        }
        // SQLiteOpenHelper creates the file and runs onCreate on first open, then returns the same
        // open database on later calls.
        return openHelper.getWritableDatabase();
    }
}
