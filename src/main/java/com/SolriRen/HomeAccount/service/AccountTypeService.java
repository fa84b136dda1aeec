/*
 * Reads and writes rows of TB_ConsumeType, each pairing an account type code with a type name, and
 * maps them to and from AccountType objects. Each method takes a database from its own
 * DatabaseHelper, so calls need no set order. saves replaces the whole table at once, while save,
 * update and delete change one row keyed by TypeID. The read methods close their cursors
 * themselves, except getRawScrollData, whose open cursor the caller must close.
 */
package com.SolriRen.HomeAccount.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SolriRen.HomeAccount.domain.AccountType;

import java.util.ArrayList;
import java.util.List;

public class AccountTypeService {
	private DatabaseHelper mDBHelper;
	
	private Context mContext;
	
	public AccountTypeService(Context context){
		mContext=context;
		mDBHelper= new DatabaseHelper(context); 
	}
	
	/**
	 * Returns 1 when the insert runs and 0 if it throws. TypeID is left for the table's
	 * autoincrement to assign.
	 */
	public int save(AccountType at){
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int iRtn=1;
		try {
			String sSQL="Insert Into TB_ConsumeType(AccountType,TypeName) values(?,?)";
			db.execSQL(sSQL, new Object[] { at.getAccountType(),at.getTypeName()});
		}catch(Exception e){
			iRtn=0;
		}			
		return iRtn;
	}
	
	/**
	 * Replaces every row with the given list inside one transaction, because the delete condition
	 * '1'=? bound to "1" matches all rows. Returns the list size, for example 3 for three types,
	 * or -1 if any statement throws. On a throw, setTransactionSuccessful is skipped, so
	 * endTransaction rolls back and the old rows stay. An empty list empties the table and returns
	 * 0.
	 */
	public int saves(List<AccountType> types){
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int iRtn=types.size();
		String sSQL="Insert Into TB_ConsumeType(AccountType,TypeName) values(?,?)";
		db.beginTransaction();
		try {
			db.execSQL("delete from TB_ConsumeType where '1'=?", new Object[]{"1"});
			for(AccountType at:types){
				db.execSQL(sSQL, new Object[] { at.getAccountType(),at.getTypeName()});
			}			
			db.setTransactionSuccessful(); 
		}catch(Exception e){
			iRtn=-1;
		}		
		db.endTransaction();
		return iRtn;
	}
	
	/**
	 * Overwrites both columns of the row whose TypeID matches at.getTypeId(). If no row matches,
	 * nothing changes and no error is raised.
	 */
	public void update(AccountType at){
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String sSQL="update TB_ConsumeType set AccountType=?,TypeName=? where TypeID=?";
		db.execSQL(sSQL,new Object[] {at.getAccountType(),at.getTypeName(),at.getTypeId()});
	}
	
	public void delete(Integer iTypeID){
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.execSQL("delete from TB_ConsumeType where TypeID=?", new Object[]{iTypeID});
	}
	
	/**
	 * Returns null when no row has the given TypeID.
	 */
	public AccountType find(Integer iTypeID){
		AccountType at=null;
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String sSQL="select TypeID,AccountType,TypeName From TB_ConsumeType Where TypeID=?";
		Cursor cursor =db.rawQuery(sSQL, new String[]{String.valueOf(iTypeID)});
		if(cursor.moveToNext()){
			at=new AccountType();
			at.setTypeId(cursor.getInt(cursor.getColumnIndex("TypeID")));
			at.setAccountType(cursor.getInt(cursor.getColumnIndex("AccountType")));
			at.setTypeName(cursor.getString(cursor.getColumnIndex("TypeName")));
		}
		cursor.close();
		return at;
	}
	
	/**
	 * TypeID is aliased to _id because Android's CursorAdapter requires that column. The cursor
	 * stays open, and the caller is responsible for closing it.
	 */
	public Cursor getRawScrollData(){
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		Cursor cursor =db.rawQuery("select TypeID as _id,AccountType,TypeName from TB_ConsumeType ", null);
		return cursor;
	}
	
	public List<AccountType> getScrollData(){
		List<AccountType> types = new ArrayList<AccountType>();
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor =db.rawQuery("select TypeID,AccountType,TypeName from TB_ConsumeType", null);
		while(cursor.moveToNext()){
			AccountType at=new AccountType();
			at.setTypeId(cursor.getInt(cursor.getColumnIndex("TypeID")));
			// Indexes 1 and 2 follow the select order AccountType, TypeName, so reordering the
			// select list breaks these reads.
			at.setAccountType(cursor.getInt(1));
			at.setTypeName(cursor.getString(2));
			types.add(at);
		}
		cursor.close();
		return types;
	}
	
	/**
	 * count(*) always yields exactly one row, so this returns true when at least one row has this
	 * exact name and false otherwise.
	 */
	public boolean isExistAccountType(String sTypeName){
		boolean bResult=true;
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String sSQL="select count(*) as RecordCnt From TB_ConsumeType Where TypeName=?";
		Cursor cursor =db.rawQuery(sSQL, new String[]{sTypeName});
		int iRecordCnt=0;
		if(cursor.moveToNext()){
			iRecordCnt=cursor.getInt(cursor.getColumnIndex("RecordCnt"));
		}
		cursor.close();
		if(iRecordCnt<=0){
			bResult=false;
		}
		return bResult;
	}
	
	/**
	 * Returns the total number of type rows, which is 0 for an empty table.
	 */
	public int getRecordCount(){
		int iRtn=0;
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String sSQL="select count(*) as RecordCnt From TB_ConsumeType ";
		Cursor cursor =db.rawQuery(sSQL, null);
		if(cursor.moveToNext()){
			iRtn=cursor.getInt(cursor.getColumnIndex("RecordCnt"));
		}
		cursor.close();
		return iRtn;
	}
}
