/*
 * Shows a paged list of account records, filtered by date range, account type and person, in a
 * layout inflated into the owner activity. Showing the module runs InitQue with today's date, and
 * the search button opens a ConditionSel dialog that is given mICB_QueRpt. The stored conditions,
 * miThePage and miTotalPage are the state that the page buttons share. Each button changes
 * miThePage and calls DoQueryRpt, which fetches only that page from AccountService and rebinds the
 * list. The page size is a static field, so every instance uses the value read last.
 */
package com.ellatix.xitongc.Activity;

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

public class AccountQueRpt extends ModuleBase
{
	/**
	 * Callback handed to the condition dialog. Only its OnQueryRpt does any work; OnSumRpt is
	 * empty.
	 */
	private RptInterface mICB_QueRpt;
	
	private TextView mTV_Condition;
	private ListView mListView;
	
	/**
	 * The last filter applied. The page buttons pass these same values back to DoQueryRpt, so
	 * paging stays within one query.
	 */
	private String msCond_StartDate;
	private String msCond_EndDate;
	private int    miCond_AccountType;
	private String msCond_Consumer;
	
	/**
	 * miThePage is zero-based and miTotalPage comes from GetRptTotalPage. NextPage and LastPage
	 * never move miThePage past miTotalPage-1.
	 */
	private int miTotalPage;
	private int miThePage;
	/**
	 * This field is static and is reassigned in OnQueryRpt, so it holds the preference value read
	 * last by any instance. InitQue does not re-read it, so the first showing uses 12 until a
	 * search is made.
	 */
	private static int RECORD_CNT_OF_PAGE = 12;
	
	public AccountQueRpt(Activity owner)
	{
		super(owner);
		
		LayoutInflater Inflater = LayoutInflater.from(owner);
    	mFrameRoot = (RelativeLayout)Inflater.inflate(R.layout.account_query_view, 
    												  (ViewGroup)owner.findViewById(R.id.accountquery_view_root));
    	mFrameRoot.setVisibility(View.INVISIBLE);  // 隐藏起来
    	
    	mTV_Condition = (TextView)mFrameRoot.findViewById(R.id.query_rpt_condition);
    	
    	// 设置按钮图标
		Drawable mButtonImg_Query;
		mButtonImg_Query = owner.getResources().getDrawable(R.drawable.query);
		// setCompoundDrawables draws with the drawable's own bounds, so each icon needs setBounds
		// first or it has no size. The same steps repeat for all six buttons.
		mButtonImg_Query.setBounds(0, 0, 16, 16);
				
		TextView TV_Query = (TextView)mFrameRoot.findViewById(R.id.accountquery_query);
		TV_Query.setOnClickListener(mOnClickListener);
		TV_Query.setOnTouchListener(mOnTouchListener);
		TV_Query.setCompoundDrawables(null, mButtonImg_Query, null, null);
		
		 // 设置按钮图标
		mButtonImg_Query = owner.getResources().getDrawable(R.drawable.first);
		mButtonImg_Query.setBounds(0, 0, 16, 16);
				
		TV_Query = (TextView)mFrameRoot.findViewById(R.id.accountquery_first);
		TV_Query.setOnClickListener(mOnClickListener);
		TV_Query.setOnTouchListener(mOnTouchListener);
		TV_Query.setCompoundDrawables(null, mButtonImg_Query, null, null);
				
		 // 设置按钮图标
		mButtonImg_Query = owner.getResources().getDrawable(R.drawable.pre);
		mButtonImg_Query.setBounds(0, 0, 16, 16);
				
		TV_Query = (TextView)mFrameRoot.findViewById(R.id.accountquery_pre);
		TV_Query.setOnClickListener(mOnClickListener);
		TV_Query.setOnTouchListener(mOnTouchListener);
		TV_Query.setCompoundDrawables(null, mButtonImg_Query, null, null);
				
		 // 设置按钮图标
		mButtonImg_Query = owner.getResources().getDrawable(R.drawable.next);
		mButtonImg_Query.setBounds(0, 0, 16, 16);
				
		TV_Query = (TextView)mFrameRoot.findViewById(R.id.accountquery_next);
		TV_Query.setOnClickListener(mOnClickListener);
		TV_Query.setOnTouchListener(mOnTouchListener);
		TV_Query.setCompoundDrawables(null, mButtonImg_Query, null, null);
		
		 // 设置按钮图标
		mButtonImg_Query = owner.getResources().getDrawable(R.drawable.last);
		mButtonImg_Query.setBounds(0, 0, 16, 16);
				
		TV_Query = (TextView)mFrameRoot.findViewById(R.id.accountquery_last);
		TV_Query.setOnClickListener(mOnClickListener);
		TV_Query.setOnTouchListener(mOnTouchListener);
		TV_Query.setCompoundDrawables(null, mButtonImg_Query, null, null);
				
		 // 设置按钮图标
		mButtonImg_Query = owner.getResources().getDrawable(R.drawable.close);
		mButtonImg_Query.setBounds(0, 0, 16, 16);
				
		TV_Query = (TextView)mFrameRoot.findViewById(R.id.accountquery_close);
		TV_Query.setOnClickListener(mOnClickListener);
		TV_Query.setOnTouchListener(mOnTouchListener);
		TV_Query.setCompoundDrawables(null, mButtonImg_Query, null, null);
				
		mListView = (ListView)mFrameRoot.findViewById(R.id.query_rpt_list_body);
		Drawable sel_transparent = new ColorDrawable(Color.TRANSPARENT);
		mListView.setDivider(null);         // 分隔条设置 null 表示没有线条
		// A transparent selector keeps tapped rows from being highlighted.
		mListView.setSelector(sel_transparent);
		
		mICB_QueRpt = new RptInterface() {
			
			@Override
			public void OnSumRpt(String sStartDate, String sEndDate, String sConsumer) {
			}
			
			@Override
			public void OnQueryRpt(String sStartDate, String sEndDate, int iAccountType, String sConsumer) {
				msCond_StartDate   = sStartDate;
				msCond_EndDate     = sEndDate;
				miCond_AccountType = iAccountType;
				msCond_Consumer    = sConsumer;
				
				SharedPreferences settings;
				// A missing key gives 12 rows per page.
				settings=mOwnerAcivity.getSharedPreferences("AppSetting_Info", Context.MODE_PRIVATE);
				int iShowCntOfPage = settings.getInt("RptShowCntOfPage", 12);
				RECORD_CNT_OF_PAGE = iShowCntOfPage;

				// The page count is recomputed after the new page size is stored, because
				// GetRptTotalPage divides by it. It is also recomputed before DoQueryRpt, which
				// prints it in the status bar.
				miThePage=0;
				miTotalPage = GetRptTotalPage(msCond_StartDate, msCond_EndDate, miCond_AccountType, msCond_Consumer);

				DoQueryRpt(sStartDate,sEndDate,iAccountType,sConsumer);
			}
		};
	}
	
	private void InitQue()
	{
    	// The default filter makes the start and end both today. It uses type 2, which DoQueryRpt
    	// labels as all types, and the all-persons value.
    	Date dtThen = Calendar.getInstance().getTime();

    	msCond_StartDate = DateFormat.format("yyyy-MM-dd", dtThen).toString();
    	msCond_EndDate   = DateFormat.format("yyyy-MM-dd", dtThen).toString();
    	miCond_AccountType = 2;
    	msCond_Consumer = "所有";
    	
    	miThePage=0;
		miTotalPage = GetRptTotalPage(msCond_StartDate, msCond_EndDate, miCond_AccountType, msCond_Consumer);
    	DoQueryRpt(msCond_StartDate, msCond_EndDate, miCond_AccountType, msCond_Consumer);
	}
	
	@Override
	protected void OnShow()
	{
		InitQue();
	}
	
	@Override
	public void OnClickButton(String sClickStr)
	{
		// Dispatches on the given string by comparing it with six fixed labels. Any other string
		// does nothing.
		if(sClickStr.equals("关 闭"))
		{
			Close();
		} else if(sClickStr.equals("检 索"))
		{
			QueryRpt();
		} else if(sClickStr.equals("首 页"))
		{
			FirstPage();
		} else if(sClickStr.equals("上 页"))
		{
			PrePage();
		} else if(sClickStr.equals("下 页"))
		{
			NextPage();
		} else if(sClickStr.equals("末 页"))
		{
			LastPage();
		}
	}
	
	private void FirstPage()
	{
		if(miThePage!=0)
		{
			miThePage=0;
			DoQueryRpt(msCond_StartDate, msCond_EndDate, miCond_AccountType, msCond_Consumer);
		}
	}
	
	private void PrePage()
	{
		if(miThePage>0)
		{
			miThePage--;
			DoQueryRpt(msCond_StartDate, msCond_EndDate, miCond_AccountType, msCond_Consumer);
		}
	}
	
	private void NextPage()
	{
		// With zero pages the bound is -1, so nothing moves. With 3 pages the index stops at 2.
		if(miThePage<miTotalPage-1)
		{
			miThePage++;
			DoQueryRpt(msCond_StartDate, msCond_EndDate, miCond_AccountType, msCond_Consumer);
		}
	}
	
	private void LastPage()
	{
		if(miThePage < miTotalPage-1)
		{
			// Jumps straight to the last index, for example index 4 when there are 5 pages.
			miThePage=miTotalPage-1;
		    DoQueryRpt(msCond_StartDate, msCond_EndDate, miCond_AccountType, msCond_Consumer);
		}
	}
	
	private void QueryRpt()
	{
		// 弹出条件选择对话框
		ConditionSel selConditionDialog = new ConditionSel(mOwnerAcivity);
		// This module takes in new conditions only through mICB_QueRpt.OnQueryRpt, which restarts
		// at page 0.
		selConditionDialog.setShowType(ConditionSel.ST_QUERPT);
		selConditionDialog.setOnMakeQueRpt_IF(mICB_QueRpt);
		selConditionDialog.ShowDiaLog();
	}
	
	private void DoQueryRpt(String sStartDate,String sEndDate,int iAccountType,String sConsumer)
	{
		String sConditionStr;
		
		sConditionStr = "日期:"+sStartDate+" ~ "+sEndDate+"    ";
		
		// Type values other than ACCOUNTTYPE_OUT, ACCOUNTTYPE_IN and 2 add no type text to the
		// condition line.
		switch(iAccountType)
		{
		case Account.ACCOUNTTYPE_OUT:
			sConditionStr+="类型:支出";
			break;
		case Account.ACCOUNTTYPE_IN:
			sConditionStr+="类型:收入";
			break;
		case 2:
			sConditionStr+="类型:所有";
			break;
		default:
			break;
		}
		
		sConditionStr+="    经办人:"+sConsumer;
		mTV_Condition.setText(sConditionStr);
		
		AccountService service = new AccountService(mOwnerAcivity);
		// Only the current page is fetched, using the page index and page size. A new
		// AccountService is created on every call.
		List<Account> accounts = service.getAccountQueRptData(sStartDate, sEndDate, iAccountType, sConsumer,miThePage,RECORD_CNT_OF_PAGE);
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		
		HashMap<String, String> item = new HashMap<String, String>(); 
		
		int iCnt=1;
		
		// The first map is a header row, so the list always has at least one row, with the column
		// titles above the page's records.
		item.put("SerialNo", "序号");
		item.put("ConsumeTime", "日 期");
		item.put("Consumer", "经办人");
		item.put("ConsumeType", "类 型");
		item.put("Fee", "金额(元)");
		item.put("Decription", "备 注");
		
		data.add(item);
		
		for (Account account : accounts) 
		{
			 HashMap<String, String> map = new HashMap<String, String>();
			 // Numbering continues across pages. On page index 1 with 12 per page, the first row
			 // is 1*12+1 = 13.
			 map.put("SerialNo", String.valueOf(miThePage*RECORD_CNT_OF_PAGE+iCnt));
			 map.put("ConsumeTime", account.getConsumeTime());
			 map.put("Consumer", account.getConsumer());
			 map.put("ConsumeType", account.getConsumeType());
			 map.put("Fee", account.getFeeStr());
			 map.put("Decription", account.getDecription());
			 data.add(map);
			 iCnt++;
			}
		// The keys map in order to the six TextViews of the row layout, which the header and data
		// rows share.
		SimpleAdapter adapter = new SimpleAdapter(mOwnerAcivity, 
												  data, 
												  R.layout.account_query_rpt_list_item, 
												  new String[]{"SerialNo","ConsumeTime", "Consumer","ConsumeType" , "Fee","Decription"}, 
												  new int[]{R.id.query_rpt_listitem_no, R.id.query_rpt_listitem_date,R.id.query_rpt_listitem_consumer,  R.id.query_rpt_listitem_consumetype, R.id.query_rpt_listitem_fee, R.id.query_rpt_listitem_description});
		mListView.setAdapter(adapter);
		
		String sStatusText;
		// With records the page is shown one-based, so index 0 of 3 shows page 1 of 3. With no
		// records it shows 0 of 0 rather than 1 of 0.
		if(miTotalPage>0)
		{
			sStatusText = "第 "+String.valueOf(miThePage+1)+" 页/共 "+String.valueOf(miTotalPage)+" 页";
		}
		else
		{
			sStatusText = "第 "+String.valueOf(miThePage)+" 页/共 "+String.valueOf(miTotalPage)+" 页";
		}
		
		setStatusBarText(sStatusText);
	}
	
	/**
	 * Page count, rounded up, of the records and their per-day total rows. At 12 per page, 12 rows
	 * give one page and 13 give two; 0 gives 0 pages. RECORD_CNT_OF_PAGE must be non-zero here.
	 */
	private int GetRptTotalPage(String sStartDate,String sEndDate,int iAccountType,String sConsumer)
	{
		int iRecordCnt;
		
		AccountService service = new AccountService(mOwnerAcivity);
		
		// 记录数含每日合计行
		iRecordCnt = service.getQueRtpRecordCnt(sStartDate, sEndDate, iAccountType, sConsumer);
		
		// This is ceiling division. For example, 25 rows at 12 per page give 25/12 = 2, plus 1 for
		// the remainder of 1, so 3 pages.
		return iRecordCnt/RECORD_CNT_OF_PAGE+((iRecordCnt%RECORD_CNT_OF_PAGE>0)?1:0);
	}
}
