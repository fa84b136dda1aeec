/*
 * Reads and writes ledger entries in the TB_Account table through a DatabaseHelper made per
 * service, taking a writable database for changes and a readable one for queries on each call.
 * Writes bind Account fields as SQL parameters; reads map cursor columns back onto Account or
 * AccountSummary beans, or into maps of totals keyed by month or day. The report queries share one
 * filter shape: a ConsumeTime range, a consumer test turned off by the all-members literal, and a
 * type test turned off by 2. Pages are numbered from 0, and the count methods give the row totals
 * a pager needs.
 */
package com.SolriRen.HomeAccount.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SolriRen.HomeAccount.domain.Account;
import com.SolriRen.HomeAccount.domain.AccountSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountService {
	private DatabaseHelper mDBHelper;
	private Context mContext;

	public AccountService(Context context) {
		mContext=context;
		mDBHelper = new DatabaseHelper(context);
	}
	
	//保存
 	public int save(Account account) {
 		// Returns 1 when the insert runs and 0 when it throws; _id is not in the column list, and
 		// the passed account's id is not updated afterwards.
 		int iRtn=1;
 		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		try {
			String sSQL="Insert Into TB_Account(AccountType,ConsumeType,Consumer,ConsumeTime,Fee,Decription) values(?,?,?,?,?,?)";
			db.execSQL(sSQL, 
					   new Object[] { account.getAccountType(),account.getConsumeType(), account.getConsumer(), account.getConsumeTime(), account.getFee(),account.getDecription()});
		}catch(Exception ex) {
			iRtn=0;
		}
		
		return iRtn;
	}
	
	//批量保存
 	public int saves(List<Account> accounts) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// Returns the list size when every insert succeeds and -1 when any throws; the transaction
		// is then not marked successful, so endTransaction rolls back every row of the batch
		// rather than keeping a partial one. An empty list returns 0.
		int iRtn = accounts.size();
		
		String sSQL="Insert Into TB_Account(AccountType,ConsumeType,Consumer,ConsumeTime,Fee,Decription) values(?,?,?,?,?,?)";
		db.beginTransaction(); //开始事务
		try{
			for (Account account : accounts) {
				db.execSQL(sSQL, 
      				   new Object[] { account.getAccountType(),account.getConsumeType(), account.getConsumer(), account.getConsumeTime(), account.getFee(),account.getDecription()});
			}
			
			db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception ex) {
			iRtn=-1;
		}
		
		//结束事务处理，所有的事务一定要写，事务失败会在这里回退
		db.endTransaction();

		return iRtn;
	}

	//更新
	public void update(Account account) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// Overwrites every editable column of the row whose _id equals the account's id, which is
		// bound last to fill the final placeholder; if no row has that id, nothing changes.
		String sSQL="update TB_Account set AccountType=?,ConsumeType=?,Consumer=?,ConsumeTime=?,Fee=?,Decription=? where _id=?";
		db.execSQL(sSQL, 
   				   new Object[] {  account.getAccountType(),account.getConsumeType(), account.getConsumer(), account.getConsumeTime(), account.getFee(), account.getDecription(),account.getId() });
	}

	//删除单个账务数据
 	public void delete(Integer id) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.execSQL("delete from TB_Account where _id=?", new Object[] { id  });
	}
	
 	//删除指定时间前的账务数据
 	public void deleteByTime(String sDelBeforeTheTime) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// ConsumeTime is compared as text, so the cut-off must use the same date format as stored
		// values for "less than" to mean an earlier date.
		db.execSQL("delete from TB_Account where ConsumeTime<?", new Object[] { sDelBeforeTheTime  });
	}
	
	//得到账务实体数据
 	public Account find(Integer id) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Account account=null;
		// Columns are read by their position in this select list, so its order must stay in step
		// with the indexes below; null is returned when no row matches.
		String sSQL="Select _id,AccountType,ConsumeType,Consumer,ConsumeTime,Fee,Decription From TB_Account Where _id=?";
		Cursor cursor = db.rawQuery(sSQL, new String[] { String.valueOf(id) });
		if (cursor.moveToNext()) {
			account = new Account();
			account.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			account.setAccountType(cursor.getInt(1));
			account.setConsumeType(cursor.getString(2));
			account.setConsumer(cursor.getString(3));
			account.setConsumeTime(cursor.getString(4));
			account.setFee(cursor.getDouble(5));
			account.setDecription(cursor.getString(6));
		}
		cursor.close();
		
		return account;
	}
 	
	//得到账务记录集
 	public Cursor getRawScrollDataByDate(String sDate) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();

		// Matches ConsumeTime exactly, so only rows stored with the same text come back; the
		// caller gets the open cursor and must close it.
		String sSQL="Select _id,AccountType,ConsumeType,Consumer,ConsumeTime,Fee,Decription From TB_Account Where ConsumeTime=?";
		Cursor cursor = db.rawQuery(sSQL, new String[] { sDate });
		
		return cursor;
	}
 	
	//得到账本分页数据(iAccountType=2 全部)
	public List<Account> getRawScrollData(String sStartDate,String sEndDate,int iAccountType,String sConsumer,int iThePage,int iRecordCntOfPage) {
		List<Account> accounts = new ArrayList<Account>();
		
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// Each guard turns a filter off: when the consumer equals the all-members literal or the
		// type is 2, that side of the OR is true for every row, otherwise the column must match.
		// Fee comes back as text, and neither Fee nor the id is set on the returned beans.
		String sSQL="Select AccountType,ConsumeType,Consumer,ConsumeTime,cast(Fee as Varchar(20)) as FeeStr,Decription From TB_Account "+
								"Where ConsumeTime between ? and ?  "+
							"      And ('所有'=? or Consumer=?) "+
								"   		 And ('2'=? or AccountType=?) "+
								"Order by ConsumeTime,AccountType limit ?,? ";
		// The offset is page times page size: page 2 with 10 rows per page binds offset 20 and
		// count 10, so page 0 is the first page.
		Cursor cursor = db.rawQuery(sSQL, new String[] { sStartDate,sEndDate,sConsumer,sConsumer,String.valueOf(iAccountType) ,String.valueOf(iAccountType) ,String.valueOf(iThePage*iRecordCntOfPage) , String.valueOf(iRecordCntOfPage)  });
		while (cursor.moveToNext()) {
			Account account=new Account();
			account.setAccountType(cursor.getInt(cursor.getColumnIndex("AccountType")));
			account.setConsumeType(cursor.getString(cursor.getColumnIndex("ConsumeType")));
			account.setConsumer(cursor.getString(cursor.getColumnIndex("Consumer")));
			account.setConsumeTime(cursor.getString(cursor.getColumnIndex("ConsumeTime")));
			account.setFeeStr(cursor.getString(cursor.getColumnIndex("FeeStr")));
			account.setDecription(cursor.getString(cursor.getColumnIndex("Decription")));
			accounts.add(account);
		}
		cursor.close();
		return accounts;
	}
	
	//获取账本查询报表
	public List<Account> getAccountQueRptData(String sStartDate,String sEndDate,int iAccountType,String sConsumer,int iThePage,int iRecordCntOfPage) {
		List<Account> accounts = new ArrayList<Account>();
		
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// Appends a summary part whose rows carry type code 2 and put the sum of type 1 fees, the
		// sum of type 0 fees and a text net of the first minus the second into the shared column
		// list, so both parts map onto Account the same way; with 100 of type 1 and 30 of type 0,
		// the net text shows 70.
		String sSQL="Select AccountType,ConsumeType,Consumer,ConsumeTime,cast(Fee as Varchar(20)) as FeeStr,Decription From TB_Account "+
								"Where ConsumeTime between ? and ?  "+
							"      And ('所有'=? or Consumer=?) "+
								"   		 And ('2'=? or AccountType=?) "+
								"Union All "+
								"Select 2 as AccountType,"+
								"		  '总支出' as ConsumeType,"+
								"		  sum(case when accounttype=1 then Fee else 0 end) as Consumer,"+
								"		  '总收入' as ConsumeTime,"+
								"		  sum(case when accounttype=0 then Fee else 0 end) as FeeStr, "+
								"		  '净:'||cast(sum(case when accounttype=1 then Fee else 0 end)-sum(case when accounttype=0 then Fee else 0 end) as varchar(20)) as Decription "+
								"From tb_account  "+
								"Where ConsumeTime between ? and ?  "+
								"      And ('所有'=? or Consumer=?) "+
								"   		 And ('2'=? or AccountType=?) "+
								"Group by consumetime "+
								"Order by ConsumeTime,AccountType limit ?,? ";
		// Parameters follow placeholder order: six filter values for the detail part, the same six
		// again for the summary part, then offset and count.
		Cursor cursor = db.rawQuery(sSQL, new String[] { sStartDate,sEndDate,sConsumer,sConsumer,String.valueOf(iAccountType) ,String.valueOf(iAccountType),sStartDate,sEndDate,sConsumer,sConsumer,String.valueOf(iAccountType) ,String.valueOf(iAccountType) ,String.valueOf(iThePage*iRecordCntOfPage) , String.valueOf(iRecordCntOfPage)  });
		while (cursor.moveToNext()) {
			Account account=new Account();
			account.setAccountType(cursor.getInt(cursor.getColumnIndex("AccountType")));
			account.setConsumeType(cursor.getString(cursor.getColumnIndex("ConsumeType")));
			account.setConsumer(cursor.getString(cursor.getColumnIndex("Consumer")));
			account.setConsumeTime(cursor.getString(cursor.getColumnIndex("ConsumeTime")));
			account.setFeeStr(cursor.getString(cursor.getColumnIndex("FeeStr")));
			account.setDecription(cursor.getString(cursor.getColumnIndex("Decription")));
			accounts.add(account);
		}
		cursor.close();
		return accounts;
	}
	
	//获取查询报表记录数（含每日合计行）
	public int getQueRtpRecordCnt(String sStartDate,String sEndDate,int iAccountType,String sConsumer) {
		int iRecordCnt=0;
		
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// Counts matching rows plus one per distinct ConsumeTime, for the daily total rows: 5
		// entries spread over 2 days give 7.
		String sSQL="Select count(*)+count(distinct ConsumeTime) as RecordCnt From TB_Account "+
								"Where ConsumeTime between ? and ?  "+
							"      And ('所有'=? or Consumer=?) "+
								"   		 And ('2'=? or AccountType=?) ";
		Cursor cursor = db.rawQuery(sSQL, new String[] { sStartDate,sEndDate,sConsumer,sConsumer,String.valueOf(iAccountType) ,String.valueOf(iAccountType)  });
		if (cursor.moveToNext()) {
			iRecordCnt=cursor.getInt(cursor.getColumnIndex("RecordCnt"));
		}
		cursor.close();
		return iRecordCnt;
	}
	
	//获取账本汇总报表
	public List<AccountSummary> getAccountSumRptData(String sStartDate,String sEndDate,String sConsumer,int iThePage,int iRecordCntOfPage) {
		List<AccountSummary> accountsums = new ArrayList<AccountSummary>();
		
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// Groups fees by type and category, giving each group its type 1 sum, type 0 sum and their
		// difference; a group holds one type, so one sum is 0, and a type 0 group of 30 yields 0,
		// 30 and -30. The union adds a grand-total row with type code 2 under the same filters,
		// which ordering by AccountType places after the 0 and 1 rows.
		String sSQL="Select AccountType,ConsumeType, "+
								"		  sum(case when accounttype=1 then Fee else 0 end) as Income,"+
								"		  sum(case when accounttype=0 then Fee else 0 end) as Fee, "+
								"		  sum(case when accounttype=1 then Fee else 0 end) -  sum(case when accounttype=0 then Fee else 0 end) as Netincome "+
								"From TB_Account  "+
								"Where ConsumeTime between ? and ?  "+
								"      And ('所有'=? or Consumer=?) "+
								"Group By AccountType,ConsumeType  "+
								"Union All "+
								"Select 2 as AccountType,"+
								"		  '账本汇总' as ConsumeType,"+
								"		  sum(case when accounttype=1 then Fee else 0 end) as Income,"+
								"		  sum(case when accounttype=0 then Fee else 0 end) as Fee, "+
								"		  sum(case when accounttype=1 then Fee else 0 end) -  sum(case when accounttype=0 then Fee else 0 end) as Netincome "+
								"From tb_account  "+
								"Where ConsumeTime between ? and ?  "+
								"      And ('所有'=? or Consumer=?) "+
								"Order by AccountType limit ?,? ";
		// The four filter values are bound twice, once for each part of the union, before the
		// offset and count.
		Cursor cursor = db.rawQuery(sSQL, new String[] { sStartDate,sEndDate,sConsumer,sConsumer,sStartDate,sEndDate,sConsumer,sConsumer,String.valueOf(iThePage*iRecordCntOfPage) , String.valueOf(iRecordCntOfPage)  });
		
		while (cursor.moveToNext()) {
			AccountSummary accountsum=new AccountSummary();
			accountsum.setAccountType(cursor.getInt(cursor.getColumnIndex("AccountType")));
			accountsum.setConsumeType(cursor.getString(cursor.getColumnIndex("ConsumeType")));
			// Sums are read with getString, so the bean holds SQLite's text form of each total.
			accountsum.setShowIncome(cursor.getString(cursor.getColumnIndex("Income")));
			accountsum.setShowFee(cursor.getString(cursor.getColumnIndex("Fee")));
			accountsum.setShowNetincome(cursor.getString(cursor.getColumnIndex("Netincome")));
			accountsums.add(accountsum);
		}
		cursor.close();
		return accountsums;
	}
	
	//获取汇总查询报表记录数
	public int getSumRtpRecordCnt(String sStartDate,String sEndDate,String sConsumer) {
    int iRecordCnt=0;    	
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String sSQL="Select AccountType,ConsumeType,count(*) as Cnt "+
				"From TB_Account  "+
				"Where ConsumeTime between ? and ?  "+
				"      And ('所有'=? or Consumer=?) "+
				"Group By AccountType,ConsumeType  ";
		Cursor cursor = db.rawQuery(sSQL, new String[] { sStartDate,sEndDate,sConsumer,sConsumer });
		// getCount runs the grouped query and gives the number of type and category groups, which
		// excludes the grand-total row of the summary report.
		iRecordCnt=cursor.getCount();
		if (iRecordCnt==1) {
			cursor.moveToNext();
			if (cursor.getInt(cursor.getColumnIndex("Cnt"))==0) {
				iRecordCnt=0;
			}
		}
		cursor.close();
		return iRecordCnt;
	}

	//按月统计总支出/收入
	public  Map<String,Float> getAccountSumByMonth(String sStartDate,String sEndDate,int iType) {
		Map<String,Float> map=new HashMap<String,Float>();
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor;
		if (iType==2) { //所有支出与收入汇总（1 收入，0 支出）
			// With type 2, type 0 fees are negated before summing, so each month gets its net: 100
			// of income and 30 of expense in one month give 70. Months are the first seven
			// characters of ConsumeTime, so stored times must begin with a year-month part for
			// this to group by month.
			String sSQL="Select substr(consumetime,1,7) as SumMonth,sum(case when AccountType=0 then 0-Fee else Fee end) as TotalFee "+
										"From TB_Account "+
								"Where ConsumeTime between ? and ? "+
								"Group By substr(consumetime,1,7) "+
								"Order by substr(consumetime,1,7) ";
			cursor = db.rawQuery(sSQL, new String[] { sStartDate,sEndDate });
		}else { //根据收入或支出分别统计
			String sSQL="Select substr(consumetime,1,7) as SumMonth,sum(Fee) as TotalFee "+
										"From TB_Account "+
									"Where ConsumeTime between ? and ? "+
									"And AccountType=? "+
									"Group By substr(consumetime,1,7) "+
									"Order by substr(consumetime,1,7) ";
			cursor = db.rawQuery(sSQL, new String[] { sStartDate,sEndDate,String.valueOf(iType)  });
		}
		
		while (cursor.moveToNext()) {
			// The HashMap does not keep the SQL order, so callers that need months in sequence
			// must sort the keys.
			map.put(cursor.getString(cursor.getColumnIndex("SumMonth")), cursor.getFloat(cursor.getColumnIndex("TotalFee")));
		}
		cursor.close();
		return map;
	}
	
	//按日统计总支出/收入
	public  Map<String,Map<String,Float>> getAccountSumByDay(String sStartDate,String sEndDate,int iType) {
		Map<String,Map<String,Float>> mapDataList=new HashMap<String,Map<String,Float>>();
		
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor;
		if (iType==2) { //所有支出与收入汇总（1 收入，0 支出）
			// Type 2 gives one net total per ConsumeTime under the 净值 key, with type 0 fees
			// negated as in the monthly method.
			String sSQL="Select consumetime as SumDay,'净值' as ConsumeType,sum(case when AccountType=0 then 0-Fee else Fee end) as TotalFee "+
										"From TB_Account "+
									"Where ConsumeTime between ? and ? "+
									"Group By consumetime ";
			cursor = db.rawQuery(sSQL, new String[] { sStartDate,sEndDate });
		}else { //根据收入或支出分别统计
			// For type 0 or 1 the label is the expense or income word, and only rows of that type
			// are summed per ConsumeTime.
			String sSQL="Select consumetime as SumDay,(case when AccountType=0 then '支出' else '收入' end) as ConsumeType,sum(Fee) as TotalFee "+
										"From TB_Account "+
									"Where ConsumeTime between ? and ? "+
									"And AccountType=? "+
									"Group By consumetime "+
									"Order by SumDay,ConsumeType";
			cursor = db.rawQuery(sSQL, new String[] { sStartDate,sEndDate,String.valueOf(iType)  });
		}
		
		while (cursor.moveToNext()) {
			// Each day gets its own one-entry map from the row's label to its total, and the outer
			// HashMap, keyed by day, does not keep the query's order.
			Map<String,Float> map=new HashMap<String,Float>();
			map.put(cursor.getString(cursor.getColumnIndex("ConsumeType")), cursor.getFloat(cursor.getColumnIndex("TotalFee")));
			
			mapDataList.put(cursor.getString(cursor.getColumnIndex("SumDay")), map);
		}
		cursor.close();
		return mapDataList;
	}

	//按条件，取消费类型
	public List<String> getConsumeType(String sStartDate,String sEndDate,int iType) {
		List<String> list=new ArrayList<String>();
		// Returns a one-element list holding the same label that getAccountSumByDay uses as its
		// inner key for that type code, so 2 or any other code gives the net label.
		if (iType==Account.ACCOUNTTYPE_OUT) {
			list.add("支出");
		}else if (iType==Account.ACCOUNTTYPE_IN) {
			list.add("收入");
		}else {
			list.add("净值");
		}

		return list;
	}
	
	//获取账务备注历史记录
	public String[] GetRemarkStr() {
		String[] ary;
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// Asks for distinct descriptions with offset 0 and count 500, so at most 500 are returned.
		String sSQL="Select distinct Decription From TB_Account Order by ConsumeTime desc limit ?,? ";
		Cursor cursor = db.rawQuery(sSQL, new String[] { "0",  "500" });	
		int iRecordCnt=cursor.getCount();
		
		// With no rows, a one-element array is returned, so callers always get at least one entry;
		// otherwise the array is sized by getCount and filled in cursor order.
		if (iRecordCnt>0) {
			ary=new String[iRecordCnt];
			int iIndex=0;
			while (cursor.moveToNext()) {
				ary[iIndex]=cursor.getString(cursor.getColumnIndex("Decription"));
				iIndex++;
			}
		}else {
			ary=new String[] { "" };
		}
		
		cursor.close();
		return ary;
	}
}
