/*
 * Shows a paged summary report per consumption type, with income, expense and net values, filtered
 * by date range and consumer. OnShow resets the conditions to today and all consumers, then draws
 * page 0. The search button opens a ConditionSel dialog in summary mode. Its callback stores the
 * new conditions, reloads the page size from shared preferences and redraws from page 0. The
 * paging buttons keep miThePage within 0..miTotalPage-1 and re-run DoSumRpt with the stored
 * conditions. The page count comes from the summary row count plus one extra row whenever any rows
 * exist.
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

import com.SolriRen.HomeAccount.domain.AccountSummary;
import com.SolriRen.HomeAccount.service.AccountService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AccountSumRpt extends ModuleBase {	
	/**
	 * Callback given to the dialog; only OnSumRpt acts here, and OnQueryRpt is an empty body.
	 */
	private RptInterface mICB_SumRpt;
	private TextView mTV_Condition;
	private ListView mListView;
	/**
	 * Stored conditions that the paging methods reuse, so a page move repeats the same summary
	 * query.
	 */
	private String msCond_StartDate;
	private String msCond_EndDate;	
	private String msCond_Consumer;
	/**
	 * Zero-based current page, kept in 0..miTotalPage-1 by the paging methods.
	 */
	private int miThePage;
	private int miTotalPage;
	/**
	 * Static and shared by all instances; only a completed search reloads it from preferences, so
	 * OnShow keeps the last loaded value or 12.
	 */
	private static int RECORD_CNT_OF_PAGE = 12;
	
	public AccountSumRpt(Activity Owner) {
		super(Owner);
		
		LayoutInflater inflater = LayoutInflater.from(Owner);  
        
		// The summary layout is inflated under the activity's root view and starts invisible.
		mFrameRoot = (RelativeLayout)inflater.inflate(R.layout.account_summary_view,
				  					                           (ViewGroup)Owner.findViewById(R.id.account_summary_view_root));		
				
		mFrameRoot.setVisibility(View.INVISIBLE);	
		
		mTV_Condition = (TextView)mFrameRoot.findViewById(R.id.summary_rpt_condition);
		
		Drawable tmpDrawable;
       
		tmpDrawable = Owner.getResources().getDrawable(R.drawable.query);
        // Bounds must be set for setCompoundDrawables to draw the icon, here at 16x16 above the
        // label text.
        tmpDrawable.setBounds(0, 0, 16, 16);
        final TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.account_sum_query);
        tmpTextView.setOnClickListener(mOnClickListener);
        tmpTextView.setOnTouchListener(mOnTouchListener);
        tmpTextView.setCompoundDrawables(null, tmpDrawable, null, null); 
        
        tmpDrawable = Owner.getResources().getDrawable(R.drawable.first);
        tmpDrawable.setBounds(0, 0, 16, 16);
        final TextView tmpTextView2 = (TextView)mFrameRoot.findViewById(R.id.account_sum_first);
        tmpTextView2.setOnClickListener(mOnClickListener);
        tmpTextView2.setOnTouchListener(mOnTouchListener);
        tmpTextView2.setCompoundDrawables(null, tmpDrawable, null, null);   
        
        tmpDrawable = Owner.getResources().getDrawable(R.drawable.pre);
        tmpDrawable.setBounds(0, 0, 16, 16);
        final TextView tmpTextView3 = (TextView)mFrameRoot.findViewById(R.id.account_sum_pre);
        tmpTextView3.setOnClickListener(mOnClickListener);
        tmpTextView3.setOnTouchListener(mOnTouchListener); 
        tmpTextView3.setCompoundDrawables(null, tmpDrawable, null, null);   
        
        tmpDrawable = Owner.getResources().getDrawable(R.drawable.next);
        tmpDrawable.setBounds(0, 0, 16, 16);
        final TextView tmpTextView4 = (TextView)mFrameRoot.findViewById(R.id.account_sum_next); 
        tmpTextView4.setOnClickListener(mOnClickListener);
        tmpTextView4.setOnTouchListener(mOnTouchListener); 
        tmpTextView4.setCompoundDrawables(null, tmpDrawable, null, null);   
        
        tmpDrawable = Owner.getResources().getDrawable(R.drawable.last);
        tmpDrawable.setBounds(0, 0, 16, 16);
        final TextView tmpTextView5 = (TextView)mFrameRoot.findViewById(R.id.account_sum_last); 
        tmpTextView5.setOnClickListener(mOnClickListener);
        tmpTextView5.setOnTouchListener(mOnTouchListener); 
        tmpTextView5.setCompoundDrawables(null, tmpDrawable, null, null);           
        
        tmpDrawable = Owner.getResources().getDrawable(R.drawable.close);
        tmpDrawable.setBounds(0, 0, 16, 16);
        final TextView tmpTextView6 = (TextView)mFrameRoot.findViewById(R.id.account_sum_close);
        tmpTextView6.setOnClickListener(mOnClickListener);
        tmpTextView6.setOnTouchListener(mOnTouchListener);
        tmpTextView6.setCompoundDrawables(null, tmpDrawable, null, null);
        
        mListView = (ListView)mFrameRoot.findViewById(R.id.summary_rpt_list_body); 
        final Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
        // Removing the divider and using a transparent selector leaves rows without separators or
        // a press highlight.
        mListView.setDivider(null);
        mListView.setSelector(drawable); 
        
        mICB_SumRpt = new RptInterface() {

			@Override
			public void OnQueryRpt(String sStartDate, String sEndDate,
					               int iAccountType, String sConsumer) {
			}

			@Override
			public void OnSumRpt(String sStartDate, String sEndDate,
					             String sConsumer) {
				msCond_StartDate = sStartDate;
				msCond_EndDate = sEndDate;
				msCond_Consumer = sConsumer;
				
				final SharedPreferences appInfo = mOwnerAcivity.getSharedPreferences("AppSetting_Info", 
		                Context.MODE_PRIVATE);
				// Page size comes from preferences, defaulting to 12, and is set before
				// GetRptTotalPage and DoSumRpt, since both divide or offset by it.
				final int iShowCntOfPage = appInfo.getInt("RptShowCntOfPage", 12);
				AccountSumRpt.RECORD_CNT_OF_PAGE = iShowCntOfPage;				
				
				// Each new search starts again at page 0.
				miThePage = 0;
				miTotalPage = GetRptTotalPage(msCond_StartDate, msCond_EndDate, msCond_Consumer);
				DoSumRpt(sStartDate, sEndDate, sConsumer);

			}};
	}	
	
	private void InitQue() {
		final Calendar aCalendar = Calendar.getInstance();
		final Date dtThen = aCalendar.getTime();		 
		// Both dates default to today in yyyy-MM-dd, so the first summary covers one day.
		msCond_StartDate = DateFormat.format("yyyy-MM-dd", dtThen).toString();	
		msCond_EndDate = DateFormat.format("yyyy-MM-dd", dtThen).toString();		
		msCond_Consumer = "所有";
		miThePage = 0;
		// This path skips the preference reload that OnSumRpt does.
		miTotalPage = GetRptTotalPage(msCond_StartDate, msCond_EndDate, msCond_Consumer);		
		DoSumRpt(msCond_StartDate, msCond_EndDate, msCond_Consumer);		
	}
	
	@Override
	protected void OnShow() {
		InitQue();
		
	}

	@Override
	public void OnClickButton(String sClickStr) {  
		// Dispatch is by exact label text, including the full-width space; an unmatched label does
		// nothing.
		if (sClickStr.equals("关 闭")) {
			Close();
		}	
		else if (sClickStr.equals("检 索")) {
			SumRpt();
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
		// Already on page 0 means no requery.
		if (miThePage != 0) {
			miThePage = 0;
			DoSumRpt(msCond_StartDate, msCond_EndDate, msCond_Consumer);
		}
	}

	private void PrePage() {
		if (miThePage > 0) {
			--miThePage;
			DoSumRpt(msCond_StartDate, msCond_EndDate, msCond_Consumer);
		}
	}

	private void NextPage() {
		// An empty report has miTotalPage 0, so the bound -1 blocks next page and last page.
		if (miThePage < (miTotalPage-1)) {
			++miThePage;
			DoSumRpt(msCond_StartDate, msCond_EndDate, msCond_Consumer);
		}
	}	

	private void LastPage() {		
		if (miThePage < (miTotalPage-1)) {
			// Sets the last index directly, for example 1 on a 2-page report.
			miThePage = miTotalPage-1;
			DoSumRpt(msCond_StartDate, msCond_EndDate, msCond_Consumer);
		}
	}		
	
	private void SumRpt() {
		// Each search creates its own dialog; the chosen conditions arrive through mICB_SumRpt.
		final ConditionSel selConditionDialog = new ConditionSel(mOwnerAcivity);
		selConditionDialog.setShowType(ConditionSel.ST_SUMRPT);
		selConditionDialog.setOnMakeQueRpt_IF(mICB_SumRpt);
		selConditionDialog.ShowDiaLog();
	}
	
	// 函数名:DoSumRpt
	// 说明：进行汇总报表
	// 参数：sStartDate - 起始日期
	//       sEndDate - 终止日期
	//       sConsumer - 账务发生人
	// 返回值：无 
	private void DoSumRpt(String sStartDate, String sEndDate, String sConsumer) {
		String sConditionStr = "日期:" + sStartDate + " ~ " + sEndDate + "        ";
        sConditionStr = sConditionStr + "经办人:" + sConsumer;
		mTV_Condition.setText(sConditionStr);
		
		AccountService accountService= new AccountService(mOwnerAcivity);
		List<AccountSummary> accountsums = accountService
				.getAccountSumRptData(sStartDate,sEndDate,sConsumer,miThePage,RECORD_CNT_OF_PAGE);
		
        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		
		// The title row is always list item 0, above at most RECORD_CNT_OF_PAGE summary rows.
		HashMap<String, String> title = new HashMap<String, String>();		
		title.put("SerialNo", "序号");
	    title.put("ConsumeType", "类 型");
	    title.put("Income", "收 入(元)  ");
	    title.put("Fee", "支 出(元)  ");
	    title.put("Netincome", "净 值(元)  ");
		data.add(title);
		
		int iCnt = 1;
		for (AccountSummary accountsum : accountsums) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Numbering runs across pages: page index 2 at 12 per page numbers its first row
            // 2*12+1 = 25.
            map.put("SerialNo", String.valueOf(miThePage*RECORD_CNT_OF_PAGE+iCnt));
            map.put("ConsumeType", accountsum.getConsumeType());
            map.put("Income",accountsum.getShowIncome());
            map.put("Fee", accountsum.getShowFee());
            map.put("Netincome", accountsum.getShowNetincome());
            data.add(map);
            ++iCnt;
		}
		
		// Keys and view ids are matched by array position, so both must keep the same order.
		final SimpleAdapter adapter = new SimpleAdapter(mOwnerAcivity, data, R.layout.account_sum_rpt_list_item, 
                new String[] {"SerialNo","ConsumeType","Income","Fee","Netincome"},
                new int[] {R.id.sum_rpt_listitem_no,R.id.sum_rpt_listitem_consumetype,R.id.sum_rpt_listitem_income,			           
				           R.id.sum_rpt_listitem_fee,R.id.sum_rpt_listitem_net_income 
	        });	
		mListView.setAdapter(adapter);
		
		String sStatusText;		 
		// Displays a 1-based page, or page 0 of 0 when there is nothing to show.
		if (miTotalPage > 0) {
			sStatusText = "第 " + String.valueOf(miThePage+1) + " 页" +"/共 " + String.valueOf(miTotalPage) + " 页";
		}
		else {
			sStatusText = "第 " + String.valueOf(miThePage) + " 页" +"/共 " + String.valueOf(miTotalPage) + " 页";
		}
		setStatusBarText(sStatusText);	    
	}
	
	// 函数名:GetRptTotalPage
	// 说明：进行汇总报表的总页数
	// 参数：sStartDate - 起始日期
	//       sEndDate - 终止日期    
	//       sConsumer - 账务发生人
	// 返回值：汇总报表的总页数
	private int GetRptTotalPage(String sStartDate, String sEndDate, String sConsumer) {
		AccountService accountService= new AccountService(mOwnerAcivity);
		int iRecordCnt= accountService.getSumRtpRecordCnt(sStartDate, sEndDate, sConsumer);
		// One extra row is counted whenever summaries exist; 12 summaries at 12 per page become
		// 13, which gives 2 pages, while 0 stays 0.
		if (iRecordCnt > 0) {
			iRecordCnt++;
		}
		
		// Ceiling division, so 13 rows at 12 per page gives 1 + 1 = 2 pages.
		return iRecordCnt / RECORD_CNT_OF_PAGE + ((iRecordCnt % RECORD_CNT_OF_PAGE > 0) ? 1 : 0);
	}

}
