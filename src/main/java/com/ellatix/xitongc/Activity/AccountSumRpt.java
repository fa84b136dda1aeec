/*
 * Shows a paged summary report for a date range and person, in a layout inflated into the owner
 * activity. Showing the module runs InitQue for today and all persons. The search button opens a
 * ConditionSel dialog that is given mICB_SumRpt, whose OnSumRpt stores new conditions, reloads the
 * page size from preferences and restarts at page 0. The page buttons share the stored conditions,
 * miThePage and miTotalPage, and each calls DoSumRpt to fetch one page of AccountSummary rows and
 * rebind the list. The page size is static, so every instance uses the value read last.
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

import com.SolriRen.HomeAccount.domain.AccountSummary;
import com.SolriRen.HomeAccount.service.AccountService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AccountSumRpt extends ModuleBase
{
	private TextView mTV_Condition;
	private ListView mListView;
	
	/**
	 * Callback handed to the condition dialog. Only OnSumRpt acts; OnQueryRpt is empty.
	 */
	private RptInterface mICB_SumRpt;
	
	/**
	 * The last conditions applied, reused by every page button so that paging stays within one
	 * report.
	 */
	private String msCond_StartDate;
	private String msCond_EndDate;
	private String msCond_Consumer;
	
	/**
	 * miThePage is zero-based and is kept between 0 and miTotalPage-1 by the page buttons.
	 */
	private int miTotalPage;
	private int miThePage;
	/**
	 * This field is static and is changed only in OnSumRpt, so InitQue uses whatever value was
	 * read last, or 12 before any search.
	 */
	private static int RECORD_CNT_OF_PAGE = 12;
	
	public AccountSumRpt(Activity owner) 
	{
		super(owner);
		
		LayoutInflater Inflater = LayoutInflater.from(owner);
		mFrameRoot = (RelativeLayout)Inflater.inflate(R.layout.account_summary_view, 
													  (ViewGroup)owner.findViewById(R.id.account_summary_view_root));
		 mFrameRoot.setVisibility(View.INVISIBLE);  // 隐藏起来
		
		 mTV_Condition = (TextView)mFrameRoot.findViewById(R.id.summary_rpt_condition);
		 
		 // 设置按钮图标
		 Drawable mButtonImg_Query;
		 mButtonImg_Query = owner.getResources().getDrawable(R.drawable.query);
		 // setCompoundDrawables uses the drawable's existing bounds, so each icon is sized to 16
		 // by 16 before it is attached.
		 mButtonImg_Query.setBounds(0, 0, 16, 16);
				
		 TextView TV_Query = (TextView)mFrameRoot.findViewById(R.id.account_sum_query);
		 TV_Query.setOnClickListener(mOnClickListener);
		 TV_Query.setOnTouchListener(mOnTouchListener);
		 TV_Query.setCompoundDrawables(null, mButtonImg_Query, null, null);
		
		 // 设置按钮图标
		 mButtonImg_Query = owner.getResources().getDrawable(R.drawable.first);
		 mButtonImg_Query.setBounds(0, 0, 16, 16);
				
		 TV_Query = (TextView)mFrameRoot.findViewById(R.id.account_sum_first);
		 TV_Query.setOnClickListener(mOnClickListener);
		 TV_Query.setOnTouchListener(mOnTouchListener);
		 TV_Query.setCompoundDrawables(null, mButtonImg_Query, null, null);
				
		 // 设置按钮图标
		 mButtonImg_Query = owner.getResources().getDrawable(R.drawable.pre);
		 mButtonImg_Query.setBounds(0, 0, 16, 16);
				
		 TV_Query = (TextView)mFrameRoot.findViewById(R.id.account_sum_pre);
		 TV_Query.setOnClickListener(mOnClickListener);
		 TV_Query.setOnTouchListener(mOnTouchListener);
		 TV_Query.setCompoundDrawables(null, mButtonImg_Query, null, null);
				
		 // 设置按钮图标
		 mButtonImg_Query = owner.getResources().getDrawable(R.drawable.next);
		 mButtonImg_Query.setBounds(0, 0, 16, 16);
				
		 TV_Query = (TextView)mFrameRoot.findViewById(R.id.account_sum_next);
		 TV_Query.setOnClickListener(mOnClickListener);
		 TV_Query.setOnTouchListener(mOnTouchListener);
		 TV_Query.setCompoundDrawables(null, mButtonImg_Query, null, null);
			
		 // 设置按钮图标
		 mButtonImg_Query = owner.getResources().getDrawable(R.drawable.last);
		 mButtonImg_Query.setBounds(0, 0, 16, 16);
				
		 TV_Query = (TextView)mFrameRoot.findViewById(R.id.account_sum_last);
		 TV_Query.setOnClickListener(mOnClickListener);
		 TV_Query.setOnTouchListener(mOnTouchListener);
		 TV_Query.setCompoundDrawables(null, mButtonImg_Query, null, null);
				
		 // 设置按钮图标
		 mButtonImg_Query = owner.getResources().getDrawable(R.drawable.close);
		 mButtonImg_Query.setBounds(0, 0, 16, 16);
				
		 TV_Query = (TextView)mFrameRoot.findViewById(R.id.account_sum_close);
		 TV_Query.setOnClickListener(mOnClickListener);
		 TV_Query.setOnTouchListener(mOnTouchListener);
		 TV_Query.setCompoundDrawables(null, mButtonImg_Query, null, null);
				
		 mListView = (ListView)mFrameRoot.findViewById(R.id.summary_rpt_list_body);
		 Drawable sel_transparent = new ColorDrawable(Color.TRANSPARENT); 
		 mListView.setDivider(null);          // 分隔条设置 null 表示没有线条
		 // A transparent selector keeps tapped rows from being highlighted.
		 mListView.setSelector(sel_transparent);
		 
		 mICB_SumRpt = new RptInterface() {
			
			@Override
			public void OnSumRpt(String sStartDate, String sEndDate, String sConsumer) {
				msCond_StartDate = sStartDate;
				msCond_EndDate   = sEndDate;
				msCond_Consumer  = sConsumer;
				
				SharedPreferences settings;
				// A missing key gives 12 rows per page.
				settings=mOwnerAcivity.getSharedPreferences("AppSetting_Info", Context.MODE_PRIVATE);
				int iShowCntOfPage = settings.getInt("RptShowCntOfPage", 12);
				RECORD_CNT_OF_PAGE = iShowCntOfPage;

				// Paging restarts at 0. The total is recomputed with the new page size before
				// DoSumRpt prints it.
				miThePage=0;
				miTotalPage = GetRptTotalPage(msCond_StartDate, msCond_EndDate, msCond_Consumer);

				DoSumRpt(sStartDate,sEndDate,sConsumer);
			}
			
			@Override
			public void OnQueryRpt(String sStartDate, String sEndDate,
					int iAccountType, String sConsumer) {
			}
		};
	}
	
	private void InitQue()
	{
		// Start and end are both today's date and the person is the all value. This report has no
		// type filter.
		Date dtThen = Calendar.getInstance().getTime();
		
		msCond_StartDate = DateFormat.format("yyyy-MM-dd", dtThen).toString();
    	msCond_EndDate   = DateFormat.format("yyyy-MM-dd", dtThen).toString();
    	msCond_Consumer = "所有";
    	
    	miThePage=0;
		miTotalPage = GetRptTotalPage(msCond_StartDate, msCond_EndDate, msCond_Consumer);
    	DoSumRpt(msCond_StartDate, msCond_EndDate, msCond_Consumer);
	 }
	
	@Override
	protected void OnShow()
	{
		InitQue();
	}
	
	@Override
	public void OnClickButton(String sClickStr)
	{
		// Compares the given string with six fixed labels. An unmatched string is ignored.
		if(sClickStr.equals("关 闭"))
		{
			Close();
		} else if(sClickStr.equals("检 索"))
		{
			SumRpt();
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
			DoSumRpt(msCond_StartDate, msCond_EndDate, msCond_Consumer);
		}
	}
	
	private void PrePage()
	{
		if(miThePage>0)
		{
			miThePage--;
			DoSumRpt(msCond_StartDate, msCond_EndDate, msCond_Consumer);
		}
	}
	
	private void NextPage()
	{
		// With zero pages the bound is -1, so neither NextPage nor LastPage moves.
		if(miThePage<miTotalPage-1)
		{
			miThePage++;
			DoSumRpt(msCond_StartDate, msCond_EndDate, msCond_Consumer);
		}
	}
	
	private void LastPage()
	{
		if(miThePage < miTotalPage-1)
		{
			miThePage=miTotalPage-1;
		    DoSumRpt(msCond_StartDate, msCond_EndDate, msCond_Consumer);
		}
	}
	
	private void SumRpt()
	{
		ConditionSel selConditionDialog = new ConditionSel(mOwnerAcivity);
		// This module takes in new conditions only through mICB_SumRpt.OnSumRpt.
		selConditionDialog.setShowType(ConditionSel.ST_SUMRPT);
		selConditionDialog.setOnMakeQueRpt_IF(mICB_SumRpt);
		selConditionDialog.ShowDiaLog();
	}
	
	private void DoSumRpt(String sStartDate,String sEndDate,String sConsumer)
	{
		String sConditionStr;
		
		// The condition line shows only the date range and person, since this report takes no
		// type.
		sConditionStr = "日期:"+sStartDate+" ~ "+sEndDate+"        经办人:"+sConsumer;
		mTV_Condition.setText(sConditionStr);
		
		AccountService service = new AccountService(mOwnerAcivity);
		// Only the current page is requested, using miThePage and RECORD_CNT_OF_PAGE, from a new
		// AccountService.
		List<AccountSummary> accountsums = service.getAccountSumRptData(sStartDate, sEndDate, sConsumer,miThePage,RECORD_CNT_OF_PAGE);
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	
		HashMap<String, String> item = new HashMap<String, String>(); 
		
		int iCnt=1;
		
		// A header row is added first, so the list shows column titles even when the page has no
		// data.
		item.put("SerialNo", "序号");
		item.put("ConsumeType", "类 型");
		item.put("Income", "收 入(元)  ");
		item.put("Fee", "支 出(元)  ");
		item.put("Netincome", "净 值(元)  ");
		
		data.add(item);
		
		for (AccountSummary accountsum : accountsums) 
		{
			 HashMap<String, String> map = new HashMap<String, String>();
			 // The serial number counts across pages. Page index 2 at 12 per page starts at 2*12+1
			 // = 25.
			 map.put("SerialNo", String.valueOf(miThePage*RECORD_CNT_OF_PAGE+iCnt));
			 map.put("ConsumeType", accountsum.getConsumeType());
			 map.put("Income", accountsum.getShowIncome());
			 map.put("Fee", accountsum.getShowFee());
			 map.put("Netincome", accountsum.getShowNetincome());
			 data.add(map);
			 iCnt++;
		}
		
		SimpleAdapter adapter = new SimpleAdapter(mOwnerAcivity, 
												  data, 
												  R.layout.account_sum_rpt_list_item, 
												  new String[]{"SerialNo","ConsumeType", "Income","Fee" , "Netincome"}, 
												  new int[]{R.id.sum_rpt_listitem_no, R.id.sum_rpt_listitem_consumetype,R.id.sum_rpt_listitem_income,  R.id.sum_rpt_listitem_fee, R.id.sum_rpt_listitem_net_income});
		mListView.setAdapter(adapter);
		
		String sStatusText;
		// Page numbers are shown one-based when pages exist. Zero pages shows page 0 of 0.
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
	
	private int GetRptTotalPage(String sStartDate,String sEndDate,String sConsumer)
	{
		int iRecordCnt;
		
		AccountService service = new AccountService(mOwnerAcivity);
		
		iRecordCnt = service.getSumRtpRecordCnt(sStartDate, sEndDate, sConsumer);
		
		 // 有记录时多算1条记录
		if(iRecordCnt>0)
		{
			iRecordCnt++;
		}
		
		// Rounds up. For example, 13/12 = 1, plus 1 for the remainder of 1, gives 2 pages.
		return iRecordCnt/RECORD_CNT_OF_PAGE+((iRecordCnt%RECORD_CNT_OF_PAGE>0)?1:0);
	}
}
