/*
 * A data-maintenance panel that deletes account records older than a chosen date, exports account
 * records, account types or family members to CSV files, and imports those CSV files back. The
 * constructor inflates the layout, registers three tabs keyed by their title text and wires each
 * button. Delete, export and import each start with a confirmation dialog whose listener runs
 * after the starting method has returned, so the chosen date, type and file name are kept in
 * fields. Export and import then run on a worker thread behind a spinner ProgressDialog and report
 * their result through mHandler, which shows it as a toast on the thread that built the panel.
 */
package com.ellatix.xitongc.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SolriRen.HomeAccount.domain.Account;
import com.SolriRen.HomeAccount.domain.AccountType;
import com.SolriRen.HomeAccount.domain.Family;
import com.SolriRen.HomeAccount.service.AccountService;
import com.SolriRen.HomeAccount.service.AccountTypeService;
import com.SolriRen.HomeAccount.service.FamilyService;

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

public class DataMaintenance extends ModuleBase {
	/**
	 * Cutoff date as yyyy-MM-dd, set by DelHistoryData and read later by that dialog's confirm
	 * listener.
	 */
	private String msDelDate;

	/**
	 * Charset used to decode account-type and family-member import files; account imports are
	 * decoded as gb2312 instead.
	 */
	final String TEXT_ENCODING = "UTF-8";
	
	/**
	 * Title text of the visible tab, null until the first SelectTab call; SelectTab compares
	 * against it to skip reselecting the same tab.
	 */
	private String msSelTab;		////选中的Tab切换视图
	/**
	 * Keyed by each tab's displayed title; the key must equal the TextView's text, because a tab
	 * click looks its tab up by getText().
	 */
	private HashMap<String,TextView> mMapTabTitle;	//切换视图的切换状态

	/**
	 * Uses the same keys as mMapTabTitle; a title with no entry here is highlighted but has no
	 * page to show or hide.
	 */
	private HashMap<String,RelativeLayout> mMapTabRoot;	//切换状态和切换视图根的对应关系

	/**
	 * Shared by all three tab titles; the clicked view's text is the key passed to SelectTab.
	 */
	protected OnClickListener		mOnClickTabTitle;	//页头切换Tab的Listenner
	
	private EditText		mEDStartDate;        ////数据导出的开始日期输入框
	private EditText		mEDEndDate;	     ////数据导出的结束日期输入框
	
	/**
	 * 0 when no type is chosen, 1 for account records, 2 for account types, 3 for family members;
	 * set by ExportData and read by DoExportData and the export thread.
	 */
	private int				miDataType;			    ////数据导出的类型
	/**
	 * Bare file name, joined to msExportPath when the file is created and in the messages.
	 */
	private String			msExportFileName;		////数据导出文件名
	/**
	 * Taken from the directory field and rewritten by DoExportData to end in "/" so it can be
	 * joined directly with msExportFileName.
	 */
	private String			msExportPath;			////数据导出路径
	
	/**
	 * Same 0 to 3 codes as miDataType, set by ImportData and read by the import thread's switch.
	 */
	private int				miImportDataType;		////导入的数据类型
	/**
	 * Full path typed or selected in the import file field.
	 */
	private String			msImportFileName;		////导入文件名
	
	
	/**
	 * Replaced on every export or import; the worker thread cancels it on every outcome, including
	 * failures.
	 */
	ProgressDialog			mpDialog;				////进度条
	
	/**
	 * Built in the constructor, so it handles messages on the constructing thread's looper; worker
	 * threads post their result text to it under the key "msg".
	 */
	private Handler			mHandler;				////消息队列，用于主线程更新UI
	
	public DataMaintenance(Activity owner) {
		super(owner);
		
		LayoutInflater inflater = LayoutInflater.from(owner);
		// With a non-null root, inflate attaches the layout to that root and returns the root
		// itself, so mFrameRoot is the container found by that id and must be a RelativeLayout.
		mFrameRoot = (RelativeLayout)inflater.inflate(R.layout.data_manage_view,(ViewGroup)owner.findViewById(R.id.data_manage_view_root));
		// Stays hidden until the panel is shown; OnShow then picks the delete tab.
		mFrameRoot.setVisibility(View.INVISIBLE);
		Drawable close_img = owner.getResources().getDrawable(R.drawable.close);
		// setCompoundDrawables draws a drawable at its bounds, so without these bounds the close
		// icon would have zero size.
		close_img.setBounds(0, 0, 16, 16);
		TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.data_manage_close);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null, close_img, null, null);
		
		// Tab titles double as map keys: the clicked text selects the tab, so changing a title in
		// the layout must keep it equal to the key put into both maps below.
		mOnClickTabTitle = new OnClickListener(){
			@Override
			public void onClick(View v) {
				String sClickStr = ((TextView)v).getText().toString();
				SelectTab(sClickStr);
			}
		};
		
		mMapTabTitle = new HashMap<String,TextView>();
	    mMapTabRoot = new HashMap<String,RelativeLayout>();
	    
	    //历史纪录清除
	    tmpTextView = (TextView)mFrameRoot.findViewById(R.id.data_manage_delete);
		tmpTextView.setOnClickListener(this.mOnClickTabTitle);
		RelativeLayout tmpLayout = (RelativeLayout)mFrameRoot.findViewById(R.id.data_manage_delete_tab);
		mMapTabTitle.put("清 除", tmpTextView);
		mMapTabRoot.put("清 除", tmpLayout);
		DatePicker dpSel = (DatePicker)mFrameRoot.findViewById(R.id.data_manage_delete_date_dp);
		Calendar dtDate = Calendar.getInstance();
		// The deletion cutoff defaults to the same day one year earlier; Calendar and DatePicker
		// both use 0-based months, so the value passes through unchanged.
		dtDate.add(Calendar.YEAR, -1);
		dpSel.updateDate(dtDate.get(Calendar.YEAR),dtDate.get(Calendar.MONTH),dtDate.get(Calendar.DAY_OF_MONTH));
		
		Button tmpBT = (Button)mFrameRoot.findViewById(R.id.data_manage_delete_bt);
		tmpBT.setOnClickListener(mOnClickListener);
		
		//导入数据		
		tmpTextView = (TextView)mFrameRoot.findViewById(R.id.data_manage_import);
		tmpTextView.setOnClickListener(this.mOnClickTabTitle);
		tmpLayout = (RelativeLayout)mFrameRoot.findViewById(R.id.data_manage_import_tab);
		mMapTabTitle.put("导 入", tmpTextView);
		mMapTabRoot.put("导 入", tmpLayout); 
		
		ImageButton btTmp = (ImageButton)mFrameRoot.findViewById(R.id.data_manage_import_selfile_bt);
		Drawable sel_img = owner.getResources().getDrawable(android.R.drawable.arrow_down_float);
		sel_img.setBounds(0, 0, 30, 30);
		btTmp.setImageDrawable(sel_img);
		btTmp.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
        		DoSelFile();
        	}
        });
		
		tmpBT = (Button)mFrameRoot.findViewById(R.id.data_manage_import_bt);
		tmpBT.setOnClickListener(mOnClickListener);
		
		//导出数据
		tmpTextView = (TextView)mFrameRoot.findViewById(R.id.data_manage_export);
		tmpTextView.setOnClickListener(this.mOnClickTabTitle);
		tmpLayout = (RelativeLayout)mFrameRoot.findViewById(R.id.data_manage_export_tab);
		mMapTabTitle.put("导 出", tmpTextView);
		mMapTabRoot.put("导 出", tmpLayout);
		
		mEDStartDate = (EditText)mFrameRoot.findViewById(R.id.data_manage_export_startdate_et);
    	mEDEndDate = (EditText)mFrameRoot.findViewById(R.id.data_manage_export_enddate_et);
		// The end field starts at today and the start field one month earlier; Calendar clamps the
		// day, so a 31st moves back to the last day of a shorter month.
		dtDate = Calendar.getInstance();		
		mEDEndDate.setText(android.text.format.DateFormat.format("yyyy-MM-dd", dtDate.getTime()).toString());
		dtDate.add(Calendar.MONTH, -1);
		mEDStartDate.setText(android.text.format.DateFormat.format("yyyy-MM-dd", dtDate.getTime()).toString());
		RadioGroup rgDataType = (RadioGroup)mFrameRoot.findViewById(R.id.data_manage_export_type_rg);
		// Only the first radio button enables the date fields and their picker buttons, since the
		// other two export types take no date range.
		rgDataType.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton)mFrameRoot.findViewById(R.id.data_manage_export_type_rb_1);
				ImageButton startDateBt = (ImageButton)mFrameRoot.findViewById(R.id.data_manage_export_startdate_bt);
				ImageButton endDateBt = (ImageButton)mFrameRoot.findViewById(R.id.data_manage_export_enddate_bt);
				if(checkedId == rb.getId() && (rb.isChecked())){
					mEDStartDate.setEnabled(true);
					mEDEndDate.setEnabled(true);
					startDateBt.setEnabled(true);
					endDateBt.setEnabled(true);
				}else{
					mEDStartDate.setEnabled(false);
					mEDEndDate.setEnabled(false);
					startDateBt.setEnabled(false);
					endDateBt.setEnabled(false);
				}
			}
		});
    	
		ImageButton button = (ImageButton)mFrameRoot.findViewById(R.id.data_manage_export_seldir_bt);
		Drawable img = owner.getResources().getDrawable(android.R.drawable.arrow_down_float);
		img.setBounds(0, 0, 30, 30);
		button.setImageDrawable(img);
		button.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
        		DoSelDir();
        	}
        });
		
		// The start and end buttons share the same icon drawable object as the directory button.
		button = (ImageButton)mFrameRoot.findViewById(R.id.data_manage_export_startdate_bt);
		button.setImageDrawable(img);
		button.setOnClickListener(new OnClickListener(){
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Today is the fallback shown when the field is empty or can't be parsed.
				Date dtThen = new Date();		 
				dtThen=Calendar.getInstance().getTime();	
				
				OnDateSetListener dtSelListenner = new OnDateSetListener(){
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The deprecated Date constructor counts years from 1900; the picker gives
						// a full year and a 0-based month, so both go in after subtracting 1900
						// from the year.
						Date dtDate = new Date(year-1900,monthOfYear,dayOfMonth);
					    CharSequence strDate = android.text.format.DateFormat.format("yyyy-MM-dd", dtDate);
					    mEDStartDate.setText(strDate.toString());
					}
				};

				//////设置日期初始值
				String sDate = mEDStartDate.getText().toString();
				// Reads yyyy-MM-dd by fixed positions, e.g. month text 07 becomes 6 as a 0-based
				// month; short or non-numeric text throws and the exception is swallowed, leaving
				// today as the default.
				if(sDate.length() > 0){
					try{
						int iYear = Integer.parseInt(sDate.substring(0, 4));
						int iMonth = Integer.parseInt(sDate.substring(5, 7));
						iMonth -= 1;
						int iDay = Integer.parseInt(sDate.substring(8, 10));
						dtThen = new Date(iYear - 1900,iMonth,iDay);
					}catch (Exception e) {
					}
				}
				
				// getYear counts from 1900, so adding 1900 gives the full year the dialog expects;
				// the month stays 0-based.
				DatePickerDialog dtPickDlg = new DatePickerDialog(mOwnerAcivity, dtSelListenner, dtThen.getYear()+1900,dtThen.getMonth(),dtThen.getDate());
				dtPickDlg.show();	
			}
		});
		
		// Same flow as the start-date button, but it reads and writes mEDEndDate.
		button = (ImageButton)mFrameRoot.findViewById(R.id.data_manage_export_enddate_bt);
		button.setImageDrawable(img);
		button.setOnClickListener(new OnClickListener(){
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				Date dtThen = new Date();		 
				dtThen=Calendar.getInstance().getTime();	
				
				OnDateSetListener dtSelListenner = new OnDateSetListener(){
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Date dtDate = new Date(year-1900,monthOfYear,dayOfMonth);
					    CharSequence strDate = android.text.format.DateFormat.format("yyyy-MM-dd", dtDate);
					    mEDEndDate.setText(strDate.toString());
					}
				};

				//////设置日期初始值
				String sDate = mEDEndDate.getText().toString();
				if(sDate.length() > 0){
					try{
						int iYear = Integer.parseInt(sDate.substring(0, 4));
						int iMonth = Integer.parseInt(sDate.substring(5, 7));
						iMonth -= 1;
						int iDay = Integer.parseInt(sDate.substring(8, 10));
						dtThen = new Date(iYear - 1900,iMonth,iDay);
					}catch (Exception e) {
					}
				}
				
				DatePickerDialog dtPickDlg = new DatePickerDialog(mOwnerAcivity, dtSelListenner, dtThen.getYear()+1900,dtThen.getMonth(),dtThen.getDate());
				dtPickDlg.show();	
			}
		});
		
		Button exportBt = (Button)mFrameRoot.findViewById(R.id.data_manage_export_bt);
		exportBt.setOnClickListener(mOnClickListener);
		
		
		// Created on the constructing thread so worker threads can hand results back for UI work;
		// what 1 carries export results and what 2 import results, both shown as a long toast.
		mHandler = new Handler() {	
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case  1:					
					Toast.makeText(mOwnerAcivity,msg.getData().getString("msg"),Toast.LENGTH_LONG).show();
					break;
				case  2:
					Toast.makeText(mOwnerAcivity,msg.getData().getString("msg"),Toast.LENGTH_LONG).show();
					break;
				}
			};
		};
	}
	
	//////选Tab
	private void SelectTab(String sTabTitle){
		setStatusBarText("正在对数据操作："+sTabTitle);
		if(sTabTitle.equals(msSelTab)){
			return;
		}
		
		Iterator<String> iter = mMapTabTitle.keySet().iterator();
		while (iter.hasNext()) {
			String sKey = iter.next();
			TextView tabTitle = mMapTabTitle.get(sKey);
			// Every other tab loses its highlight and has its page hidden, so at most one page is
			// visible after the loop.
			if(!sKey.equals(sTabTitle)){
				tabTitle.setBackgroundDrawable(null);
				if(mMapTabRoot.containsKey(sKey)){
					mMapTabRoot.get(sKey).setVisibility(View.INVISIBLE);
				}
				continue;
			}
			msSelTab = sTabTitle;
			tabTitle.setBackgroundResource(R.drawable.tab_gb_hight);
			if(mMapTabRoot.containsKey(sKey)){
				mMapTabRoot.get(sKey).setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void OnClickButton(String sClickStr) {
		if(sClickStr.equals("关 闭")){
			Close();
			return;	
		}	
		
		if(sClickStr.equals("清除历史账本数据")){
			DelHistoryData();	
		}else if(sClickStr.equals("导出数据")){
			ExportData();
		}else if(sClickStr.equals("导入数据")){
			ImportData();
		}
	}
	
	@Override
	protected void OnShow(){
		// Reads the key through the view's own text, so it works only while that text equals the
		// map key.
		SelectTab(mMapTabTitle.get("清 除").getText().toString());
	}
	
	
	
	/**
	 * Builds the cutoff from the date picker and asks for confirmation; the dialog can't be
	 * dismissed by back or outside touch, so only its two buttons close it.
	 */
	private void DelHistoryData(){
		DatePicker dpSel = (DatePicker)mFrameRoot.findViewById(R.id.data_manage_delete_date_dp);
		// The picker month is 0-based like Date's, and the year is offset by 1900 for the
		// deprecated constructor.
		Date dtDate = new Date(dpSel.getYear()-1900,dpSel.getMonth(),dpSel.getDayOfMonth());
	    msDelDate = android.text.format.DateFormat.format("yyyy-MM-dd", dtDate).toString();
		
        AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
		builder.setTitle("删除确认");
		builder.setMessage("你确定要删除"+msDelDate+"前的记账数据吗？");
		
		builder.setCancelable(false);  
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	    AccountService accountService = new AccountService(mOwnerAcivity);
        	    // Runs on the UI thread inside the dialog listener, with msDelDate read at click
        	    // time.
        	    accountService.deleteByTime(msDelDate);	
        	    
                Toast.makeText(mOwnerAcivity,"已成功删除"+msDelDate+"前的记账数据！",Toast.LENGTH_LONG).show();
           }
       });
		builder.setNegativeButton("取消",
               new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
       });
		builder.show();
	}	
	
	
	/**
	 * The checked radio button picks the type, file name and prompt. When no button is checked,
	 * the type stays 0 and the prompt is empty, yet the dialog still opens and DoExportData then
	 * does nothing.
	 */
	private void ExportData(){
		// Reset on every call so no previous run's type or name carries over when nothing is
		// checked.
		miDataType = 0;	
		msExportFileName = "";
		
		EditText dtPath = (EditText)mFrameRoot.findViewById(R.id.data_manage_export_dir_ed);
		msExportPath = dtPath.getText().toString();
		String sHint = "";
		
		RadioButton rbDataType = (RadioButton)mFrameRoot.findViewById(R.id.data_manage_export_type_rb_1);		
		if(rbDataType.isChecked()){
			miDataType = 1;			
			msExportFileName = "AccountList(";
			
			EditText dtTmp = (EditText)mFrameRoot.findViewById(R.id.data_manage_export_startdate_et);
			String sDate = dtTmp.getText().toString();
			// Takes characters 0-3, 5-6 and 8-9, so the start and end texts must be in yyyy-MM-dd
			// form; anything shorter is reported and nothing is exported. The file name
			// becomes AccountList(yyyyMMdd_yyyyMMdd).csv.
			String sEndDate = mEDEndDate.getText().toString();
			if (sDate.length() < 10 || sEndDate.length() < 10){
				Toast.makeText(mOwnerAcivity, "日期格式不对，请按yyyy-MM-dd输入！", Toast.LENGTH_LONG).show();
				return;
			}
			msExportFileName += sDate.substring(0, 4)+sDate.substring(5, 7)+sDate.substring(8, 10);
			
			// Used only in the prompt text, as "(start ~ end)".
			String sDuration = "("+sDate+" ~ ";
			
			sDate = sEndDate;
			msExportFileName += "_"+sDate.substring(0, 4)+sDate.substring(5, 7)+sDate.substring(8, 10)+").csv";
			sDuration += sDate+")";
			
			sHint = "你是否要导出\""+rbDataType.getText()+"\"数据"+sDuration+"到"+msExportPath+"目录中?";
		}
		
		// Checked after the first button, so if several buttons were checked the last one checked
		// here would decide.
		rbDataType = (RadioButton)mFrameRoot.findViewById(R.id.data_manage_export_type_rb_2);	
		if(rbDataType.isChecked()){
			miDataType = 2;
			msExportFileName = "AccountType.csv";
			sHint = "你是否要导出\""+rbDataType.getText()+"\"数据到"+msExportPath+"目录中?";
		}
		
		rbDataType = (RadioButton)mFrameRoot.findViewById(R.id.data_manage_export_type_rb_3);	
		if(rbDataType.isChecked()){
			miDataType = 3;
			msExportFileName = "FamilyMember.csv";
			sHint = "你是否要导出\""+rbDataType.getText()+"\"数据到"+msExportPath+"目录中?";
		}
		
        AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
		builder.setTitle("导出确认");
		builder.setMessage(sHint);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   DoExportData();
	           }
	    });
		builder.setNegativeButton("取消",
	               new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                   }
	        });
		builder.show();	
	}
	
	
	private void DoExportData(){
		// A type of 0 means no radio button was checked, so nothing is written.
		if(miDataType <= 0){
			return;
		}
		
		EditText dtPath = (EditText)mFrameRoot.findViewById(R.id.data_manage_export_dir_ed);
		// File normalizes the join: a directory typed with or without a trailing slash gives the
		// same parent, which is then stored back with one "/" added.
		File file = new File(msExportPath,msExportFileName); 
		msExportPath = file.getParent()+"/";
		// Shows the normalized directory in the field so the next export starts from it.
		dtPath.setText(msExportPath);
		if(file.exists()){
			AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
			builder.setTitle("覆盖确认");
			builder.setMessage("文件"+msExportPath+msExportFileName+"已经存在，是否要覆盖？");
			builder.setCancelable(false);
			builder.setPositiveButton("覆盖", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Reuses the fields saved by ExportData, because this listener runs after
		        	   // DoExportData has returned.
		        	   MakeExportFile(miDataType,msExportPath, msExportFileName);
		           }
		     });
			
			builder.setNegativeButton("取消",
		               new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                        dialog.cancel();
		                   }
		        });
			builder.show();			
		}else{
			MakeExportFile(miDataType,msExportPath, msExportFileName);
		}
	}
	
	
	/**
	 * The worker thread reads miDataType, msExportPath and msExportFileName from the fields, not
	 * from its parameters, so those fields must not change while it runs.
	 */
	private void MakeExportFile(final int iDataType,final String sPath,final String sFileName){
		mpDialog = new ProgressDialog(mOwnerAcivity);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage("正在导出，请稍后...");
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(false);
		
    	Thread myThread = new Thread(){  
            @Override  
            public void run() {
            	try{
            		// A single message is used: its what is 1, and exactly one outcome text is put
            		// in before sending.
            		Message message = new Message();        		        		
            		message.what = 1;           		
            		Bundle data =new Bundle();   
            		
            		File file = new File(msExportPath,msExportFileName); 
            		try{                		
            			// Missing directories are created first; createNewFile returns false for
            			// an existing file without failing, and the FileOutputStream below
            			// truncates it anyway.
            			File path = new File(msExportPath);	
            			if (!path.exists())	
            			{	
            				path.mkdirs();						
            			}	  
            			file.createNewFile();               			
            		}catch (IOException e) {
            			mpDialog.cancel();
            			data.putString("msg","创建文件"+file.getName()+"失败:"+e.getMessage());
            			message.setData(data);
            			mHandler.sendMessage(message);
            			return;
            		}                		
            		FileOutputStream out = null;
            		try{
            			out = new FileOutputStream(file);
            			
            			// Each writer gets the open stream and writes a header row followed by
            			// data rows, each ending in CRLF.
            			switch (miDataType) {
            			case 1:
            				MakeAccountData(out);
            				break;
            			case 2:
            				MakeAccountTypeData(out);
            				break;
            			case 3:
            				MakeFamilyMemberData(out);
            				break;
            			}
            			out.close();
					} catch (Exception e) {
						mpDialog.cancel();
            			data.putString("msg","导出数据失败:"+e.getMessage());
            			message.setData(data);
            			mHandler.sendMessage(message);
            			file.delete();
            			return;
					} finally {
						if(out != null){
							out.close();
						}
					}
                	
            		// A short pause before closing the spinner, so it stays visible even for tiny
            		// exports.
            		sleep(100); 
            		mpDialog.cancel();
            		data.putString("msg","成功导出数据到"+msExportPath+msExportFileName+"文件中！");
            		message.setData(data);
            		mHandler.sendMessage(message);  	
            		
            	}catch (Exception e) {
            		mpDialog.cancel();
        		}           	
            }
        };
        // The thread starts before the dialog is shown; the dialog is shown on the calling thread
        // and cancelled from the worker.
        myThread.start(); 
        mpDialog.show();
	}
	
	
	/**
	 * Reads the current text of both date fields and writes every matching record in pages of 500,
	 * encoded as gb2312.
	 */
	private void MakeAccountData(FileOutputStream out) throws IOException {
		String sStartDate = mEDStartDate.getText().toString();
		String sEndDate  = mEDEndDate.getText().toString();
		
		int iCntOfPage = 500;
        AccountService accountService = new AccountService(mOwnerAcivity);
        // Example: 1234 matching rows give 2 full pages of 500 and a remainder of 234, so 3 pages
        // are fetched. The filter arguments here and in getRawScrollData must match, or the page
        // count will not fit the rows returned. The count also holds one total row per day, so a
        // last page may come back empty.
        int iTotalCnt = accountService.getQueRtpRecordCnt(sStartDate, sEndDate,2,"所有");
        int iFullPages = iTotalCnt / iCntOfPage;
        int iRemainder = iTotalCnt % iCntOfPage;
        //////当总量不是分页大小的整数倍时，才有余数
        iFullPages += iRemainder > 0 ? 1:0;          
        
		try {
			//写入文件头
			String sInfoToWrite = "\"AccountType\",\"ConsumeType\",\"Consumer\",\"ConsumeTime\",\"FeeStr\",\"Decription\"\r\n";
			// This header must match byte for byte the first row ImportAccount checks for, or the
			// file can't be imported back.
			out.write(sInfoToWrite.getBytes("gb2312"));
			
	        for (int i = 0; i < iFullPages; i++) {
	        	// Page index i and page size 500 select each slice; the filter arguments are the
	        	// same as in the count call above.
	        	List<Account> accounts  = accountService.getRawScrollData(sStartDate,sEndDate,2,"所有",i,iCntOfPage);
	        	for (Account account : accounts) {
	        		// Each field is wrapped in quotes with its text as it is, separated by commas;
	        		// MakeAccountObj splits on the quote-comma pairs this produces.
	        		sInfoToWrite = "\"" + account.getAccountType() + "\","
							+ "\"" + account.getConsumeType() + "\","
							+ "\"" + account.getConsumer() + "\","
							+ "\"" + account.getConsumeTime() + "\","
							+ "\"" + account.getFeeStr() + "\","
							+ "\"" + account.getDecription()+"\""+"\r\n";
					out.write(sInfoToWrite.getBytes("gb2312"));
				}
			}
		} catch (IOException e) {
			// Rethrows with the original exception's text as the message, which becomes part of
			// the failure toast.
			throw new IOException(e.toString());
		}
	}
	
	
	/**
	 * Writes all account types in one list; getBytes() with no argument uses the platform default
	 * charset.
	 */
	private void MakeAccountTypeData(FileOutputStream out) throws IOException {
		AccountTypeService accountTypeService = new AccountTypeService(mOwnerAcivity);
		 
		try {
			//写入文件头
			String sInfoToWrite = "\"AccountType\",\"TypeName\"\r\n";
			// Must match the header ImportAccountType requires.
			out.write(sInfoToWrite.getBytes());
			
			List<AccountType> accountTypes = accountTypeService.getScrollData();
        	for (AccountType accountType : accountTypes) {
        		sInfoToWrite = "\"" + accountType.getAccountType() + "\","
						+ "\"" + accountType.getTypeName()+"\""+"\r\n";
				out.write(sInfoToWrite.getBytes());
			}
		} catch (IOException e) {
			throw new IOException(e.toString());
		}
	}
	
	
	/**
	 * Writes one quoted member name per row, using the platform default charset.
	 */
	private void MakeFamilyMemberData(FileOutputStream out) throws IOException {
		FamilyService familyService = new FamilyService(mOwnerAcivity);
		try {
			//写入文件头
			String sInfoToWrite = "\"MemberName\"\r\n";
			out.write(sInfoToWrite.getBytes());
			
			List<Family> members = familyService.getScrollData();
        	for (Family member : members) {
        		sInfoToWrite = "\"" + member.getMemberName()+"\""+"\r\n";
				out.write(sInfoToWrite.getBytes());
			}
		} catch (IOException e) {
			throw new IOException(e.toString());
		}
	}
	
	
	/**
	 * Same flow as ExportData: the chosen type and file path are saved in fields for the confirm
	 * listener; with no button checked the type stays 0.
	 */
	private void ImportData(){
		miImportDataType = 0;
		EditText etFileName = (EditText)mFrameRoot.findViewById(R.id.data_manage_import_file_ed);
		msImportFileName = etFileName.getText().toString();		
		String sHint = "";
		
		RadioButton rbDataType = (RadioButton)mFrameRoot.findViewById(R.id.data_manage_import_type_rb_1);		
		if(rbDataType.isChecked()){
			miImportDataType = 1;		
			sHint = "你是否要导入\""+rbDataType.getText()+"\"数据?";
		}
		
		rbDataType = (RadioButton)mFrameRoot.findViewById(R.id.data_manage_import_type_rb_2);
		if(rbDataType.isChecked()){
			miImportDataType = 2;
			sHint = "你是否要导入\""+rbDataType.getText()+"\"数据?";
		}
		
		rbDataType = (RadioButton)mFrameRoot.findViewById(R.id.data_manage_import_type_rb_3);	
		if(rbDataType.isChecked()){
			miImportDataType = 3;
			sHint = "你是否要导入\""+rbDataType.getText()+"\"数据?";
		}
		
        AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
		builder.setTitle("导入确认");
		builder.setMessage(sHint);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   DoImportData(miImportDataType,msImportFileName);
	           }
	    });
		builder.setNegativeButton("取消",
	               new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                   }
	        });
		builder.show();	
	}
	
	
	/**
	 * The worker reads msImportFileName and miImportDataType from the fields; a type of 0 matches
	 * no switch case, so iImportCnt stays -1 and the format-mismatch message is shown.
	 */
	private void DoImportData(final int iDataType,final String sFileName){
		mpDialog = new ProgressDialog(mOwnerAcivity);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage("正在处理导入，请稍后...");
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(false);
		
    	Thread myThread = new Thread(){  
            @Override  
            public void run() {
            	try{
            		Message message = new Message();        		        		
            		// what 2 marks an import result; the handler toasts it the same way as an
            		// export result.
            		message.what = 2;           		
            		Bundle data =new Bundle();   
            		
            		// Stays -1 when no importer ran; each importer also returns -1 when the header
            		// row doesn't match its type.
            		int iImportCnt = -1;
            		FileInputStream in = null;
            		try{
            			File file = new File(msImportFileName); 
            			// A missing file is reported and the thread ends before any stream is
            			// opened.
            			if(!file.exists()){
            				mpDialog.cancel();
                			data.putString("msg","导入失败：文件"+msImportFileName+"不存在！");
                		    message.setData(data);
                			mHandler.sendMessage(message);
                			return;
            			}
              			
              			// The file was just checked to exist, so this call leaves it as it is.
              			file.createNewFile();
            			in = new FileInputStream(file);
            			
            			switch (miImportDataType) {
            			case 1:
            				iImportCnt = ImportAccount(in);
            				break;
            			case 2:
            				// The whole file length, cast to int, sizes the importer's single read
            				// buffer.
            				iImportCnt = ImportAccountType(in,(int) file.length());
            				break;
            			case 3:
            				iImportCnt = ImportFamily(in,(int) file.length());
            				break;
            			}
            			if(in != null){
            				in.close();
            			}
					} catch (IOException e) {
						mpDialog.cancel();
            			data.putString("msg","导入数据失败:"+e.getMessage());
            			message.setData(data);
            			mHandler.sendMessage(message);
            			return;
					} catch (Exception ex) {
						mpDialog.cancel();
            			data.putString("msg","导入数据失败:"+ex.getMessage());
            			message.setData(data);
            			mHandler.sendMessage(message);
            			return;
					} finally {
						if(in != null){
							in.close();
						}
					}
            		
            		sleep(100); 
            		mpDialog.cancel();
            		// Zero counts as success, e.g. a file with only the header row reports 0
            		// records imported.
            		if(iImportCnt >= 0){
                		data.putString("msg","成功导入"+msImportFileName+"数据到系统中,导入记录数:"+String.valueOf(iImportCnt)+"条！");
            		}else{
            			data.putString("msg","导入失败:导入文件数据格式与所选的数据类型不一致！");
            		}
            		message.setData(data);
            		mHandler.sendMessage(message); 
                	               	
            	}catch (Exception e) {
            		mpDialog.cancel();
        		}           	
            }
        };
        myThread.start(); 
        mpDialog.show();
	}
	
	//////导入账目文件
	private int ImportAccount(FileInputStream in) throws IOException{
	    //先读取文件头
		int iRtn = 0;
		char[] buf = new char[1024]; 
		int iOffset = 0;
		int iReadCnt = 0;
		String sHasRead = "";
		boolean bIsFirtRow = true;
		AccountService accountService = new AccountService(mOwnerAcivity);
		
		// Account files are decoded as gb2312, the charset MakeAccountData writes.
		InputStreamReader inReader = new InputStreamReader(in,"gb2312");
		
		// Reads 1024 chars at a time until read returns -1, appending to sHasRead, and cuts off
		// each complete CRLF-terminated row; text after the last CRLF stays in the buffer and is
		// never parsed.
		while(iReadCnt >= 0){
			try{
				iReadCnt = inReader.read(buf, 0, 1024);
				if(iReadCnt > 0){
					iOffset += iReadCnt-1;
					String sTmp = String.copyValueOf(buf, 0, iReadCnt);
					sHasRead += sTmp;
				}
				while(sHasRead.length()>0 && sHasRead.contains("\r\n")){
					String sRowText = sHasRead.substring(0,sHasRead.indexOf("\r\n"));
					sHasRead = sHasRead.substring(sHasRead.indexOf("\r\n")+2);
					int iSavedCnt = 0;
					
					// The first row must equal the export header exactly; a mismatch sets -1 and
					// leaves the inner loop for this chunk.
					if(bIsFirtRow){
						String sCanSave = "\"AccountType\",\"ConsumeType\",\"Consumer\",\"ConsumeTime\",\"FeeStr\",\"Decription\"";
						if(sRowText.equals(sCanSave)){
							bIsFirtRow = false;
						}else{
							iRtn = -1;
							break;
						}
					}else{
						// Rows that don't split into six fields give null and are skipped; each
						// valid row is saved at once and save's return value is added to the
						// count.
						Account account = MakeAccountObj(sRowText);
						if(account != null){
							iSavedCnt = accountService.save(account);
							iRtn += iSavedCnt;
						}
					}
				}
			}catch (IOException e) {
				throw e;
			}
		}
		return iRtn;		
	}
	
	/**
	 * Peels fields off the front by finding each quote-comma pair and dropping the leading quote;
	 * e.g. "1","A","B","T","12.5","note" gives type 1, consume type A, consumer B, time T, fee
	 * 12.5 and description note. Missing separators return null; non-numeric type or fee text
	 * throws NumberFormatException, which reaches DoImportData.
	 */
	private Account MakeAccountObj(String sStrAccount){
		Account account = new Account();
		String sTheRest = sStrAccount;
		// indexOf must be above 0, so a separator at the very start of the text counts as missing.
		if(sTheRest.indexOf("\",") > 0){
			String sTmp = sTheRest.substring(1,sTheRest.indexOf("\","));
			account.setAccountType(Integer.valueOf(sTmp));
			sTheRest = sTheRest.substring(sTheRest.indexOf("\",")+2);
			if(sTheRest.indexOf("\",") > 0){
				sTmp = sTheRest.substring(1,sTheRest.indexOf("\","));
				account.setConsumeType(sTmp);
				sTheRest = sTheRest.substring(sTheRest.indexOf("\",")+2);
				if(sTheRest.indexOf("\",") > 0){
					sTmp = sTheRest.substring(1,sTheRest.indexOf("\","));
					account.setConsumer(sTmp);
					sTheRest = sTheRest.substring(sTheRest.indexOf("\",")+2);
					if(sTheRest.indexOf("\",") > 0){
						sTmp = sTheRest.substring(1,sTheRest.indexOf("\","));
						account.setConsumeTime(sTmp);
						sTheRest = sTheRest.substring(sTheRest.indexOf("\",")+2);
						if(sTheRest.indexOf("\",") > 0){
							double dlTmp = Double.valueOf(sTheRest.substring(1,sTheRest.indexOf("\",")));
							account.setFee(dlTmp);
							sTheRest = sTheRest.substring(sTheRest.indexOf("\",")+2);						
							// The last field has no trailing separator, so its first and last
							// characters, the quotes, are cut off.
							if(sTheRest.length() > 0){
								sTheRest = sTheRest.substring(1,sTheRest.length()-1);
								account.setDecription(sTheRest);								
							}else{
								account = null;
							}
						}else{
							account = null;
						}
					}else{
						account = null;
					}
				}else{
					account = null;
				}
			}else{
				account = null;
			}
		}else{
			account = null;
		}
		
		return account;
	}
	
	//////导入账目类别文件
	private int ImportAccountType(FileInputStream in,int iFileLen) throws IOException{
		int iRtn = 0;
		byte[] buf = new byte[iFileLen]; 
		String sHasRead = "";
		boolean bIsFirtRow = true;
		List<AccountType> accountTypes = new ArrayList<AccountType>();
		
		try {
			int iReadCnt = in.read(buf, 0, iFileLen);
			if(iReadCnt > 0){
				// Decodes the whole buffer, not only the iReadCnt bytes read.
				String sTmp = EncodingUtils.getString(buf, TEXT_ENCODING);
				sHasRead += sTmp;
			}
			while(sHasRead.length()>0 && sHasRead.contains("\r\n")){	
				String sRowText = sHasRead.substring(0,sHasRead.indexOf("\r\n"));
				sHasRead = sHasRead.substring(sHasRead.indexOf("\r\n")+2);
				if(bIsFirtRow){
					String sCanSave = "\"AccountType\",\"TypeName\"";
					if(sRowText.equals(sCanSave)){
						bIsFirtRow = false;
					}else{
						iRtn = -1;
						break;
					}
				}else{
					AccountType accountType= MakeAccountTypeObj(sRowText);
					if(accountType != null){
						accountTypes.add(accountType);	
					}
				}
			}
			// Saves only when the header matched and at least one row parsed; the count is then
			// whatever saves returns, and a file with just a header returns 0.
			if(accountTypes.size() > 0 && iRtn != -1){
				AccountTypeService accountTypeService = new AccountTypeService(mOwnerAcivity);
				iRtn = accountTypeService.saves(accountTypes);	
			}
		} catch (IOException e) {
			throw e;
		}	
		
		return iRtn;		
	}
	
	/**
	 * Splits a row such as "2","Salary" into type 2 and name Salary; an empty name field returns
	 * null.
	 */
	private AccountType MakeAccountTypeObj(String sStrAccount){
		AccountType accountType = new AccountType();
		String sTheRest = sStrAccount;
		if(sTheRest.indexOf("\",") > 0){
			String sTmp = sTheRest.substring(1,sTheRest.indexOf("\","));
			// Integer.valueOf throws on non-numeric text, which aborts the whole import through
			// DoImportData's catch.
			accountType.setAccountType(Integer.valueOf(sTmp));
			sTheRest = sTheRest.substring(sTheRest.indexOf("\",")+2);	
			if(sTheRest.length() > 0){
				sTheRest = sTheRest.substring(1,sTheRest.length()-1);
				accountType.setTypeName(sTheRest);								
			}else{
				accountType = null;
			}
		}else{
			accountType = null;
		}
		
		return accountType;
	}
	
	
	//////导入家庭成员文件
	private int ImportFamily(FileInputStream in,int iFileLen) throws IOException{
		int iRtn = 0;
		byte[] buf = new byte[iFileLen]; 
		String sHasRead = "";
		boolean bIsFirtRow = true;
		List<Family> members = new ArrayList<Family>();
		
		try {
			int iReadCnt = in.read(buf, 0, iFileLen);
			if(iReadCnt > 0){
				String sTmp = EncodingUtils.getString(buf, TEXT_ENCODING);
				sHasRead += sTmp;
			}
			while(sHasRead.length()>0 && sHasRead.contains("\r\n")){	
				String sRowText = sHasRead.substring(0,sHasRead.indexOf("\r\n"));
				sHasRead = sHasRead.substring(sHasRead.indexOf("\r\n")+2);
				if(bIsFirtRow){
					String sCanSave = "\"MemberName\"";
					if(sRowText.equals(sCanSave)){
						bIsFirtRow = false;
					}else{
						iRtn = -1;
						break;
					}
				}else{
					Family member = MakeFamilyObj(sRowText);
					if(member != null){
						members.add(member);	
					}
				}
			}
			if(iRtn != -1 && members.size() > 0){
				FamilyService familyService = new FamilyService(mOwnerAcivity);
				iRtn = familyService.saves(members);
			}
		} catch (IOException e) {
			throw e;
		}	
		
		return iRtn;		
	}
	
	/**
	 * Drops the first and last characters, the surrounding quotes, so "x" becomes x; an empty row
	 * returns null and is skipped.
	 */
	private Family MakeFamilyObj(String sStrMember){
		Family member = new Family();
		String sTheRest = sStrMember;
		if(sTheRest.length() > 0){
			sTheRest = sTheRest.substring(1,sTheRest.length()-1);
			member.setMemberName(sTheRest);					
		}else{
			member = null;
		}
		
		return member;
	}
	
	
	
	
	/**
	 * Opens SelFileDialog in file mode with the import file field passed to it.
	 */
	private void DoSelFile(){
		EditText etFileName = (EditText)mFrameRoot.findViewById(R.id.data_manage_import_file_ed);
		SelFileDialog dialog = new SelFileDialog(mOwnerAcivity, etFileName);
		dialog.SetDialogType(SelFileDialog.DIALOG_SEL_FILE);
		dialog.ShowDiaLog();
	}
	
	/**
	 * Opens SelFileDialog in directory mode with the export directory field passed to it.
	 */
	private void DoSelDir(){
		EditText etFileName = (EditText)mFrameRoot.findViewById(R.id.data_manage_export_dir_ed);
		SelFileDialog dialog = new SelFileDialog(mOwnerAcivity, etFileName);
		dialog.SetDialogType(SelFileDialog.DIALOG_SEL_DIR);
		dialog.ShowDiaLog();
	}
}
