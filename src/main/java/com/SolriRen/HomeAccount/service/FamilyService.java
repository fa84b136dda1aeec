/*
 * Reads and writes TB_Family rows, each a member name keyed by MemberID, and maps them to and from
 * Family objects. It follows the same pattern as the consume type service: saves replaces the
 * whole table in one transaction, while save, update and delete touch a single row. Each method
 * takes its database from its own DatabaseHelper. The read methods close their cursors, except
 * getRawScrollData, which hands its open cursor to the caller.
 */
package com.SolriRen.HomeAccount.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SolriRen.HomeAccount.domain.Family;

import java.util.ArrayList;
import java.util.List;

public class FamilyService {
	private DatabaseHelper mDBHelper;
	
	private Context mContext;
	
	public FamilyService(Context context){
		mContext=context;
		mDBHelper= new DatabaseHelper(context); 
	}
	
	/**
	 * Unlike the type service's save, this does not return a status code, so any SQL failure
	 * propagates to the caller as an exception.
	 */
	public void save(Family mb){
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String sSQL="Insert Into TB_Family(MemberName) values(?)";
		db.execSQL(sSQL, new Object[] { mb.getMemberName() });
	}
	
	/**
	 * Deletes all members, since '1'=? always holds, then inserts the list in one transaction.
	 * Returns the list size, or -1 after an exception. In that case setTransactionSuccessful is
	 * never reached, so endTransaction rolls back to the old rows.
	 */
	public int saves(List<Family> members){
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int iRtn=members.size();
		String sSQL="Insert Into TB_Family(MemberName) values(?)";
		db.beginTransaction();
		try {
			db.execSQL("delete from TB_Family where '1'=?", new Object[]{"1"});
			for(Family mb:members){
				db.execSQL(sSQL, new Object[] { mb.getMemberName() });
			}			
			db.setTransactionSuccessful(); 
		}catch(Exception e){
			iRtn=-1;
		}		
		db.endTransaction();
		return iRtn;
	}
	
	/**
	 * Renames the member whose MemberID matches. If no row matches, nothing changes.
	 */
	public void update(Family mb){
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String sSQL="update TB_Family set MemberName=? where MemberID=?";
		db.execSQL(sSQL,new Object[] {mb.getMemberName(),mb.getMemberID()});
	}
	
	public void delete(Integer iMemberID){
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.execSQL("delete from TB_Family where MemberID=?", new Object[]{iMemberID});
	}
	
	/**
	 * Returns null if no member has this ID.
	 */
	public Family find(Integer iMemberID){
		Family mb=null;
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String sSQL="select MemberID,MemberName From TB_Family Where MemberID=?";
		Cursor cursor =db.rawQuery(sSQL, new String[]{String.valueOf(iMemberID)});
		if(cursor.moveToNext()){
			mb=new Family();
			mb.setMemberID(cursor.getInt(cursor.getColumnIndex("MemberID")));
			mb.setMemberName(cursor.getString(cursor.getColumnIndex("MemberName")));
		}
		cursor.close();
		return mb;
	}
	
	/**
	 * MemberID becomes _id because CursorAdapter requires that column. The caller must close the
	 * returned cursor.
	 */
	public Cursor getRawScrollData(){
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		Cursor cursor =db.rawQuery("select MemberID as _id,MemberName from TB_Family ", null);
		return cursor;
	}
	
	/**
	 * Builds one Family per row, reading columns by name, so the order of the select list does not
	 * matter here.
	 */
	public List<Family> getScrollData(){
		List<Family> familys = new ArrayList<Family>();
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor =db.rawQuery("select MemberID,MemberName from TB_Family", null);
		while(cursor.moveToNext()){
			Family mb=new Family();
			mb.setMemberID(cursor.getInt(cursor.getColumnIndex("MemberID")));
			mb.setMemberName(cursor.getString(cursor.getColumnIndex("MemberName")));
			familys.add(mb);
		}
		cursor.close();
		return familys;
	}
	
	/**
	 * Returns true when one or more rows match the name exactly. The count query always returns a
	 * single row.
	 */
	public boolean isExistMember(String sMemberName){
		boolean bResult=true;
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String sSQL="select count(*) as RecordCnt From TB_Family Where MemberName=?";
		Cursor cursor =db.rawQuery(sSQL, new String[]{sMemberName});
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
	 * Counts all members, returning 0 if the table is empty.
	 */
	public int getRecordCount(){
		int iRtn=0;
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String sSQL="select count(*) as RecordCnt From TB_Family ";
		Cursor cursor =db.rawQuery(sSQL, null);
		if(cursor.moveToNext()){
			iRtn=cursor.getInt(cursor.getColumnIndex("RecordCnt"));
		}
		cursor.close();
		return iRtn;
	}
}
