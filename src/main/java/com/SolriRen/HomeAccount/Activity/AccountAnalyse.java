/*
 * Builds a hidden analysis panel with two tabs: a monthly comparison drawn as a histogram and a
 * daily trend drawn as a line graph. Each tab has an end-date field, a window-length field, a
 * picker button and an analyse button. Analysing reads and repairs those fields, asks
 * AccountService for sums over the window, and gives every month or day a value, using 0 where no
 * sum exists. It then passes that list and the window's first date to a ChartView. Both tab maps
 * are keyed by the title text shown on screen, and OnShow runs both analyses before selecting the
 * "对比分析" tab.
 */
package com.SolriRen.HomeAccount.Activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SolriRen.HomeAccount.domain.Account;
import com.SolriRen.HomeAccount.service.AccountService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccountAnalyse extends ModuleBase{

	private	OnClickListener mOnClickTabTitle;				// tab click 操作
	/**
	 * Keys are the title texts as laid out. mmapTabRoot uses the same keys, so a title and its
	 * container must be registered under one string.
	 */
	private	HashMap<String, TextView>mmapTabTitle;			// 标签标题 表
	private HashMap<String, RelativeLayout>mmapTabRoot;		// 标签容器 表
	private ChartView mHistogram;							// 直方图
	private ChartView mLineGraph;							// 线图
	/**
	 * Null until the first SelectTab, so the first call always counts as a tab change.
	 */
	private	String msSelTab;								// 现在选择的 tab

	public AccountAnalyse(Activity Owner) {
		// 构造函数
		super(Owner);
		
		// With a non-null parent, inflate attaches the layout to that parent and returns the
		// parent, so mFrameRoot is the container found in Owner when it exists.
		LayoutInflater layoutInflater = LayoutInflater.from(Owner);
		mFrameRoot = (RelativeLayout) layoutInflater.inflate(
				R.layout.account_analyse_view,
           		(ViewGroup) Owner.findViewById(R.id.account_analyse_view_root));
		mFrameRoot.setVisibility(View.INVISIBLE);
		
		// 设置 关闭 按钮
		Drawable close=Owner.getResources().getDrawable(R.drawable.close);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first;
		// here the icon is a 16x16 box above the text.
		close.setBounds(0, 0, 16, 16);
		TextView tmpTextView = (TextView) mFrameRoot.findViewById(R.id.account_analyse_close);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null, close, null, null);

		mHistogram = (ChartView)mFrameRoot.findViewById(R.id.histogram_chart);
		mLineGraph = (ChartView)mFrameRoot.findViewById(R.id.linegraph_chart);
		// Tab 标题 点击 操作
		mOnClickTabTitle = new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				String sClickStr;
				
				// The clicked title's text is the map key, so a title whose text differs from its
				// registered key would select nothing.
				sClickStr = ((TextView)arg0).getText().toString();
				SelectTab(sClickStr);
			}
			
		};
		mmapTabTitle = new HashMap<String, TextView>();
		mmapTabRoot = new HashMap<String, RelativeLayout>();
		
		tmpTextView = (TextView) mFrameRoot.findViewById(R.id.account_analyse_compare);
		tmpTextView.setOnClickListener(mOnClickTabTitle);
		RelativeLayout tmpLayout = (RelativeLayout) mFrameRoot.findViewById(R.id.account_analyse_compare_tab);
		// A title and its container are stored under the same text so SelectTab can show or hide
		// them together.
		mmapTabTitle.put(tmpTextView.getText().toString(), tmpTextView);
		mmapTabRoot.put(tmpTextView.getText().toString(), tmpLayout);

		tmpTextView = (TextView) mFrameRoot.findViewById(R.id.account_analyse_trend);
		tmpTextView.setOnClickListener(mOnClickTabTitle);
		tmpLayout = (RelativeLayout) mFrameRoot.findViewById(R.id.account_analyse_trend_tab);
		mmapTabTitle.put(tmpTextView.getText().toString(), tmpTextView);
		mmapTabRoot.put(tmpTextView.getText().toString(), tmpLayout);
		
		// 月份选择 按钮
		ImageButton btSelMonth = (ImageButton)mFrameRoot.findViewById(R.id.account_analyse_1_date_bt);
		Drawable drawDown;
		
		drawDown = Owner.getResources().getDrawable(android.R.drawable.arrow_down_float);
		drawDown.setBounds(0, 0, 30, 30);
		btSelMonth.setImageDrawable(drawDown);
		btSelMonth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DoSelMonth();						
			}
			
		});
		// 结束月份 填充 当前月份
		EditText edText = (EditText)mFrameRoot.findViewById(R.id.account_analyse_1_date_et);
        // Prefills the current month in the "yyyy-MM" form that DoCompareAnalyse and DoSelMonth
        // parse.
        edText.setText(DateFormat.format("yyyy-MM", Calendar.getInstance().getTime()));
        // 窗口大小 填充 最近 6 个月
		edText = (EditText)mFrameRoot.findViewById(R.id.account_analyse_1_duration_et);
		edText.setText("6");
		// 分析 按钮
		Button btAnalyse = (Button)mFrameRoot.findViewById(R.id.account_analyse_1_bt);
		btAnalyse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DoCompareAnalyse();
			}
		});

		// 趋势分析 结束日期 按钮
		ImageButton btSelDay = (ImageButton)mFrameRoot.findViewById(R.id.account_analyse_2_date_bt);
		
		drawDown = Owner.getResources().getDrawable(android.R.drawable.arrow_down_float);
		drawDown.setBounds(0, 0, 30, 30);
		btSelDay.setImageDrawable(drawDown);
		btSelDay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DoSelDate();						
			}
			
		});
		// 结束日期 填充 当前日期
		edText = (EditText)mFrameRoot.findViewById(R.id.account_analyse_2_date_et);
        // Prefills today in the "yyyy-MM-dd" form that DoTrendAnalyse and DoSelDate parse.
        edText.setText(DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime()));
        // 窗口大小 填充 最近 30 天
		edText = (EditText)mFrameRoot.findViewById(R.id.account_analyse_2_duration_et);
		edText.setText("30");
		// 分析 按钮
		btAnalyse = (Button)mFrameRoot.findViewById(R.id.account_analyse_2_bt);
		btAnalyse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DoTrendAnalyse();
			}
		});
	}
	
	/**
	 * Both analyses run before the tab is chosen, so each chart already holds data when its tab
	 * becomes visible.
	 */
	@Override
	protected void OnShow() {

		// show 的时候先作一次分析处理
		DoCompareAnalyse();
		DoTrendAnalyse();
		// 选中 对比分析 tab
		SelectTab(mmapTabTitle.get("对比分析").getText().toString());
	}
	
	/**
	 * Updates the status bar on every call, but restyles only when the title differs from
	 * msSelTab. It walks all titles, highlighting and showing the match while clearing and hiding
	 * the rest. A title that matches no key hides every tab and leaves msSelTab unchanged.
	 */
	private void SelectTab(String sTabTitle) {
		setStatusBarText("正在操作: " + sTabTitle + " ");
		if(!sTabTitle.equals(msSelTab))
		{
			Iterator<String> iter = mmapTabTitle.keySet().iterator();
			
			while(iter.hasNext()) {
				String sKey;
				
				sKey = iter.next();
				
				TextView tabTitle = mmapTabTitle.get(sKey);

				if(!sKey.equals(sTabTitle))
				{
					tabTitle.setBackgroundDrawable(null);
					if(mmapTabRoot.containsKey(sKey)) {
						mmapTabRoot.get(sKey).setVisibility(View.INVISIBLE);
					}
				}else{
					msSelTab = sTabTitle;
					tabTitle.setBackgroundResource(R.drawable.tab_gb_hight);
					if(mmapTabRoot.containsKey(sKey)) {
						mmapTabRoot.get(sKey).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	/**
	 * Opens a date picker on the first day of the month in the field. Empty or unparsable text
	 * leaves dtThen at now, because the catch is empty. Only year and month of the pick are
	 * written back, so the chosen day is dropped.
	 */
	private void DoSelMonth() {
		Date dtThen;
		Calendar c = Calendar.getInstance();
		dtThen = c.getTime();
		OnDateSetListener dtSelListenner = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Date dtDate;
				
				// Date(int,int,int) takes the year minus 1900 and a 0-based month, and the picker
				// already gives a 0-based month.
				dtDate = new Date(year-1900, monthOfYear, dayOfMonth);
				EditText edDate = (EditText)mFrameRoot.findViewById(R.id.account_analyse_1_date_et);
				edDate.setText(DateFormat.format("yyyy-MM", dtDate));
			}
			
		};
		EditText edDate = (EditText)mFrameRoot.findViewById(R.id.account_analyse_1_date_et);
		
		String sDate = edDate.getText().toString();
		if(sDate.length() > 0) {
			try{
				int iYear, iMonth, iDay;
				
				iYear = Integer.parseInt(sDate.substring(0, 4));
				iMonth = Integer.parseInt(sDate.substring(5, 7)) - 1;
				iDay = 1;
				dtThen = new Date(iYear - 1900, iMonth, iDay);
			}catch(Exception e) {
				
			}
		}
		new DatePickerDialog(mOwnerAcivity, dtSelListenner, 
								dtThen.getYear()+1900, 
								dtThen.getMonth(), 
								dtThen.getDate()).show();
	}

	/**
	 * Builds monthly sums for the iMonthCnt months ending at the end month. Empty count text
	 * resets to 6 and counts above 12 are cut to 12; both corrections are also written back to the
	 * field.
	 */
	private void DoCompareAnalyse() {
		EditText tmpEditText;
		String sEndMonth;
		RadioButton rbOut, rbIn;
		
		tmpEditText = (EditText) mFrameRoot.findViewById(R.id.account_analyse_1_date_et);
		sEndMonth = tmpEditText.getText().toString();
		tmpEditText = (EditText) mFrameRoot.findViewById(R.id.account_analyse_1_duration_et);
		String sMonthCnt;
		sMonthCnt = tmpEditText.getText().toString();
		if(sMonthCnt.length() <= 0) {
			sMonthCnt = "6";
			tmpEditText.setText("6");
		}
		int iMonthCnt;
		iMonthCnt = Integer.valueOf(sMonthCnt);
		if(iMonthCnt > 12) {
			iMonthCnt = 12;
			tmpEditText.setText("12");
		}
		Calendar dtDate = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		int iYear, iMonth;
		
		// The end month text must be "yyyy-MM": year in chars 0-4, month in chars 5-7. Calendar
		// months are 0-based, hence the -1. Other text falls back to the current month, as the
		// picker does.
		try {
			iYear = Integer.parseInt(sEndMonth.substring(0, 4));
			iMonth = Integer.parseInt(sEndMonth.substring(5, 7)) - 1;
		} catch(Exception e) {
			iYear = dtDate.get(Calendar.YEAR);
			iMonth = dtDate.get(Calendar.MONTH);
			((EditText) mFrameRoot.findViewById(R.id.account_analyse_1_date_et)).setText(DateFormat.format("yyyy-MM", dtDate.getTime()));
		}
		// Ends the window on the last day of the end month: day 1, plus one month, minus one day.
		// For example, month index 1 in a non-leap year goes to day 1 of month index 2 and then
		// back to day 28.
		dtDate.set(iYear, iMonth, 1);
		dtDate.add(Calendar.MONTH, 1);
		dtDate.add(Calendar.DAY_OF_MONTH, -1);
		sEndMonth = df.format(dtDate.getTime());
		// Starts the window on day 1 of the month iMonthCnt-1 before the end. With a count of 6
		// and end month index 1, Calendar rolls back into the previous year to month index 8.
		dtDate.set(iYear, iMonth, 1);
		dtDate.add(Calendar.MONTH, 0-iMonthCnt+1);

		String sStartMonth = df.format(dtDate.getTime());
		
		rbOut = (RadioButton) mFrameRoot.findViewById(R.id.account_analyse_1_type_rb_out);
		rbIn = (RadioButton) mFrameRoot.findViewById(R.id.account_analyse_1_type_rb_in);
		// Neither radio checked gives type 2, which is passed to the service and chart like the
		// other types.
		int iType;
		if(rbOut.isChecked()) {
			iType = Account.ACCOUNTTYPE_OUT;
		}else if(rbIn.isChecked()) {
			iType = Account.ACCOUNTTYPE_IN;
		}else {
			iType = 2;
		}
		
		AccountService accountService = new AccountService(mOwnerAcivity);
		// The loop looks up months by the first 7 characters of "yyyy-MM-dd", so the service's
		// keys must be "yyyy-MM" to match.
		Map<String, Float> dbSumData = accountService.getAccountSumByMonth(sStartMonth, sEndMonth, iType);
		List<Map<String, Float>> data = new ArrayList<Map<String, Float>>();
		
		// Produces one map per month, oldest first, each with the single key
		// String.valueOf(iType). Months with no sum get 0.
		for(int i = 0; i < iMonthCnt; i ++) {
			// dtDate is reset from the end month on every pass instead of being stepped, so its
			// earlier use cannot shift the month.
			dtDate.set(iYear, iMonth, 1);
			dtDate.add(Calendar.MONTH, 0-iMonthCnt+1);
			dtDate.add(Calendar.MONTH, i);
			String sKey = df.format(dtDate.getTime()).substring(0, 7);
			Map<String, Float>map = new HashMap<String, Float>();

			if(dbSumData.containsKey(sKey)) {
				map.put(String.valueOf(iType), dbSumData.get(sKey));					
			} else {
				map.put(String.valueOf(iType), 0.0f);					
			}
			data.add(map);
		}
		// Resets dtDate to the first month so the chart gets the window's starting date.
		dtDate.set(iYear, iMonth, 1);
		dtDate.add(Calendar.MONTH, 0-iMonthCnt+1);
		
		mHistogram.MakeHistogram(data, dtDate.getTime(), iType);
	}
	
	/**
	 * Same flow as DoSelMonth but keeps the day: the picker starts on the field's full date, or
	 * today on bad text, and writes back "yyyy-MM-dd".
	 */
	private void DoSelDate() {
		Date dtThen;
		Calendar c = Calendar.getInstance();
		dtThen = c.getTime();
		OnDateSetListener dtSelListenner = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Date dtDate;
				
				dtDate = new Date(year-1900, monthOfYear, dayOfMonth);
				EditText edDate = (EditText)mFrameRoot.findViewById(R.id.account_analyse_2_date_et);
				edDate.setText(DateFormat.format("yyyy-MM-dd", dtDate));
			}
			
		};
		EditText edDate = (EditText)mFrameRoot.findViewById(R.id.account_analyse_2_date_et);
		
		String sDate = edDate.getText().toString();
		if(sDate.length() > 0) {
			try{
				int iYear, iMonth, iDay;
				
				iYear = Integer.parseInt(sDate.substring(0, 4));
				iMonth = Integer.parseInt(sDate.substring(5, 7)) - 1;
				iDay = Integer.parseInt(sDate.substring(8, 10));
				dtThen = new Date(iYear - 1900, iMonth, iDay);
			}catch(Exception e) {
				
			}
		}
		new DatePickerDialog(mOwnerAcivity, dtSelListenner, 
								dtThen.getYear()+1900, 
								dtThen.getMonth(), 
								dtThen.getDate()).show();
	}

	/**
	 * Builds per-day sums for each consumption type over the iDayCnt days ending at the end date.
	 * Empty count text resets to 30 and counts above 60 are cut to 60; both corrections are
	 * written back to the field.
	 */
	private void DoTrendAnalyse() {
		EditText tmpEditText;
		String sEndDate;
		RadioButton rbOut, rbIn;
		
		tmpEditText = (EditText) mFrameRoot.findViewById(R.id.account_analyse_2_date_et);
		sEndDate = tmpEditText.getText().toString();
		tmpEditText = (EditText) mFrameRoot.findViewById(R.id.account_analyse_2_duration_et);
		String sDayCnt;
		sDayCnt = tmpEditText.getText().toString();
		if(sDayCnt.length() <= 0) {
			sDayCnt = "30";
			tmpEditText.setText("30");
		}
		int iDayCnt;
		iDayCnt = Integer.valueOf(sDayCnt);
		if(iDayCnt > 60) {
			iDayCnt = 60;
			tmpEditText.setText("60");
		}
		Calendar dtDate = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		int iYear, iMonth, iDay;
		
		// The end date text must be "yyyy-MM-dd". Other text falls back to today, as the picker
		// does.
		try {
			iYear = Integer.parseInt(sEndDate.substring(0, 4));
			iMonth = Integer.parseInt(sEndDate.substring(5, 7)) - 1;
			iDay = Integer.parseInt(sEndDate.substring(8, 10));
		} catch(Exception e) {
			iYear = dtDate.get(Calendar.YEAR);
			iMonth = dtDate.get(Calendar.MONTH);
			iDay = dtDate.get(Calendar.DAY_OF_MONTH);
			sEndDate = df.format(dtDate.getTime());
			((EditText) mFrameRoot.findViewById(R.id.account_analyse_2_date_et)).setText(sEndDate);
		}
		// The window includes both ends, so it starts iDayCnt-1 days earlier; 30 days ending on
		// day 30 of a month start on day 1 of that month.
		dtDate.set(iYear, iMonth, iDay);
		dtDate.add(Calendar.DAY_OF_MONTH, 0-iDayCnt+1);

		String sStartDate = df.format(dtDate.getTime());
		
		rbOut = (RadioButton) mFrameRoot.findViewById(R.id.account_analyse_2_type_rb_out);
		rbIn = (RadioButton) mFrameRoot.findViewById(R.id.account_analyse_2_type_rb_in);
		int iType;
		if(rbOut.isChecked()) {
			iType = Account.ACCOUNTTYPE_OUT;
		}else if(rbIn.isChecked()) {
			iType = Account.ACCOUNTTYPE_IN;
		}else {
			iType = 2;
		}
		
		AccountService accountService = new AccountService(mOwnerAcivity);
		// The type list fixes the keys of every day's map, so each day carries all types, with 0
		// where the day has no sum for a type.
		List<String>consumTypeList = accountService.getConsumeType(sStartDate, sEndDate, iType);
		Map<String, Map<String, Float>> dbSumData = accountService.getAccountSumByDay(sStartDate, sEndDate, iType);
		List<Map<String, Float>> data = new ArrayList<Map<String, Float>>();
		
		for(int i = 0; i < iDayCnt; i ++) {
			// Recomputed from the end date each pass; adding i days lets Calendar cross month and
			// year boundaries.
			dtDate.set(iYear, iMonth, iDay);
			dtDate.add(Calendar.DAY_OF_MONTH, 0-iDayCnt+1);
			dtDate.add(Calendar.DAY_OF_MONTH, i);
			// Days are looked up by the full "yyyy-MM-dd" text, so the service's day keys must use
			// the same form.
			String sKey = df.format(dtDate.getTime());
			Map<String, Float>map = new HashMap<String, Float>();

			if(dbSumData.containsKey(sKey)) {
				Map<String, Float> tmp = dbSumData.get(sKey);
				for(int j=0; j < consumTypeList.size(); j ++)
				{
					String sConsumType = consumTypeList.get(j);
					if(tmp.containsKey(sConsumType))
						map.put(sConsumType, tmp.get(sConsumType));
					else
						map.put(sConsumType, 0.0f);
				}
			} else {
				for(int j=0; j < consumTypeList.size(); j ++)
				{
					String sConsumType = consumTypeList.get(j);
					map.put(sConsumType, 0.0f);
				}
			}
			data.add(map);
		}
		// Resets dtDate to the first day of the window, which the line graph takes as its starting
		// date.
		dtDate.set(iYear, iMonth, iDay);
		dtDate.add(Calendar.DAY_OF_MONTH, 0-iDayCnt+1);
		
		mLineGraph.MakeLineGraph(data, dtDate.getTime(), iType);
	}

}
