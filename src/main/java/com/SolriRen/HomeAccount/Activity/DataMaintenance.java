/*
 * Runs the account book's data-maintenance panel, which has three tabs: delete account records
 * before a chosen date, export one of three data sets to a CSV file, and import one from a CSV
 * file. The constructor inflates the layout once, registers each tab title and its page in two
 * maps keyed by the title text, wires the buttons and seeds the date fields. OnClickButton
 * dispatches on a button's displayed text, and each action first shows a confirmation dialog whose
 * positive button starts the real work. Export and import store the chosen type, path and file
 * name in fields that the dialog callbacks and worker threads read later. Each worker thread
 * writes or reads the file, cancels the progress dialog and posts a Message to mHandler, with what
 * 1 for export or 2 for import, whose "msg" text is then shown as a toast.
 */
package com.SolriRen.HomeAccount.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SolriRen.HomeAccount.domain.Account;
import com.SolriRen.HomeAccount.domain.AccountType;
import com.SolriRen.HomeAccount.domain.Family;
import com.SolriRen.HomeAccount.service.AccountService;
import com.SolriRen.HomeAccount.service.AccountTypeService;
import com.SolriRen.HomeAccount.service.FamilyService;
import com.ellatix.xitongc.Activity.SelFileDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * mFrameRoot, mOwnerAcivity, mOnClickListener, mOnTouchListener, setStatusBarText and Close are
 * not declared here, so they are inherited.
 */
public class DataMaintenance extends ModuleBase
{
	/**
	 * Progress spinner shared by export and import; each start replaces it, and the worker thread
	 * cancels it when it finishes.
	 */
	ProgressDialog mpDialog;
	
	/**
	 * Used only to decode account-type and family-member imports; account rows are encoded and
	 * decoded as gb2312.
	 */
	final String TEXT_ENCODING = "UTF-8";
	
	/** 页签相关的控件 */
	protected View.OnClickListener mOnClickTabTitle;
	/**
	 * Keys are the exact tab title texts ("清 除", "导 入", "导 出"); SelectTab receives a clicked
	 * title's displayed text, so a tab is only highlighted when its key equals that text.
	 */
	private HashMap<String, TextView> mMapTabTitle;
	/**
	 * Same keys as mMapTabTitle; SelectTab shows the page for the selected key and hides every
	 * other page.
	 */
	private HashMap<String, RelativeLayout> mMapTabRoot;
	
	/** 被选中的子页签 */
	private String msSelTab;

	/** 删除日期 */
	private String msDelDate;
	
	/**
	 * Export start and end dates as yyyy-MM-dd text; MakeAccountData reads them again on the
	 * export thread.
	 */
	private EditText mEDStartDate;
	private EditText mEDEndDate;
	/**
	 * Export choice: 0 means no radio button matched, 1 accounts, 2 account types, 3 family
	 * members; set by ExportData and read by DoExportData and the export thread.
	 */
	private int miDataType;
	/**
	 * Normalised by DoExportData so it ends with "/", which lets messages join it directly with
	 * msExportFileName.
	 */
	private String msExportPath;
	private String msExportFileName;
	/**
	 * Full path taken from the import file field; the import thread opens this field's value, not
	 * the method argument.
	 */
	private String msImportFileName;
	/**
	 * Import choice with the same 0-3 meaning as miDataType; 0 leads to the format-mismatch
	 * message because no import method runs.
	 */
	private int miImportDataType;
	
	/** 处理导入、导出线程结束后的消息 */
	private Handler mHandler;
	
	/**
	 * Builds the whole panel once; it stays invisible until shown, and OnShow then selects the
	 * delete tab.
	 */
	public DataMaintenance(Activity theApp)
	{
		super(theApp);
		LayoutInflater inflater = LayoutInflater.from(theApp);
		
		// 加载自定义布局文件
		mFrameRoot = (RelativeLayout) inflater.inflate(R.layout.data_manage_view,
			(ViewGroup) theApp.findViewById(R.id.data_manage_view_root));
		
		// 不需要显示，等需要的时候，在显示
		mFrameRoot.setVisibility(View.INVISIBLE);
		
		// 关闭按钮
		Drawable drawCloseBtn = theApp.getResources().getDrawable(R.drawable.close);
		// setCompoundDrawables draws a drawable at its current bounds, so they are set to 16x16
		// first; otherwise the close icon would have no size.
		drawCloseBtn.setBounds(0, 0, 16, 16);
		TextView tmpTextView = (TextView) mFrameRoot.findViewById(R.id.data_manage_close);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		// The second argument places the icon above the close text.
		tmpTextView.setCompoundDrawables(null, drawCloseBtn, null, null);
		
		// 处理切换页签的事件
		mOnClickTabTitle = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A tab is identified only by its visible title text.
				String sClickStr = ((TextView)view).getText().toString();
				SelectTab(sClickStr);
			}
		};
		
		mMapTabTitle = new HashMap<String, TextView>();
		mMapTabRoot = new HashMap<String, RelativeLayout>();

		TextView tmpDelTitle = (TextView) mFrameRoot.findViewById(R.id.data_manage_delete);
		tmpDelTitle.setOnClickListener(mOnClickTabTitle);
		RelativeLayout tmpLayout = (RelativeLayout) mFrameRoot.findViewById(R.id.data_manage_delete_tab);
		mMapTabTitle.put("清 除", tmpDelTitle);
		mMapTabRoot.put("清 除", tmpLayout);

		/* 清除界面初始化 */
		DatePicker dpSel = (DatePicker)mFrameRoot.findViewById(R.id.data_manage_delete_date_dp);
		// The default delete cutoff is today minus one year; Calendar months are 0-based, as
		// updateDate expects, so the month passes through unchanged.
		Calendar dtDate = Calendar.getInstance();
		dtDate.add(Calendar.YEAR, -1);
		dpSel.updateDate(dtDate.get(Calendar.YEAR), dtDate.get(Calendar.MONTH), dtDate.get(Calendar.DATE));
		
		// 清除记录按钮
		Button tmpBT = (Button) mFrameRoot.findViewById(R.id.data_manage_delete_bt);
		tmpBT.setOnClickListener(mOnClickListener);

		TextView tmpImportTitle = (TextView) mFrameRoot.findViewById(R.id.data_manage_import);
		tmpImportTitle.setOnClickListener(mOnClickTabTitle);
		RelativeLayout tmpImportTab = (RelativeLayout) mFrameRoot.findViewById(R.id.data_manage_import_tab);
		mMapTabTitle.put("导 入", tmpImportTitle);
		mMapTabRoot.put("导 入", tmpImportTab);
		
		// 添加选择文件按钮
		ImageButton button = (ImageButton) mFrameRoot.findViewById(R.id.data_manage_import_selfile_bt);
		Drawable icon = theApp.getResources().getDrawable(android.R.drawable.arrow_down_float);
		icon.setBounds(0, 0, 30, 30);
		button.setImageDrawable(icon);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				DoSelFile();
			}
		});
		
		// 导入数据按钮
		Button tmpImportBT = (Button) mFrameRoot.findViewById(R.id.data_manage_import_bt);
		tmpImportBT.setOnClickListener(mOnClickListener);

		TextView tmpExportTitle = (TextView) mFrameRoot.findViewById(R.id.data_manage_export);
		tmpExportTitle.setOnClickListener(mOnClickTabTitle);
		RelativeLayout tmpExportTab = (RelativeLayout) mFrameRoot.findViewById(R.id.data_manage_export_tab);
		mMapTabTitle.put("导 出", tmpExportTitle);
		mMapTabRoot.put("导 出", tmpExportTab);
		
		/* 导出界面初始化 */
		mEDStartDate = (EditText)mFrameRoot.findViewById(R.id.data_manage_export_startdate_et);
		mEDEndDate = (EditText)mFrameRoot.findViewById(R.id.data_manage_export_enddate_et);
		// The end date defaults to today. The start date is one month earlier; Calendar.add clamps
		// the day, so a 31st becomes the last day of a shorter previous month.
		dtDate = Calendar.getInstance();
		mEDEndDate.setText(DateFormat.format("yyyy-MM-dd", dtDate.getTime()).toString());
		dtDate.add(Calendar.MONTH, -1);
		mEDStartDate.setText(DateFormat.format("yyyy-MM-dd", dtDate.getTime()).toString());
		
		/* 切换数据类型时，启用或禁用日期输入 */
		RadioGroup rgDataType = (RadioGroup)mFrameRoot.findViewById(R.id.data_manage_export_type_rg);
		// Date inputs matter only for the account export (first radio button); the type and member
		// exports ignore dates, so their inputs are disabled.
		rgDataType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				RadioButton rb = (RadioButton) mFrameRoot.findViewById(R.id.data_manage_export_type_rb_1);
				ImageButton startDateBt = (ImageButton)mFrameRoot.findViewById(R.id.data_manage_export_startdate_bt);
				ImageButton endDateBt = (ImageButton)mFrameRoot.findViewById(R.id.data_manage_export_enddate_bt);
				// Requires both that the change targets the first button and that it is checked,
				// so any other selection disables the dates.
				if (checkedId == rb.getId() && rb.isChecked())
				{
					mEDStartDate.setEnabled(true);
					mEDEndDate.setEnabled(true);
					startDateBt.setEnabled(true);
					endDateBt.setEnabled(true);
				}
				else
				{
					mEDStartDate.setEnabled(false);
					mEDEndDate.setEnabled(false);
					startDateBt.setEnabled(false);
					endDateBt.setEnabled(false);
				}
			}
		});
		
		// 添加选择路径按钮
		ImageButton selDirBt = (ImageButton) mFrameRoot.findViewById(R.id.data_manage_export_seldir_bt);
		// The same Drawable instance is reused for the two date buttons below.
		icon = theApp.getResources().getDrawable(android.R.drawable.arrow_down_float);
		icon.setBounds(0, 0, 30, 30);
		selDirBt.setImageDrawable(icon);
		selDirBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				DoSelDir();
			}
		});
		
		// 选择开始日期按钮
		ImageButton startDateBt = (ImageButton) mFrameRoot.findViewById(R.id.data_manage_export_startdate_bt);
		startDateBt.setImageDrawable(icon);
		startDateBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Falls back to today when the field is empty or cannot be parsed.
				Date dtThen = Calendar.getInstance().getTime();
				
				DatePickerDialog.OnDateSetListener dtSelListenner = new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int day)
					{
						// The deprecated Date constructor wants years since 1900 and a 0-based
						// month; the picker supplies a full year and a 0-based month, so only the
						// year is shifted.
						Date dtDate = new Date((year - 1900), month, day);
				
						// 重置文本显示
						mEDStartDate.setText(DateFormat.format("yyyy-MM-dd", dtDate).toString());
					}
				};

				String sDate = mEDStartDate.getText().toString();
				if (sDate.length() > 0)
				{
					try
					{
						// Reads fixed positions of yyyy-MM-dd: characters 0-3, 5-6 and 8-9. The
						// month is decremented to 0-based. Too short or non-numeric text lands in
						// the empty catch and keeps today.
						int iYear  = Integer.parseInt(sDate.substring(0, 4));
						int iMonth = Integer.parseInt(sDate.substring(5, 7)) - 1;
						int iDay   = Integer.parseInt(sDate.substring(8, 10));

						dtThen = new Date((iYear - 1900), iMonth, iDay);
					}
					catch (Exception e)
					{}
				}
				
				// getYear() counts from 1900, so 1900 is added back for the picker; getMonth() is
				// already 0-based.
				DatePickerDialog dpDialog = new DatePickerDialog(mOwnerAcivity, dtSelListenner, dtThen.getYear() + 1900,  dtThen.getMonth(), dtThen.getDate());
				dpDialog.show();
			}
		});
		
		// 选择结束日期按钮
		ImageButton endDateBt = (ImageButton) mFrameRoot.findViewById(R.id.data_manage_export_enddate_bt);
		endDateBt.setImageDrawable(icon);
		endDateBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Same as the start-date button, but it reads and writes the end-date field.
				Date dtThen = Calendar.getInstance().getTime();
				
				DatePickerDialog.OnDateSetListener dtSelListenner = new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int day)
					{
						Date dtDate = new Date((year - 1900), month, day);
				
						// 重置文本显示
						mEDEndDate.setText(DateFormat.format("yyyy-MM-dd", dtDate).toString());
					}
				};

				String sDate = mEDEndDate.getText().toString();
				if (sDate.length() > 0)
				{
					try
					{
						int iYear  = Integer.parseInt(sDate.substring(0, 4));
						int iMonth = Integer.parseInt(sDate.substring(5, 7)) - 1;
						int iDay   = Integer.parseInt(sDate.substring(8, 10));

						dtThen = new Date((iYear - 1900), iMonth, iDay);
					}
					catch (Exception e)
					{}
				}
				
				DatePickerDialog dpDialog = new DatePickerDialog(mOwnerAcivity, dtSelListenner, dtThen.getYear() + 1900,  dtThen.getMonth(), dtThen.getDate());
				dpDialog.show();
			}
		});
		
		// 导出数据按钮
		Button tmpExportBT = (Button) mFrameRoot.findViewById(R.id.data_manage_export_bt);
		tmpExportBT.setOnClickListener(mOnClickListener);
		
		// A Handler created with no Looper argument binds to the constructing thread, so the
		// worker threads post here and the toast is made on that thread rather than theirs.
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				Bundle data = null;
				// Both cases only toast the "msg" string that the worker put in the message's
				// Bundle; other what values are ignored.
				switch (msg.what)
				{
				case 1:				// 导出数据结束
					data = msg.getData();
					Toast.makeText(mOwnerAcivity, data.getString("msg"), Toast.LENGTH_LONG).show();
					break;
					
				case 2:				// 导入数据结束
					data = msg.getData();
					Toast.makeText(mOwnerAcivity, data.getString("msg"), Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
	}
	
	/**
	 * 功能：选择子页签
	 * 
	 * @param sTabTitle：页签标题
	 * */
	private void SelectTab(String sTabTitle)
	{
		// The status text is updated even when the tab is already selected.
		setStatusBarText("正在对数据操作：" + sTabTitle);
		
		// Reselecting the current tab changes nothing. A title with no key hides and unhighlights
		// every tab and leaves msSelTab unchanged.
		if (!sTabTitle.equals(msSelTab))
		{
			// 遍历页签标题数组
			Iterator<String> iter = mMapTabTitle.keySet().iterator();
			String sKey;
			TextView tabTitle;
			while (iter.hasNext())
			{
				sKey = iter.next();
				tabTitle = mMapTabTitle.get(sKey);
				
				if (!sKey.equals(sTabTitle))
				{
					// Removing the background clears the highlight on every unselected title.
					tabTitle.setBackgroundDrawable(null);

					if (mMapTabRoot.containsKey(sKey))
					{
						mMapTabRoot.get(sKey).setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					// msSelTab changes only when a key matches, which keeps the equality check
					// above meaningful.
					msSelTab = sTabTitle;
					tabTitle.setBackgroundResource(R.drawable.tab_gb_hight);

					if (mMapTabRoot.containsKey(sKey))
					{
						mMapTabRoot.get(sKey).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * 处理按钮点击，这个可以在继承类里加入功能
	 * 
	 * @param sClickStr：按钮显示的文本
	 * */
	public void OnClickButton(String sClickStr)
	{
		// 关闭
		if (sClickStr.equals("关 闭"))
		{
			// Matching is on the exact button caption, including spaces; unmatched captions are
			// ignored.
			Close();
		}
		else if (sClickStr.equals("清除历史账本数据"))
		{
			DelHistoryData();
		}
		else if (sClickStr.equals("导出数据"))
		{
			ExportData();
		}
		else if (sClickStr.equals("导入数据"))
		{
			ImportData();
		}
	}
	
	/**
	 * 这里画面显示的时候，调用的初始化处理
	 * */
	protected void OnShow()
	{
		// Every show resets the panel to the delete tab, using that title's current text so it
		// matches the map key.
		TextView tmpTextView = mMapTabTitle.get("清 除");
		
		SelectTab(tmpTextView.getText().toString());
	}
	
	/**
	 * 删除历史数据
	 * */
	private void DelHistoryData()
	{
		DatePicker dpSel = (DatePicker)mFrameRoot.findViewById(R.id.data_manage_delete_date_dp);
		
		// DatePicker returns a full year and a 0-based month, the same shape the Date constructor
		// needs after subtracting 1900.
		Date dtDate = new Date((dpSel.getYear() - 1900), dpSel.getMonth(), dpSel.getDayOfMonth());
		
		// Stored in a field because the dialog callback runs later and reads it; for both the
		// prompt and deleteByTime it is a yyyy-MM-dd string.
		msDelDate = DateFormat.format("yyyy-MM-dd", dtDate).toString();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
		builder.setTitle("删除确认");
		builder.setMessage("你确定要删除" + msDelDate + "前的记账数据吗？");
		builder.setCancelable(false);
		
		//确认按钮事件
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				AccountService accountService = new AccountService(mOwnerAcivity);
				
				// The delete runs synchronously in the dialog callback, and the toast follows
				// without inspecting any outcome.
				accountService.deleteByTime(msDelDate);
				Toast.makeText(mOwnerAcivity, "已成功删除" + msDelDate + "前的记账数据！", Toast.LENGTH_LONG).show();
			}
		});
		
		//取消按钮事件
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		
		builder.show();
	}
	
	/**
	 * 导出数据
	 * */
	private void ExportData()
	{
		// Reset first, so if no radio button is checked the type stays 0; the confirmation still
		// appears with an empty hint, and DoExportData then does nothing.
		miDataType = 0;
		msExportFileName = "";
		
		EditText dtPath = (EditText)mFrameRoot.findViewById(R.id.data_manage_export_dir_ed);
		msExportPath = dtPath.getText().toString();
		
		String sHint = "";
		
		RadioButton rbDataType = (RadioButton) mFrameRoot.findViewById(R.id.data_manage_export_type_rb_1);
		if (rbDataType.isChecked())
		{
			miDataType = 1;
			msExportFileName = "AccountList(";
			
			EditText dtTmp = (EditText)mFrameRoot.findViewById(R.id.data_manage_export_startdate_et);
			String sDate = dtTmp.getText().toString();
			// Both date fields must hold at least ten characters in yyyy-MM-dd form; a shorter one
			// is reported and nothing is exported. The dashes are dropped, so the name becomes
			// AccountList(yyyyMMdd_yyyyMMdd).csv.
			String sEndDate = mEDEndDate.getText().toString();
			if (sDate.length() < 10 || sEndDate.length() < 10)
			{
				Toast.makeText(mOwnerAcivity, "日期格式不对，请按yyyy-MM-dd输入！", Toast.LENGTH_LONG).show();
				return;
			}
			msExportFileName += sDate.substring(0, 4) + sDate.substring(5, 7) + sDate.substring(8, 10);
			// sDuration only feeds the prompt, for example "(start ~ end)", while the file name
			// carries the compact digits.
			String sDuration = "(" + sDate + " ~ ";
			
			sDate = sEndDate;
			msExportFileName += "_" + sDate.substring(0, 4) + sDate.substring(5, 7) + sDate.substring(8, 10) + ").csv";
			sDuration += sDate + ")";
			
			sHint = "你是否要导出" + "\"" + rbDataType.getText() + "\"数据" + sDuration + "到" + msExportPath + "目录中?";
		}

		// Each button is tested on its own; the radio group keeps only one checked, so only one
		// branch assigns.
		rbDataType =  (RadioButton) mFrameRoot.findViewById(R.id.data_manage_export_type_rb_2);
		if (rbDataType.isChecked())
		{
			miDataType = 2;
			msExportFileName = "AccountType.csv";
			sHint = "你是否要导出" + "\"" + rbDataType.getText() + "\"数据到" + msExportPath + "目录中?";
		}
			
		rbDataType =  (RadioButton) mFrameRoot.findViewById(R.id.data_manage_export_type_rb_3);
		if (rbDataType.isChecked())
		{
			miDataType = 3;
			msExportFileName = "FamilyMember.csv";
			sHint = "你是否要导出" + "\"" + rbDataType.getText() + "\"数据到" + msExportPath + "目录中?";
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
		builder.setTitle("导出确认");
		builder.setMessage(sHint);
		builder.setCancelable(false);
		
		//确认按钮事件
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				DoExportData();
            }
		});
		
		//取消按钮事件
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		
		builder.show();
	}
	
	/**
	 * 启动导出过程
	 * */
	private void DoExportData()
	{
		// Type 0 means nothing was chosen, so confirming does nothing.
		if (miDataType > 0)
		{
			// 处理路径看起来"xxxx/"结尾的情况，没有文件名字
			EditText dtPath = (EditText)mFrameRoot.findViewById(R.id.data_manage_export_dir_ed);
			// Joining and then taking the parent makes "/sdcard/out" and "/sdcard/out/" both
			// become "/sdcard/out/". The normalised path is written back to the field so later
			// runs and messages agree.
			File file = new File(msExportPath, msExportFileName);
			msExportPath = file.getParent() + "/";
			dtPath.setText(msExportPath);
			
			// 首位检查是否文件存在，提示覆盖信息
			if (file.exists())
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
				builder.setTitle("覆盖确认");
				builder.setMessage("文件" + msExportPath + msExportFileName + "已经存在，是否要覆盖？");
				builder.setCancelable(false);
				
				//确认按钮事件
				builder.setPositiveButton("覆盖", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						MakeExportFile(miDataType, msExportPath, msExportFileName);
					}
				});
				
				//取消按钮事件
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
				
				builder.show();
			}
			else
			{
				MakeExportFile(miDataType, msExportPath, msExportFileName);
			}
		}
	}
	
	/**
	 * 启动线程，并导出数据
	 * 
	 * @param iDataType  	类型: 1-Account, 2-account type, 3-family member
	 * @param sPath  		导出路径
	 * @param sFileName  	导出文件名
	 * */
	private void MakeExportFile(final int iDataType, final String sPath, final String sFileName)
	{
		// 生成进度窗口
		mpDialog = new ProgressDialog(mOwnerAcivity);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage("正在导出，请稍后...");
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(false);
		
		Thread thDocIn = new Thread()
		{
            // The thread reads miDataType, msExportPath and msExportFileName from the fields, not
            // from the final parameters.
            public void run()
            {
            	
            	try
            	{
	                // One Message is prepared up front, and each handled exit path fills its "msg"
	                // and posts it once.
	                Message message = new Message();
	                message.what = 1;				// ==1表示导出结束
	                Bundle data = new Bundle();
	                
	        		File file = new File(msExportPath, msExportFileName);

					try
					{
						File path = new File(msExportPath);
						if (!path.exists())
						{
							// Missing parent directories are created first. createNewFile leaves
							// an existing file alone, and the FileOutputStream below then
							// truncates it.
							path.mkdirs();
						}
						file.createNewFile();
					}
					catch (IOException e)
					{
						// An empty file may already exist at this point; only the failure message
						// is posted.
						mpDialog.cancel();
						data.putString("msg", "创建文件" + file.getName() + "失败:" + e.getMessage());
						message.setData(data);
						mHandler.sendMessage(message);

		                return;
					}
					
					FileOutputStream out = null;
					try
					{
						out = new FileOutputStream(file);

						// Dispatches on the field, so a type outside 1-3 writes an empty file and
						// still reports success.
						switch (miDataType)
						{
						case 1:					// Account
							MakeAccountData(out);
							break;
							
						case 2:					// account type
							MakeAccountTypeData(out);
							break;
							
						case 3:					// family member
							MakeFamilyMemberData(out);
							break;

						default:
							break;
						}
						
						// 关闭文件
						out.close();
					}
					catch (Exception e)
					{
						mpDialog.cancel();
						data.putString("msg", "导出数据失败:" + e.getMessage());
						message.setData(data);
						mHandler.sendMessage(message);

						// 删除错误文件
						file.delete();

		                return;
					}
					finally
					{
						// On the normal path the stream is already closed; closing a
						// FileOutputStream a second time has no effect.
						if (out != null)
						{
							out.close();
						}
					}
					
					Thread.sleep(100);
					mpDialog.cancel();
					
					// msExportPath ends with "/" after DoExportData, so this joins into a full
					// file path.
					data.putString("msg", "成功导出数据到" + msExportPath + msExportFileName + "文件中！");
                    message.setData(data);
                    mHandler.sendMessage(message);
            	}
            	catch (Exception e)
            	{
					// An exception outside the inner handlers, for example an interrupt
					// during the sleep, only closes the dialog. No message is posted, so no toast
					// appears.
					mpDialog.cancel();
            	}
            }
        };
        
        // The thread starts before the dialog is shown; both the cancel calls and the toast go
        // through the objects shared with this thread.
        thDocIn.start();
        mpDialog.show();
	}
	
	/**
	 * 生成Account，写入文件
	 * */
	private void MakeAccountData(FileOutputStream out) throws IOException
	{
		// Reads the date fields' text on the worker thread; the values go to the query unchanged.
		String sStartDate = mEDStartDate.getText().toString();
		String sEndDate = mEDEndDate.getText().toString();

		// 每次查询的条目数，越大查询的次数越少
		int iCntOfPage = 500;
		int iTotalCnt;
		
		// 查询服务的实例
		AccountService accountService = new AccountService(mOwnerAcivity);
		
		// 查询符合的记录总数（含每日合计行，多算的页查不到记录）
		iTotalCnt = accountService.getQueRtpRecordCnt(sStartDate, sEndDate, 2, "所有");

		// 计算需要查询的次数
		int iPage = iTotalCnt / iCntOfPage;
		iTotalCnt = iTotalCnt % iCntOfPage;
		iPage += (iTotalCnt > 0 ? 1 : 0);

		try
		{
			// This header text must match the one ImportAccount requires on its first row,
			// character for character.
			String sInfoToWrite = "\"AccountType\",\"ConsumeType\",\"Consumer\",\"ConsumeTime\",\"FeeStr\",\"Decription\"\r\n";
			// gb2312 matches the decoder ImportAccount uses, so exported accounts can be imported
			// again.
			out.write(sInfoToWrite.getBytes("gb2312"));
			
			// 分页查询，并写文件。
			for (int i = 0; i < iPage; i++)
			{
				// Passes the page index and page size together with the same filter as the count
				// query above.
				List<Account> accounts = accountService.getRawScrollData(sStartDate, sEndDate, 2, "所有", i, iCntOfPage);
				
				for (Account account : accounts)
				{
					// Fields are wrapped in quotes with no escaping. MakeAccountObj splits at the
					// first quote-comma pair and rows end at CRLF, so a round trip holds only for
					// values containing neither.
					sInfoToWrite ="\"" + account.getAccountType() + "\"," + 
							"\"" + account.getConsumeType() + "\"," +
							"\"" + account.getConsumer() + "\"," +
							"\"" + account.getConsumeTime() + "\"," +
							"\"" + account.getFeeStr() + "\"," +
							"\"" + account.getDecription() + "\"\r\n";
					
					out.write(sInfoToWrite.getBytes("gb2312"));
				}
			}
		}
		catch (IOException e)
		{
			// Only the original exception's text is kept in the new IOException; the thread's
			// catch puts its message into the failure toast.
			throw new IOException(e.toString());
		}		
	}
	
	/**
	 * 生成AccountType，写入文件
	 * */
	private void MakeAccountTypeData(FileOutputStream out) throws IOException
	{
		// 查询：账本类型定义
		AccountTypeService accountTypeService = new AccountTypeService(mOwnerAcivity);

		try
		{
			String sInfoToWrite = "\"AccountType\",\"TypeName\"\r\n";
			// String.getBytes() uses the platform default charset, UTF-8 on Android, matching the
			// UTF-8 decoding in ImportAccountType.
			out.write(sInfoToWrite.getBytes());
			
			List<AccountType> accountTypes = accountTypeService.getScrollData();
			
			for (AccountType accountType : accountTypes)
			{
				sInfoToWrite ="\"" + accountType.getAccountType() + "\"," + 
						"\"" + accountType.getTypeName() + "\"\r\n";
				
				out.write(sInfoToWrite.getBytes());
			}
		}
		catch (IOException e)
		{
			throw new IOException(e.toString());
		}		
	}

	/**
	 * 生成FamilyMember，写入文件
	 * */
	private void MakeFamilyMemberData(FileOutputStream out) throws IOException
	{
		// 生成：家庭成员服务的实例
		FamilyService familyService = new FamilyService(mOwnerAcivity);
		try
			{
			// This single header must match what ImportFamily checks on its first row.
			String sInfoToWrite = "\"MemberName\"\r\n";
			out.write(sInfoToWrite.getBytes());
			
			List<Family> members = familyService.getScrollData();
			
			for (Family member : members)
			{
				sInfoToWrite ="\"" + member.getMemberName() + "\"\r\n";
				
				out.write(sInfoToWrite.getBytes());
			}
		}
		catch (IOException e)
		{
			throw new IOException(e.toString());
		}		
	}
	
	/**
	 * 导入数据
	 * */
	private void ImportData()
	{
		// Same pattern as ExportData: the choices go into fields that the dialog callback and the
		// thread read later.
		miImportDataType = 0;
		String sHint = "";

		// 选择的文件名字
		EditText etFileName = (EditText)mFrameRoot.findViewById(R.id.data_manage_import_file_ed);
		msImportFileName = etFileName.getText().toString();
		
		RadioButton rbDataType = (RadioButton) mFrameRoot.findViewById(R.id.data_manage_import_type_rb_1);
		if (rbDataType.isChecked())
		{
			miImportDataType = 1;
			sHint = "你是否要导入" + "\"" + rbDataType.getText() + "\"数据?";
		}

		rbDataType =  (RadioButton) mFrameRoot.findViewById(R.id.data_manage_import_type_rb_2);
		if (rbDataType.isChecked())
		{
			miImportDataType = 2;
			sHint = "你是否要导入" + "\"" + rbDataType.getText() + "\"数据?";
		}
			
		rbDataType =  (RadioButton) mFrameRoot.findViewById(R.id.data_manage_import_type_rb_3);
		if (rbDataType.isChecked())
		{
			miImportDataType = 3;
			sHint = "你是否要导入" + "\"" + rbDataType.getText() + "\"数据?";
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
		builder.setTitle("导入确认");
		builder.setMessage(sHint);
		builder.setCancelable(false);
		
		//确认按钮事件
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				DoImportData(miImportDataType, msImportFileName);
            }
		});
		
		//取消按钮事件
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		
		builder.show();
	}
	
	/**
	 * <p>功能：数据导入
	 * 
	 * <p>处理线程
	 * 
	 * @param iDataType：导入数据类型
	 * @param sFileName：所要导入的文件名
	 * */
	private void DoImportData(final int iDataType, final String sFileName)
	{
		// 生成进度窗口
		mpDialog = new ProgressDialog(mOwnerAcivity);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage("正在处理导入，请稍后...");
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(false);
		
		Thread thDocIn = new Thread()
		{
			public void run()
			{
				try
				{
					Message message = new Message();
	                message.what = 2;				// ==2表示导入结束
	                Bundle data = new Bundle();
	                
					// Opens the field's value, so the path must be complete; the selector dialog
					// fills that field.
					File file = new File(msImportFileName);
					
					if (!file.exists())
					{
						mpDialog.cancel();
						
						data.putString("msg", "导入失败：文件" + msImportFileName + "不存在！");
	                    message.setData(data);
	                    mHandler.sendMessage(message);
	                    
		                return;
					}
					
					FileInputStream in = null;
					// Stays -1 when no import method runs (type 0), which produces the
					// format-mismatch message below.
					int iImportCnt = -1;
					
					try
					{
						// The file is known to exist here, so createNewFile leaves it unchanged.
						file.createNewFile();
						in = new FileInputStream(file);

						switch (miImportDataType)
						{
						case 1:					// Account
							iImportCnt = ImportAccount(in);
							break;

						case 2:					// account type
							// The whole file length is passed as an int so the type and member
							// imports can read everything in one buffer.
							iImportCnt = ImportAccountType(in, (int)file.length());
							break;

						case 3:					// family member
							iImportCnt = ImportFamily(in, (int)file.length());
							break;

						default:
							break;
						}
	                    
	                    if (in != null)
	                    {
	                    	in.close();
	                    }
			    	}
					catch (IOException e)
					{
						mpDialog.cancel();
						
						data.putString("msg", "导入数据失败:" + e.getMessage());
	                    message.setData(data);
	                    mHandler.sendMessage(message);
		                return;
			    	}
					catch (Exception e)
					{
						mpDialog.cancel();
						
						data.putString("msg", "导入数据失败:" + e.getMessage());
	                    message.setData(data);
	                    mHandler.sendMessage(message);
		                return;
			    	}
					finally
					{
						if (in != null)
						{
							in.close();
						}
					}
						
					Thread.sleep(100);
					mpDialog.cancel();

					// Any count of zero or more counts as success, including a file that had only
					// the header.
					if (iImportCnt >= 0)
					{
						data.putString("msg", "成功导入" + msImportFileName + "数据到系统中," + "导入记录数:" + String.valueOf(iImportCnt) + "条！");
					}
					else
					{
						data.putString("msg", "导入失败:导入文件数据格式与所选的数据类型不一致！");
					}

                    message.setData(data);
                    mHandler.sendMessage(message);
            	}
            	catch (Exception e)
            	{
					mpDialog.cancel();
            	}
            }
        };
        
        thDocIn.start();
        mpDialog.show();
	}

	/**
	 * 导入包含有账本数据的csv文件
	 * */
	private int ImportAccount(FileInputStream in) throws IOException
	{
		int iRtn = 0;

		char[] buf = new char[1024];
				
		int iOffset = 0;
		int iReadCnt = 0;
		String sHasRead = "";
		
		boolean bIsFirtRow = true;
		
		Account account;

		AccountService accountService = new AccountService(mOwnerAcivity);
		String sTmp;
		
		// Decoding as gb2312 mirrors the encoding used by MakeAccountData.
		InputStreamReader inReader = new InputStreamReader(in, "gb2312");
		
		// Reads 1024-character chunks until read returns -1, appending each one; only rows whose
		// CRLF has arrived are split off, so a row can span chunks.
		while (iReadCnt >= 0)
		{
			try
			{
				iReadCnt = inReader.read(buf, 0, buf.length);
				if (iReadCnt > 0)
				{
					iOffset += (iReadCnt - 1);
					
					sTmp = String.copyValueOf(buf, 0, iReadCnt);
					sHasRead += sTmp;
				}
				
				// Each row is cut at the first CRLF and the rest is kept for the next pass; text
				// after the final CRLF is left unprocessed, and export ends every row with CRLF.
				while (sHasRead.length() > 0 && sHasRead.contains("\r\n"))
				{
					String sRowText = sHasRead.substring(0, sHasRead.indexOf("\r\n"));
					
					sHasRead = sHasRead.substring(sHasRead.indexOf("\r\n") + 2);

					if (bIsFirtRow)
					{
						if (!sRowText.equals("\"AccountType\",\"ConsumeType\",\"Consumer\",\"ConsumeTime\",\"FeeStr\",\"Decription\""))
						{
							iRtn = -1;
							// Leaves only the inner loop. bIsFirtRow stays true, so each later row
							// is also compared with the header instead of being saved.
							break;
						}
						
						bIsFirtRow = false;
					}
					else
					{
						// Rows that do not split into six quoted fields give null and are skipped
						// without counting.
						account = MakeAccountObj(sRowText);
						
						if (account != null)
						{
							// The count is the sum of save's return values, not the number of rows
							// read.
							iRtn += accountService.save(account);
						}
					}
				}
			}
			catch (IOException e)
			{
				throw e;
			}
		}
		
		return iRtn;
	}
	
	/**
	 * 把一行数据组装成Account对象
	 * */
	private Account MakeAccountObj(String sStrAccount)
	{
		Account account = new Account();
		String sTheRest = sStrAccount;
		String sTmp;
		
		// Each field is parsed the same way: find the quote-comma pair, strip the leading quote
		// with substring(1, idx), then continue 2 characters past it. For the row
		// "2","Food","Me","T","12.5","note", this takes 2 and leaves "Food",... for the next step.
		if (sTheRest.indexOf("\",")> 0)
		{
			sTmp = sTheRest.substring(1, sTheRest.indexOf("\","));
			// A non-numeric type raises NumberFormatException, which leaves this method and is
			// caught by the import thread.
			account.setAccountType(Integer.valueOf(sTmp));
			
			sTheRest = sTheRest.substring(sTheRest.indexOf("\",") + 2);
		}
		else
		{
			return null;
		}

		if (sTheRest.indexOf("\",")> 0)
		{
			sTmp = sTheRest.substring(1, sTheRest.indexOf("\","));
			account.setConsumeType(sTmp);
			
			sTheRest = sTheRest.substring(sTheRest.indexOf("\",") + 2);
		}
		else
		{
			return null;
		}

		if (sTheRest.indexOf("\",")> 0)
		{
			sTmp = sTheRest.substring(1, sTheRest.indexOf("\","));
			account.setConsumer(sTmp);
			
			sTheRest = sTheRest.substring(sTheRest.indexOf("\",") + 2);
		}
		else
		{
			return null;
		}

		if (sTheRest.indexOf("\",")> 0)
		{
			sTmp = sTheRest.substring(1, sTheRest.indexOf("\","));
			account.setConsumeTime(sTmp);
			
			sTheRest = sTheRest.substring(sTheRest.indexOf("\",") + 2);
		}
		else
		{
			return null;
		}

		if (sTheRest.indexOf("\",")> 0)
		{
			// The fee is parsed as a double from the text export wrote with getFeeStr, for example
			// "12.5" gives 12.5.
			account.setFee(Double.valueOf(sTheRest.substring(1, sTheRest.indexOf("\","))));
			
			sTheRest = sTheRest.substring(sTheRest.indexOf("\",") + 2);
		}
		else
		{
			return null;
		}
		
		// The last field has no trailing comma, so both of its quotes are removed by dropping the
		// first and last characters: "note" becomes note.
		if (sTheRest.length() > 0)
		{
			sTheRest = sTheRest.substring(1, sTheRest.length() - 1);
			account.setDecription(sTheRest);
		}
		else
		{
			return null;
		}
		
		return account;
	}
	
	/**
	 * 导入包含有账本类型字段的csv文件
	 * 
	 * @param in：FileInputStream实例
	 * @param iFileLen：文件的长度
	 * */
	private int ImportAccountType(FileInputStream in, int iFileLen) throws IOException
	{
		int iRtn = 0;
		
		// The buffer is sized to the whole file and filled in one read, so there is no chunking or
		// partial-row handling as in ImportAccount.
		byte buf[] = new byte[iFileLen];

		String sTmp;			
		String sHasRead = "";
		
		boolean bIsFirtRow = true;
		AccountType accountType;
		List<AccountType> accountTypes = new ArrayList<AccountType>();
		
		try
		{
			// An empty file reads 0 bytes, nothing is parsed, and the method returns 0.
			if (in.read(buf, 0, buf.length) > 0)
			{
				sTmp = EncodingUtils.getString(buf, TEXT_ENCODING);
				sHasRead += sTmp;
			}
			
			while (sHasRead.length() > 0 && sHasRead.contains("\r\n"))
			{
				String sRowText = sHasRead.substring(0, sHasRead.indexOf("\r\n"));
				
				sHasRead = sHasRead.substring(sHasRead.indexOf("\r\n") + 2);

				if (!bIsFirtRow)
				{
					accountType = MakeAccountTypeObj(sRowText);
					
					if (accountType != null)
					{
						accountTypes.add(accountType);
					}
				}
				else
				{
					if (!sRowText.equals("\"AccountType\",\"TypeName\""))
					{
						iRtn = -1;
						// Unlike ImportAccount, the break exits the only loop, so nothing after a
						// bad header is examined.
						break;
					}
					
					bIsFirtRow = false;
				}
			}
			
			// Saving happens in one batch and only when the header matched and at least one row
			// parsed; saves' return value becomes the reported count.
			if (accountTypes.size() > 0 && iRtn != -1)
			{
				AccountTypeService service = new AccountTypeService(mOwnerAcivity);
				
				iRtn = service.saves(accountTypes);
			}
		}
		catch (IOException e)
		{
			throw e;
		}
		
		return iRtn;
	}

	/**
	 * 把一行数据组装成AccountType对象
	 * */
	private AccountType MakeAccountTypeObj(String sStrAccount)
	{
		AccountType accountType = new AccountType();
		String sTheRest = sStrAccount;
		String sTmp;

		// The row is expected to be two quoted fields: a numeric type, then a name whose outer
		// quotes are removed.
		if (sTheRest.indexOf("\",")> 0)
		{
			sTmp = sTheRest.substring(1, sTheRest.indexOf("\","));
			accountType.setAccountType(Integer.valueOf(sTmp));
			
			sTheRest = sTheRest.substring(sTheRest.indexOf("\",") + 2);
		}
		else
		{
			return null;
		}
		
		if (sTheRest.length() > 0)
		{
			sTheRest = sTheRest.substring(1, sTheRest.length() - 1);
			accountType.setTypeName(sTheRest);
		}
		else
		{
			return null;
		}
		
		return accountType;
	}
	
	/**
	 * 导入包含有家庭成员字段的csv文件
	 * 
	 * @param in：FileInputStream实例
	 * @param iFileLen：文件的长度
	 * */
	private int ImportFamily(FileInputStream in, int iFileLen) throws IOException
	{
		int iRtn = 0;
		// Same whole-file approach as ImportAccountType, with a one-column header.
		byte buf[] = new byte[iFileLen];
		String sTmp;			
		String sHasRead = "";
		boolean bIsFirtRow = true;
		Family member;
		List<Family> members = new ArrayList<Family>();
		
		try
		{
			if (in.read(buf, 0, buf.length) > 0)
			{
				sTmp = EncodingUtils.getString(buf, TEXT_ENCODING);
				sHasRead += sTmp;
			}
			
			while (sHasRead.length() > 0 && sHasRead.contains("\r\n"))
			{
				String sRowText = sHasRead.substring(0, sHasRead.indexOf("\r\n"));
				
				sHasRead = sHasRead.substring(sHasRead.indexOf("\r\n") + 2);

				if (!bIsFirtRow)
				{
					member = MakeFamilyObj(sRowText);
					
					if (member != null)
					{
						members.add(member);
					}
				}
				else
				{
					if (!sRowText.equals("\"MemberName\""))
					{
						iRtn = -1;
						break;
					}
					
					bIsFirtRow = false;
				}
			}
			
			// Members are saved in one batch, only after a valid header and at least one parsed
			// row.
			if (iRtn != -1 && members.size() > 0)
			{
				FamilyService service = new FamilyService(mOwnerAcivity);
				
				iRtn = service.saves(members);
			}
		}
		catch (IOException e)
		{
			throw e;
		}
		
		return iRtn;
	}

	/**
	 * 把一行数据组装成Family对象
	 * */
	private Family MakeFamilyObj(String sStrMember)
	{
		Family member = new Family();
		String sTheRest = sStrMember;
		
		// A row is one quoted name; dropping the first and last characters removes the quotes, and
		// an empty row yields null and is skipped.
		if (sTheRest.length() > 0)
		{
			sTheRest = sTheRest.substring(1, sTheRest.length() - 1);
			member.setMemberName(sTheRest);
		}
		else
		{
			return null;
		}
		
		return member;
	}

	/**
	 * 功能：选择导入的文件名字
	 * */
	private void DoSelFile()
	{
		EditText etFileName = (EditText)mFrameRoot.findViewById(R.id.data_manage_import_file_ed);
		
		// The import file field is handed to SelFileDialog, and ImportData later reads the file
		// name from that same field.
		SelFileDialog dialog = new SelFileDialog(mOwnerAcivity, etFileName);
		
		// 设置对话框类型为文件
		dialog.SetDialogType(SelFileDialog.DIALOG_SEL_FILE); 

		// 显示对话框
		dialog.ShowDiaLog();
	}
	
	/**
	 * 功能：选择导出的路径
	 * */
	private void DoSelDir()
	{
		EditText etFileName = (EditText)mFrameRoot.findViewById(R.id.data_manage_export_dir_ed);
		
		// The export directory field is handed to the dialog, and ExportData reads msExportPath
		// from that same field.
		SelFileDialog dialog = new SelFileDialog(mOwnerAcivity, etFileName);
		
		// 设置对话框类型为路径
		dialog.SetDialogType(SelFileDialog.DIALOG_SEL_DIR); 

		// 显示对话框
		dialog.ShowDiaLog();
	}
}
