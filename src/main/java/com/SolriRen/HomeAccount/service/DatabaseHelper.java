/*
 * Defines the SQLite schema of HomeAccount.db, with tables for account entries, consume types and
 * family members, and seeds the last two when the file is first created. Android calls onCreate
 * when the database does not exist yet and onUpgrade when DBVERSION is higher than the stored
 * version. The service classes each build this helper and take their databases from it.
 */
package com.SolriRen.HomeAccount.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.SolriRen.HomeAccount.domain.Account;

public class DatabaseHelper extends SQLiteOpenHelper {	
	private static final String DBNAME = "HomeAccount.db";
	/**
	 * Raising this value makes Android run onUpgrade on every existing install.
	 */
	private static final int DBVERSION = 1;
	
	private static final String CREATE_TB_ACCOUNT="CREATE TABLE TB_Account (_id integer primary key autoincrement," +
			"AccountType integer, ConsumeType varchar(20),Consumer varchar(10),ConsumeTime varchar(20),Fee numeric,Decription varchar(100))";
	private static final String CREATE_TB_CONSUMETYPE="Create Table TB_ConsumeType(TypeID integer primary key autoincrement,"
			+"AccountType integer,TypeName varchar(20))";
	private static final String INITDATA_TB_CONSUMETYPE="Insert Into TB_ConsumeType(AccountType,TypeName) values(?,?)";	
	private static final String CREATE_TB_FAMILY="Create Table TB_Family(MemberID integer primary key autoincrement,"
			+"MemberName varchar(10))";
	private static final String INITDATA_TB_FAMILY="Insert Into TB_Family(MemberName) values(?)";
	
	
	/**
	 * Seeds TB_ConsumeType with two outgoing and two incoming types, tagged with Account's
	 * constants, and TB_Family with three members. On a fresh table the seed rows get TypeID and
	 * MemberID values from 1 upward, in insert order.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建账目表
		db.execSQL(CREATE_TB_ACCOUNT);
		//创建消费类型表
		db.execSQL(CREATE_TB_CONSUMETYPE);
		//初始化消费类型表		
		db.execSQL(INITDATA_TB_CONSUMETYPE, new Object[]{Account.ACCOUNTTYPE_OUT,"生活费用"});
		db.execSQL(INITDATA_TB_CONSUMETYPE, new Object[]{Account.ACCOUNTTYPE_OUT,"奢侈花费"});	
		db.execSQL(INITDATA_TB_CONSUMETYPE, new Object[]{Account.ACCOUNTTYPE_IN,"工资收入"});
		db.execSQL(INITDATA_TB_CONSUMETYPE, new Object[]{Account.ACCOUNTTYPE_IN,"额外收入"});
		//创建家庭成员表
		db.execSQL(CREATE_TB_FAMILY);
		//初始化数据
		db.execSQL(INITDATA_TB_FAMILY, new Object[] { "本人" });
		db.execSQL(INITDATA_TB_FAMILY, new Object[] { "爱人" });
		db.execSQL(INITDATA_TB_FAMILY, new Object[] { "小孩" });
	}

	/**
	 * Drops every table, TB_BeginUse included, and rebuilds them through onCreate. As a result,
	 * all stored entries are lost on upgrade and only the seed rows remain.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	
		db.execSQL("DROP TABLE IF EXISTS TB_Account");
		db.execSQL("DROP TABLE IF EXISTS TB_ConsumeType");
		db.execSQL("DROP TABLE IF EXISTS TB_Family");
		db.execSQL("DROP TABLE IF EXISTS TB_BeginUse");
		onCreate(db);
	}
	
	/**
	 * Passing null as the CursorFactory makes SQLite use its default cursors.
	 */
	public DatabaseHelper(Context context){
		//CursorFactory设置为null,使用默认值 
		super(context, DBNAME, null,DBVERSION);
	}
}
