/*
 * Drives a two-tab account analysis panel: a month-by-month comparison drawn as a histogram and a
 * day-by-day trend drawn as a line graph. The constructor inflates the layout, wires the close
 * control, tab titles, date pickers and analyse buttons, and fills default inputs. Each analysis
 * reads its end date, span and income/expense choice from the form and asks AccountService for
 * sums over the computed range. It then fills gaps with zeros so every slot in the range has an
 * entry, and hands the list to a ChartView. OnShow runs both analyses and then selects the
 * comparison tab, and SelectTab keeps one title highlighted and its panel visible.
 */
package com.ellatix.xitongc.Activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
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

public class AccountAnalyse extends ModuleBase
{
	/**
	 * Tab title views keyed by their displayed text; mmapTabRoot uses the same text as key, so a
	 * title's text is the tab's identity and two titles with equal text would overwrite each
	 * other.
	 */
	private HashMap<String, TextView> mmapTabTitle;
	private HashMap<String, RelativeLayout> mmapTabRoot;
	private ChartView mHistogram;
	private ChartView mLineGraph;
	/**
	 * Text of the selected tab; null until the first SelectTab, so that first call always performs
	 * the switch.
	 */
	private java.lang.String msSelTab;
	/**
	 * One click handler shared by both tab titles; it selects by the clicked view's text.
	 */
	private View.OnClickListener mOnClickTabTitle;
	
	public AccountAnalyse(Activity owner)
	{
		super(owner);
		
		LayoutInflater inflater = LayoutInflater.from(owner);
		// With a non-null root, inflate attaches the layout to that parent and returns the parent,
		// so mFrameRoot is the view with id account_analyse_view_root and must be a RelativeLayout
		// for the cast.
		mFrameRoot = (RelativeLayout)inflater.inflate(R.layout.account_analyse_view, (ViewGroup)owner.findViewById(R.id.account_analyse_view_root));
		mFrameRoot.setVisibility(View.INVISIBLE);
		
		//关闭按钮
		Drawable icon = owner.getResources().getDrawable(R.drawable.close);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
		// the icon gets no size.
		icon.setBounds(0, 0, 16, 16);
		TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.account_analyse_close);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null, icon, null, null); 
		
		//创建柱状图
		mHistogram = (ChartView)mFrameRoot.findViewById(R.id.histogram_chart);
		
		//创建折线图 
		mLineGraph = (ChartView)mFrameRoot.findViewById(R.id.linegraph_chart);
		
		//选项卡标题
		mOnClickTabTitle = new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	            String sClickStr = ((TextView)v).getText().toString();
	            SelectTab(sClickStr);
	        }
	    };
	    mmapTabTitle = new HashMap<String, TextView>();
	    mmapTabRoot = new HashMap<String, RelativeLayout>();
	    
	    tmpTextView = (TextView)mFrameRoot.findViewById(R.id.account_analyse_compare);
		tmpTextView.setOnClickListener(mOnClickTabTitle);
		RelativeLayout tmpLayout = (RelativeLayout)mFrameRoot.findViewById(R.id.account_analyse_compare_tab);
		// Title and panel are registered under the same text, which SelectTab relies on to pair
		// them.
		mmapTabTitle.put(tmpTextView.getText().toString(), tmpTextView);
		mmapTabRoot.put(tmpTextView.getText().toString(), tmpLayout);
		
		tmpTextView = (TextView)mFrameRoot.findViewById(R.id.account_analyse_trend);
		tmpTextView.setOnClickListener(mOnClickTabTitle);
		tmpLayout = (RelativeLayout)mFrameRoot.findViewById(R.id.account_analyse_trend_tab);
		mmapTabTitle.put(tmpTextView.getText().toString(), tmpTextView);
		mmapTabRoot.put(tmpTextView.getText().toString(), tmpLayout);
		
		//选择对比月份按钮
		ImageButton btSelMonth = (ImageButton)mFrameRoot.findViewById(R.id.account_analyse_1_date_bt);
		icon = owner.getResources().getDrawable(android.R.drawable.arrow_down_float);
		icon.setBounds(0, 0, 30, 30);
		btSelMonth.setImageDrawable(icon);
		btSelMonth.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				DoSelMonth();
			}
		});
		
		EditText edText = (EditText)mFrameRoot.findViewById(R.id.account_analyse_1_date_et);
		// Defaults: the comparison ends at the current month and spans 6 months.
		edText.setText(DateFormat.format("yyyy-MM", Calendar.getInstance().getTime()));
		edText = (EditText)mFrameRoot.findViewById(R.id.account_analyse_1_duration_et);
		edText.setText("6");
		
		//对比分析按钮
		Button btAnalyse = (Button)mFrameRoot.findViewById(R.id.account_analyse_1_bt);
		btAnalyse.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				DoCompareAnalyse();
			}
		});
		
		//选择对比日期按钮
		ImageButton btSelDay = (ImageButton)mFrameRoot.findViewById(R.id.account_analyse_2_date_bt);
		icon = owner.getResources().getDrawable(android.R.drawable.arrow_down_float);
		icon.setBounds(0, 0, 30, 30);
		btSelDay.setImageDrawable(icon);
		btSelDay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				DoSelDate();
			}
		});
		
		edText = (EditText)mFrameRoot.findViewById(R.id.account_analyse_2_date_et);
		// Defaults: the trend ends today and spans 30 days.
		edText.setText(DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime()));
		
		edText = (EditText)mFrameRoot.findViewById(R.id.account_analyse_2_duration_et);
		edText.setText("30");
		
		//趋势分析按钮
		Button btTrendAnalyse = (Button)mFrameRoot.findViewById(R.id.account_analyse_2_bt);
		btTrendAnalyse.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				DoTrendAnalyse();
			}
		});
	}
	
	/**
	 * Both charts are rebuilt from the current form values before the comparison tab is selected.
	 */
	protected void OnShow()
	{
		DoCompareAnalyse();
		DoTrendAnalyse();
		
		// The literal must equal the comparison title's text exactly, otherwise get returns null
		// and this line throws.
		SelectTab(mmapTabTitle.get("对比分析").getText().toString());
	}

	private void SelectTab(String sTabTitle)
	{
		// The status text is set even when the tab is already selected.
		setStatusBarText("正在操作: " + sTabTitle + " ");

		// Clicking the selected tab again changes nothing else.
		if (!sTabTitle.equals(msSelTab))
		{
		   Iterator<String> iter = mmapTabTitle.keySet().iterator();
		   while(iter.hasNext())
		   {
			   String sKey = iter.next();
			   TextView tabTitle = mmapTabTitle.get(sKey);
			   
			   // Every tab other than the requested one loses its highlight and has its panel
			   // hidden; the requested one is highlighted, shown and recorded.
			   if (!sKey.equals(sTabTitle))
		       {
				   // 控件属性切换
				   tabTitle.setBackgroundDrawable(null);
				   
				   // 相关视图隐藏
				   if (mmapTabRoot.containsKey(sKey))
				   {
					    mmapTabRoot.get(sKey).setVisibility(View.INVISIBLE);
				   }
			   }
			   else
			   {
				   msSelTab = sTabTitle;
				   
				   //控件属性切换
				   tabTitle.setBackgroundResource(R.drawable.tab_gb_hight);

				   //相关视图显示
				   if (mmapTabRoot.containsKey(sKey))
				   {
					   mmapTabRoot.get(sKey).setVisibility(View.VISIBLE);
				   }
			   }
		   }
		}
	}
	
	/**
	 * Opens a date picker seeded from the month field, or today if the field is empty or
	 * unparsable, and writes the picked month back as yyyy-MM.
	 */
	private void DoSelMonth()
	{
		Date dtThen = Calendar.getInstance().getTime();
		
		DatePickerDialog.OnDateSetListener dtSelListenner = new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				// The old Date constructor takes years since 1900 and a 0-based month, which
				// matches the picker's monthOfYear.
				Date dtDate = new Date((year - 1900), monthOfYear, dayOfMonth);
				EditText edDate = (EditText)mFrameRoot.findViewById(R.id.account_analyse_1_date_et);
				edDate.setText(DateFormat.format("yyyy-MM", dtDate));
			}
		};

		EditText edDate = (EditText)mFrameRoot.findViewById(R.id.account_analyse_1_date_et);
		String sDate = edDate.getText().toString();
		if (sDate.length() > 0)
		{
			try
			{
				int iYear = Integer.parseInt(sDate.substring(0, 4));
				// Characters 5 and 6 hold the month; subtracting 1 makes it 0-based, so text 04
				// becomes 3. A short or non-numeric field throws and the silent catch keeps today.
				int iMonth = Integer.parseInt(sDate.substring(5, 7)) - 1;
				int iDay = 1;
				dtThen = new Date(iYear - 1900, iMonth, iDay);
			}
			catch (Exception e)
			{
			}
		}
		
		// Adding 1900 undoes the Date year offset; the day is 1 when the field parsed.
		new DatePickerDialog(mOwnerAcivity, dtSelListenner, (dtThen.getYear()+1900), dtThen.getMonth(), dtThen.getDate()).show();
	}
	
	private void DoCompareAnalyse()
	{
		// 获取截止月份
		EditText tmpEditText = (EditText)mFrameRoot.findViewById(R.id.account_analyse_1_date_et);
		String sEndMonth = tmpEditText.getText().toString();
		
		// 获取对比月份数
		tmpEditText = (EditText)mFrameRoot.findViewById(R.id.account_analyse_1_duration_et);
		String sMonthCnt = tmpEditText.getText().toString();
		// An empty count is reset to 6 and written back; counts above 12 are capped at 12 and also
		// written back.
		if (sMonthCnt.length() <= 0)
		{
			sMonthCnt = "6";
			tmpEditText.setText("6");
		}
		int iMonthCnt = Integer.valueOf(sMonthCnt);
		if (iMonthCnt > 12)
		{
			iMonthCnt = 12;
			tmpEditText.setText("12");
		}

		Calendar dtDate = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		
		// 计算列表的起始月份和结束月份（格式不对时用当前月份）
		int iYear, iMonth;
		// Bad month text falls back to the current month and rewrites the field with it.
		try
		{
			iYear = Integer.parseInt(sEndMonth.substring(0, 4));
			iMonth = Integer.parseInt(sEndMonth.substring(5, 7)) - 1;
		}
		catch (Exception e)
		{
			iYear = dtDate.get(Calendar.YEAR);
			iMonth = dtDate.get(Calendar.MONTH);
			((EditText)mFrameRoot.findViewById(R.id.account_analyse_1_date_et)).setText(DateFormat.format("yyyy-MM", dtDate.getTime()));
		}
		// End of range is the last day of the end month: day 1, plus one month, minus one day, so
		// month index 1 in a non-leap year gives the 28th.
		dtDate.set(iYear, iMonth, 1);
		dtDate.add(Calendar.MONTH, 1);
		dtDate.add(Calendar.DATE, -1);
		sEndMonth = df.format(dtDate.getTime());
		// Start of range is day 1 of the month iMonthCnt-1 before the end month; with month index
		// 2 and count 6 it moves back 5 to month index 9 of the prior year, as Calendar carries
		// the year.
		dtDate.set(iYear, iMonth, 1);
		dtDate.add(Calendar.MONTH, 0-iMonthCnt+1);
		String sStartMonth = df.format(dtDate.getTime());
		
		//获取消费类型
		RadioButton tmpRadioButton = (RadioButton)mFrameRoot.findViewById(R.id.account_analyse_1_type_rb_out);
		boolean bOut = tmpRadioButton.isChecked();
		tmpRadioButton = (RadioButton)mFrameRoot.findViewById(R.id.account_analyse_1_type_rb_in);
		boolean bIn = tmpRadioButton.isChecked();
	
		// Expense, income, or 2 when neither radio button is checked.
		int iType = 0;
		if(bOut)
		{
			iType=Account.ACCOUNTTYPE_OUT;
		}
		else if(bIn)
		{
			iType=Account.ACCOUNTTYPE_IN;
		}
		else
		{
			iType=2;
		}
		
		AccountService accountService = new AccountService(mOwnerAcivity);
		// Sums come back keyed by month; the loop below looks them up with the yyyy-MM prefix of
		// each formatted date.
		Map<String, Float> dbSumData = accountService.getAccountSumByMonth(sStartMonth, sEndMonth, iType);
		
		List<Map<String, Float>> data = new ArrayList<Map<String,Float>>();
		// One map per month, oldest first, each holding a single entry keyed by the type number as
		// text; months missing from the query get 0 so the chart always receives iMonthCnt points.
		for (int i = 0; i < iMonthCnt; i++)
		{
			// The date is rebuilt from the end month on each pass rather than stepped, so each key
			// depends only on i.
			dtDate.set(iYear, iMonth, 1);
			dtDate.add(Calendar.MONTH, 0-iMonthCnt+1);
			dtDate.add(Calendar.MONTH, i);
			String sKey = df.format(dtDate.getTime()).substring(0, 7);
			
			Map<String, Float> map = new HashMap<String, Float>();
			if (dbSumData.containsKey(sKey))
			{
				map.put(String.valueOf(iType), dbSumData.get(sKey));
			}
			else
			{
				map.put(String.valueOf(iType), 0.0f);
			}
			
			data.add(map);
		}
		
		// The loop left dtDate on the last month, so it is reset to the first month, which the
		// chart takes as its starting point.
		dtDate.set(iYear, iMonth, 1);
		dtDate.add(Calendar.MONTH, 0-iMonthCnt+1);
		mHistogram.MakeHistogram(data, dtDate.getTime(), iType);
	}

	/**
	 * Same as DoSelMonth but for the full date field, keeping the day from characters 8 and 9 and
	 * writing back yyyy-MM-dd.
	 */
	private void DoSelDate()
	{
		Date dtThen = Calendar.getInstance().getTime();
		
		DatePickerDialog.OnDateSetListener dtSelListenner = new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				Date dtDate = new Date((year - 1900), monthOfYear, dayOfMonth);
				EditText edDate = (EditText)mFrameRoot.findViewById(R.id.account_analyse_2_date_et);
				edDate.setText(DateFormat.format("yyyy-MM-dd", dtDate));
			}
		};

		EditText edDate = (EditText)mFrameRoot.findViewById(R.id.account_analyse_2_date_et);
		String sDate = edDate.getText().toString();
		if (sDate.length() > 0)
		{
			try
			{
				int iYear = Integer.parseInt(sDate.substring(0, 4));
				int iMonth = Integer.parseInt(sDate.substring(5, 7)) - 1;
				int iDay = Integer.parseInt(sDate.substring(8, 10));
				dtThen = new Date(iYear - 1900, iMonth, iDay);
			}
			catch (Exception e)
			{
			}
		}
		
		new DatePickerDialog(mOwnerAcivity, dtSelListenner, (dtThen.getYear()+1900), dtThen.getMonth(), dtThen.getDate()).show();
	}
	
	private void DoTrendAnalyse()
	{
		// 获取截止日期
		EditText tmpEditText = (EditText)mFrameRoot.findViewById(R.id.account_analyse_2_date_et);
		String sEndDate = tmpEditText.getText().toString();
		
		// 获取分析天数
		tmpEditText = (EditText)mFrameRoot.findViewById(R.id.account_analyse_2_duration_et);
		String sDayCnt = tmpEditText.getText().toString();
		// An empty day count becomes 30; counts above 60 are capped at 60, and both are written
		// back to the field.
		if (sDayCnt.length() <= 0)
		{
			sDayCnt = "30";
			tmpEditText.setText("30");
		}
		int iDayCnt = Integer.valueOf(sDayCnt);
		if (iDayCnt > 60)
		{
			iDayCnt = 60;
			tmpEditText.setText("60");
		}
		
		Calendar dtDate = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		// 计算列表的起始日期和结束日期（格式不对时用当天）
		int iYear, iMonth, iDay;
		try
		{
			iYear = Integer.parseInt(sEndDate.substring(0, 4));
			iMonth = Integer.parseInt(sEndDate.substring(5, 7)) - 1;
			iDay = Integer.parseInt(sEndDate.substring(8, 10));
		}
		catch (Exception e)
		{
			iYear = dtDate.get(Calendar.YEAR);
			iMonth = dtDate.get(Calendar.MONTH);
			iDay = dtDate.get(Calendar.DAY_OF_MONTH);
			// On bad text, sEndDate is replaced with today's formatted date so the query below
			// gets valid text; on success the field's raw text is passed as is.
			sEndDate = df.format(dtDate.getTime());
			((EditText)mFrameRoot.findViewById(R.id.account_analyse_2_date_et)).setText(sEndDate);
		}
		dtDate.set(iYear, iMonth, iDay);
		// Moving back iDayCnt-1 days makes the range inclusive at both ends: a count of 30 starts
		// 29 days before the end date.
		dtDate.add(Calendar.DATE, 0-iDayCnt+1);
		String sStartDate = df.format(dtDate.getTime());
		
		RadioButton tmpRadioButton = (RadioButton)mFrameRoot.findViewById(R.id.account_analyse_2_type_rb_out);
		boolean bOut = tmpRadioButton.isChecked();
		tmpRadioButton = (RadioButton)mFrameRoot.findViewById(R.id.account_analyse_2_type_rb_in);
		boolean bIn = tmpRadioButton.isChecked();
	
		int iType = 0;
		if(bOut)
		{
			iType=Account.ACCOUNTTYPE_OUT;
		}
		else if(bIn)
		{
			iType=Account.ACCOUNTTYPE_IN;
		}
		else
		{
			iType=2;
		}
		AccountService accountService = new AccountService(mOwnerAcivity);
		// The consumption types in the range set the keys of every day's map, so each day has the
		// same set of series.
		List<String> consumTypeList = accountService.getConsumeType(sStartDate,sEndDate, iType);
		Map<String, Map<String, Float>> dbSumData = accountService.getAccountSumByDay(sStartDate, sEndDate, iType);
		
		List<Map<String, Float>> data = new ArrayList<Map<String,Float>>();
		
		// One map per day, oldest first; a type missing on a day, or a day with no data, gets 0,
		// and types not in consumTypeList are left out.
		for (int i = 0; i < iDayCnt; i++)
		{
			dtDate.set(iYear, iMonth, iDay);
			dtDate.add(Calendar.DATE, 0-iDayCnt+1);
			dtDate.add(Calendar.DATE, i);
			String sKey = df.format(dtDate.getTime());
			
			Map<String, Float> map = new HashMap<String, Float>();
			if (dbSumData.containsKey(sKey))
			{
				Map<String, Float> tmp = dbSumData.get(sKey);
				for(int j = 0 ; j < consumTypeList.size() ; j++)
				{
					String sConsumType = consumTypeList.get(j);
					if (tmp.containsKey(sConsumType))
					{
						map.put(sConsumType, tmp.get(sConsumType));
					}
					else
					{
						map.put(sConsumType, 0.0f);
					}
				}
			}
			else
			{
				for(int j = 0 ; j < consumTypeList.size() ; j++)
				{
					String sConsumType = consumTypeList.get(j);
					map.put(sConsumType, 0.0f);
				}
			}
			
			data.add(map);
		}

		// The chart's starting point is reset to the first day of the range, as the loop left
		// dtDate on the last day.
		dtDate.set(iYear, iMonth, iDay);
		dtDate.add(Calendar.DATE, 0-iDayCnt+1);
		mLineGraph.MakeLineGraph(data, dtDate.getTime(), iType);
	}
}
