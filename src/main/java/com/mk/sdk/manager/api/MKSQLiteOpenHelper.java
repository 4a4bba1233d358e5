/*
 * Creates the six-column local order table on first open. Any version change drops the table and
 * creates it again empty, so saved orders do not survive an upgrade.
 */
package com.mk.sdk.manager.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * MKPayManager 的本地订单库, 表 MKOrderStatus (time 为 Unix 秒)
 */
public class MKSQLiteOpenHelper extends SQLiteOpenHelper {

	public MKSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists MKOrderStatus(orderId text, productName text, time integer, count integer, totalFee integer, status integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists MKOrderStatus");
		onCreate(db);
	}
}
