/*
 * Shows a paged list of account records, filtered by date range, account type and consumer, inside
 * a layout inflated into the owning activity. OnShow resets the conditions to today, all types and
 * all consumers, counts the pages and draws page 0. The search button opens a ConditionSel dialog.
 * Its callback stores the new conditions, reloads the page size from shared preferences and
 * redraws from page 0. The paging buttons only move miThePage within 0..miTotalPage-1 and re-run
 * DoQueryRpt with the stored conditions, so every method shares the conditions, the current page,
 * the page count and the static page size.
 */
package com.SolriRen.HomeAccount.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.SolriRen.HomeAccount.domain.Account;
import com.SolriRen.HomeAccount.service.AccountService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AccountQueRpt extends ModuleBase {	
	/**
	 * Callback handed to the condition dialog; only its OnQueryRpt does work, and OnSumRpt is left
	 * empty for this report.
	 */
	private RptInterface mICB_QueRpt;
	private TextView mTV_Condition;
	private ListView mListView;
	/**
	 * Last applied conditions; the paging methods re-run the query with these, so they must be set
	 * before any page move.
	 */
	private String msCond_StartDate;
	private String msCond_EndDate;
	private int    miCond_AccountType;
	private String msCond_Consumer;
	/**
	 * Zero-based index of the shown page; it stays at 0 when there are no pages.
	 */
	private int miThePage;
	/**
	 * Set by GetRptTotalPage only when the conditions change, not on page moves.
	 */
	private int miTotalPage;
	/**
	 * Static, so every instance shares it; only OnQueryRpt overwrites it from preferences, so
	 * OnShow uses the default 12 or whatever value the last search loaded.
	 */
	private static int RECORD_CNT_OF_PAGE = 12;
	
	public AccountQueRpt(Activity Owner) {
		super(Owner);
		
		LayoutInflater inflater = LayoutInflater.from(Owner);  
        
		// Inflates the report layout with the activity's root view as parent, and keeps it
		// invisible here.
		mFrameRoot = (RelativeLayout)inflater.inflate(R.layout.account_query_view,
				  					                           (ViewGroup)Owner.findViewById(R.id.accountquery_view_root));		
				
		mFrameRoot.setVisibility(View.INVISIBLE);	
		
		mTV_Condition = (TextView)mFrameRoot.findViewById(R.id.query_rpt_condition);
		
		Drawable tmpDrawable;
       
		tmpDrawable = Owner.getResources().getDrawable(R.drawable.query);
        // setCompoundDrawables draws a drawable at its own bounds, so each icon is sized to 16x16
        // before it is placed above its label.
        tmpDrawable.setBounds(0, 0, 16, 16);
        final TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountquery_query);
        // All six buttons share the base class listeners, and OnClickButton tells them apart by
        // their label strings.
        tmpTextView.setOnClickListener(mOnClickListener);
        tmpTextView.setOnTouchListener(mOnTouchListener);
        tmpTextView.setCompoundDrawables(null, tmpDrawable, null, null); 
        
        tmpDrawable = Owner.getResources().getDrawable(R.drawable.first);
        tmpDrawable.setBounds(0, 0, 16, 16);
        final TextView tmpTextView2 = (TextView)mFrameRoot.findViewById(R.id.accountquery_first);
        tmpTextView2.setOnClickListener(mOnClickListener);
        tmpTextView2.setOnTouchListener(mOnTouchListener);
        tmpTextView2.setCompoundDrawables(null, tmpDrawable, null, null);   
        
        tmpDrawable = Owner.getResources().getDrawable(R.drawable.pre);
        tmpDrawable.setBounds(0, 0, 16, 16);
        final TextView tmpTextView3 = (TextView)mFrameRoot.findViewById(R.id.accountquery_pre);
        tmpTextView3.setOnClickListener(mOnClickListener);
        tmpTextView3.setOnTouchListener(mOnTouchListener); 
        tmpTextView3.setCompoundDrawables(null, tmpDrawable, null, null);   
        
        tmpDrawable = Owner.getResources().getDrawable(R.drawable.next);
        tmpDrawable.setBounds(0, 0, 16, 16);
        final TextView tmpTextView4 = (TextView)mFrameRoot.findViewById(R.id.accountquery_next); 
        tmpTextView4.setOnClickListener(mOnClickListener);
        tmpTextView4.setOnTouchListener(mOnTouchListener); 
        tmpTextView4.setCompoundDrawables(null, tmpDrawable, null, null);   
        
        tmpDrawable = Owner.getResources().getDrawable(R.drawable.last);
        tmpDrawable.setBounds(0, 0, 16, 16);
        final TextView tmpTextView5 = (TextView)mFrameRoot.findViewById(R.id.accountquery_last); 
        tmpTextView5.setOnClickListener(mOnClickListener);
        tmpTextView5.setOnTouchListener(mOnTouchListener); 
        tmpTextView5.setCompoundDrawables(null, tmpDrawable, null, null);           
        
        tmpDrawable = Owner.getResources().getDrawable(R.drawable.close);
        tmpDrawable.setBounds(0, 0, 16, 16);
        final TextView tmpTextView6 = (TextView)mFrameRoot.findViewById(R.id.accountquery_close);
        tmpTextView6.setOnClickListener(mOnClickListener);
        tmpTextView6.setOnTouchListener(mOnTouchListener);
        tmpTextView6.setCompoundDrawables(null, tmpDrawable, null, null);
        
        mListView = (ListView)mFrameRoot.findViewById(R.id.query_rpt_list_body); 
        final Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
        // No divider and a transparent selector, so rows show no separators and no tap highlight.
        mListView.setDivider(null);
        mListView.setSelector(drawable);  
        
        mICB_QueRpt = new RptInterface() {

			@Override
			public void OnQueryRpt(String sStartDate, String sEndDate,
					               int iAccountType, String sConsumer) {
				msCond_StartDate = sStartDate;
				msCond_EndDate = sEndDate;
				miCond_AccountType = iAccountType;
				msCond_Consumer = sConsumer;
				
				// The page size is read before the total page count and the first page are
				// computed, because both depend on it; a stored value of 20 makes page 0 show
				// records 1-20.
				final SharedPreferences appInfo = mOwnerAcivity.getSharedPreferences("AppSetting_Info", 
		                Context.MODE_PRIVATE);
				final int iShowCntOfPage = appInfo.getInt("RptShowCntOfPage", 12);
				AccountQueRpt.RECORD_CNT_OF_PAGE = iShowCntOfPage;
				
				// New conditions always restart from the first page.
				miThePage = 0;
				miTotalPage = GetRptTotalPage(msCond_StartDate, msCond_EndDate, miCond_AccountType, msCond_Consumer);
				DoQueryRpt(sStartDate, sEndDate, iAccountType, sConsumer);

			}

			@Override
			public void OnSumRpt(String sStartDate, String sEndDate,
					             String sConsumer) {
			}};
	}	
	
	private void InitQue() {		
		final Calendar aCalendar = Calendar.getInstance();
		final Date dtThen = aCalendar.getTime();		 
		// Start and end are both today's date as yyyy-MM-dd, so the default report covers a single
		// day.
		msCond_StartDate = DateFormat.format("yyyy-MM-dd", dtThen).toString();	
		msCond_EndDate = DateFormat.format("yyyy-MM-dd", dtThen).toString();
		miCond_AccountType = 2; // 所有类型
		msCond_Consumer = "所有";
		miThePage = 0;
		// Unlike OnQueryRpt, this step does not reload the page size from preferences.
		miTotalPage = GetRptTotalPage(msCond_StartDate, msCond_EndDate, miCond_AccountType, msCond_Consumer);
		
		DoQueryRpt(msCond_StartDate, msCond_EndDate, miCond_AccountType, msCond_Consumer);
	}
	
	@Override
	protected void OnShow() {
		InitQue();
		
	}

	@Override
	public void OnClickButton(String sClickStr) {  
		// Buttons are matched by their displayed labels, including the full-width space between
		// the characters; any other label is ignored.
		if (sClickStr.equals("关 闭")) {
			Close();
		}	
		else if (sClickStr.equals("检 索")) {
			QueryRpt();
		}	
		else if (sClickStr.equals("首 页")) {
			FirstPage();
		}
		else if (sClickStr.equals("上 页")) {
			PrePage();	
		}	
		else if (sClickStr.equals("下 页")) {
			NextPage();
		}	
		else if (sClickStr.equals("末 页")) {
			LastPage();
		}			
	}

	
	private void FirstPage() {
		// Does nothing when already on the first page, so no needless requery runs.
		if (miThePage != 0) {
			miThePage = 0;
			DoQueryRpt(msCond_StartDate, msCond_EndDate, miCond_AccountType, msCond_Consumer);
		}
	}

	private void PrePage() {
		if (miThePage > 0) {
			--miThePage;
			DoQueryRpt(msCond_StartDate, msCond_EndDate, miCond_AccountType, msCond_Consumer);
		}
	}

	private void NextPage(){
		// With miTotalPage 0 the bound is -1, so next page and last page never move on an empty
		// report.
		if (miThePage < (miTotalPage-1)) {
			++miThePage;
			DoQueryRpt(msCond_StartDate, msCond_EndDate, miCond_AccountType, msCond_Consumer);
		}
	}	

	private void LastPage() {		
		if (miThePage < (miTotalPage-1)) {
			// Jumps straight to the last valid index; on a 3-page report it sets page index 2.
			miThePage = miTotalPage-1;
			DoQueryRpt(msCond_StartDate, msCond_EndDate, miCond_AccountType, msCond_Consumer);
		}
	}		
	
	private void QueryRpt() {
		// A new dialog is built for each search, and its results come back through mICB_QueRpt
		// rather than a return value.
		final ConditionSel selConditionDialog = new ConditionSel(mOwnerAcivity);
		selConditionDialog.setShowType(ConditionSel.ST_QUERPT);
		selConditionDialog.setOnMakeQueRpt_IF(mICB_QueRpt);
		selConditionDialog.ShowDiaLog();
	}
	
	// 函数名:DoQueryRpt
	// 说明：进行查询报表
	// 参数：sStartDate - 起始日期
	//       sEndDate - 终止日期
	//       iAccountType - 账务类型 0 支出 1 收入 2 全部
	//       sConsumer - 账务发生人
	// 返回值：无
	private void DoQueryRpt(String sStartDate, String sEndDate,
                            int iAccountType, String sConsumer) {
		String sConditionStr = "日期:" + sStartDate + " ~ " + sEndDate + "    ";
		// An account type other than out, in or 2 adds no type text to the condition line.
		switch (iAccountType) {
		case Account.ACCOUNTTYPE_OUT:
			sConditionStr = sConditionStr + "类型:支出";
			break;
		case Account.ACCOUNTTYPE_IN:
			sConditionStr = sConditionStr + "类型:收入";
			break;
		case 2:
			sConditionStr = sConditionStr + "类型:所有";
			break;
		}
        sConditionStr = sConditionStr + "    经办人:" + sConsumer;
		mTV_Condition.setText(sConditionStr);
		
		AccountService accountService= new AccountService(mOwnerAcivity);
		// The service gets the current page index and the page size, so it returns only that
		// page's records.
		List<Account> accounts = accountService.getAccountQueRptData(sStartDate, sEndDate, iAccountType, 
				                                                     sConsumer, miThePage, RECORD_CNT_OF_PAGE);
		
        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		
		// A header row is added as the first list item, so each page shows one title row above up
		// to RECORD_CNT_OF_PAGE records.
		HashMap<String, String> title = new HashMap<String, String>();
		title.put("SerialNo", "序号");
		title.put("ConsumeTime","日 期");
		title.put("Consumer", "经办人");
		title.put("ConsumeType", "类 型");
		title.put("Fee", "金额(元)");
		title.put("Decription", "备 注");
		data.add(title);
		
		int iCnt = 1;
		
		for (Account account : accounts) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Serial numbers continue across pages: on page index 1 with 12 per page, the third
            // record gets 1*12+3 = 15.
            map.put("SerialNo", String.valueOf(miThePage*RECORD_CNT_OF_PAGE+iCnt));
            map.put("ConsumeTime",account.getConsumeTime());
            map.put("Consumer",account.getConsumer());
            map.put("ConsumeType", account.getConsumeType());
            map.put("Fee", account.getFeeStr());
            map.put("Decription", account.getDecription());
            data.add(map);
            ++iCnt;
		}
		
		// The key array and the view id array pair up by position, so their orders must match.
		final SimpleAdapter adapter = new SimpleAdapter( mOwnerAcivity,data,R.layout.account_query_rpt_list_item, 
                new String[] {"SerialNo","ConsumeTime","Consumer","ConsumeType","Fee","Decription"},
                new int[] {R.id.query_rpt_listitem_no,R.id.query_rpt_listitem_date,R.id.query_rpt_listitem_consumer,
				           R.id.query_rpt_listitem_consumetype,R.id.query_rpt_listitem_fee,R.id.query_rpt_listitem_description 
	        });	
		mListView.setAdapter(adapter);
        
		String sStatusText;		 
		// The shown page number is 1-based; with no pages the status reads page 0 of 0 instead of
		// page 1 of 0.
		if (miTotalPage > 0) {
			sStatusText = "第 " + String.valueOf(miThePage+1) + " 页" +"/共 " + String.valueOf(miTotalPage) + " 页";
		}
		else {
			sStatusText = "第 " + String.valueOf(miThePage) + " 页" +"/共 " + String.valueOf(miTotalPage) + " 页";
		}
		setStatusBarText(sStatusText);
	}

	// 函数名:GetRptTotalPage
	// 说明：进行报表查询的总页数
	// 参数：sStartDate - 起始日期
	//       sEndDate - 终止日期
	//       iAccountType - 账务类型 0 支出 1 收入 2 全部
	//       sConsumer - 账务发生人
	// 返回值：报表查询的总页数
	private int GetRptTotalPage(String sStartDate, String sEndDate,
			                    int iAccountType, String sConsumer) {
		AccountService accountService= new AccountService(mOwnerAcivity);
		// The count holds the records and one total row per day, as the report shows them.
		int iRecordCnt= accountService.getQueRtpRecordCnt(sStartDate, sEndDate, iAccountType, sConsumer);
		
		// Ceiling division: 25 records at 12 per page gives 2 + 1 = 3 pages, 24 gives 2, and 0
		// gives 0.
		return iRecordCnt / RECORD_CNT_OF_PAGE + ((iRecordCnt % RECORD_CNT_OF_PAGE > 0) ? 1 : 0);
	}	

}
