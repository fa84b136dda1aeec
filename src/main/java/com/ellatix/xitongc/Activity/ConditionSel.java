/*
 * Builds and runs a dialog for choosing report conditions: a date range, rows per page, income and
 * expense checkboxes, and a family member. The constructor inflates the layout, fills the fields
 * with today's date and the saved page size, loads the members into the spinner and creates the
 * dialog. When the user confirms, MakeConditionData checks the input, saves the page size and
 * passes the conditions to the RptInterface callback as a query or a summary, depending on the
 * mode set by setShowType. The dialog closes only if all checks pass.
 */
package com.ellatix.xitongc.Activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.SolriRen.HomeAccount.domain.Account;
import com.SolriRen.HomeAccount.domain.Family;
import com.SolriRen.HomeAccount.service.FamilyService;
import com.SolriRen.lib.CommonDialog.DialogBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ConditionSel{
	/**
	 * Modes for setShowType: an itemized query report or a summary report.
	 */
	public static final int ST_QUERPT = 1;
	public static final int ST_SUMRPT = 2;
	
	/**
	 * Owner activity, used for preferences, the date pickers and the family data service.
	 */
	private Activity mOwnerAcivity;
	private RptInterface mICallBack;
	private View mLayoutRoot;
	private EditText mEDStartDate;
    private EditText mEDEndDate;
    private EditText mEDShowRecCnt;
    private CheckBox mCB_In;
    private CheckBox mCB_Out;
    private Spinner mSpinner;
    private DialogBase mDialog;
    /**
     * Mode set by setShowType; if it stays at 0, it matches neither constant and confirming takes
     * the summary branch.
     */
    private int miShowType;
	
	public ConditionSel(Activity owner){
		mOwnerAcivity = owner;
		LayoutInflater inflater = LayoutInflater.from(owner);
        mLayoutRoot = inflater.inflate(R.layout.condition_dialog,
           (ViewGroup)owner.findViewById(R.id.condition_dialog_root));
 
        // Both dates start at today.
        Date dtThen = Calendar.getInstance().getTime();;
        
        mEDStartDate = (EditText)mLayoutRoot.findViewById(R.id.condition_startdate_et);
        mEDStartDate.setText(DateFormat.format("yyyy-MM-dd", dtThen).toString());
        mEDEndDate = (EditText)mLayoutRoot.findViewById(R.id.condition_enddate_et);
        mEDEndDate.setText(DateFormat.format("yyyy-MM-dd", dtThen).toString());
        // Rows per page are remembered in preferences and default to 12 when nothing is saved.
        SharedPreferences settings = owner.getSharedPreferences("AppSetting_Info", Context.MODE_PRIVATE);
        int iShowCntOfPage = settings.getInt("RptShowCntOfPage", 12);
        mEDShowRecCnt = (EditText)mLayoutRoot.findViewById(R.id.condition_rpt_cnt_et);
        mEDShowRecCnt.setText(String.valueOf(iShowCntOfPage));
        mCB_In = (CheckBox)mLayoutRoot.findViewById(R.id.condition_type_in_cb);
        mCB_Out = (CheckBox)mLayoutRoot.findViewById(R.id.condition_type_out_cb);

        ImageButton button=(ImageButton) mLayoutRoot.findViewById(R.id.condition_startdate_bt);
        Drawable icon=owner.getResources().getDrawable(android.R.drawable.arrow_down_float);
        // One icon with fixed 30 px bounds, shared by both date buttons.
        icon.setBounds(0,0,30,30);
        button.setImageDrawable(icon);
        button.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		// The picker opens on the date typed in the field; an empty or unreadable field
        		// falls back to today.
        		Date dtThen = Calendar.getInstance().getTime();
				DatePickerDialog.OnDateSetListener dtSelListenner =
            		new DatePickerDialog.OnDateSetListener() {
                	public void onDateSet(DatePicker view, int year, int monthOfYear,
                		int dayOfMonth) {
                    	// Date counts years from 1900, and its month is zero-based like the
                    	// picker's monthOfYear.
                    	Date dtDate = new Date(year-1900, monthOfYear, dayOfMonth);
                    	mEDStartDate.setText(DateFormat.format(
                    			"yyyy-MM-dd", dtDate));
                	}
				};
            
            	String sDate = mEDStartDate.getText().toString();
            	if (sDate.length() > 0) {
            		try {
            			// Reads fixed positions of yyyy-MM-dd; text that is too short or not
            			// digits throws, is caught, and leaves today in place.
            			int iYear = Integer.parseInt(sDate.substring(0, 4));
            			int iMonth = Integer.parseInt(sDate.substring(5, 7)) - 1;
            			int iDay = Integer.parseInt(sDate.substring(8, 10));
            			dtThen = new Date(iYear-1900, iMonth, iDay);
            		}
            		catch (Exception e) {
            			
            		}
            	}
            	
                new DatePickerDialog(mOwnerAcivity,
                		dtSelListenner, dtThen.getYear()+1900, dtThen.getMonth(), dtThen.getDate()).show();

        	}
        });

        // Works like the start button but reads and writes the end date field.
        button=(ImageButton) mLayoutRoot.findViewById(R.id.condition_enddate_bt);
        button.setImageDrawable(icon);
        button.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		Date dtThen = Calendar.getInstance().getTime();
				DatePickerDialog.OnDateSetListener dtSelListenner =
            		new DatePickerDialog.OnDateSetListener() {
                	public void onDateSet(DatePicker view, int year, int monthOfYear,
                		int dayOfMonth) {
                    	Date dtDate = new Date(year-1900, monthOfYear, dayOfMonth);
                    	mEDEndDate.setText(DateFormat.format("yyyy-MM-dd", dtDate));
                	}
				};
            
            	String sDate = mEDEndDate.getText().toString();
            	if (sDate.length() > 0) {
            		try {
            			int iYear = Integer.parseInt(sDate.substring(0, 4));
            			int iMonth = Integer.parseInt(sDate.substring(5, 7)) - 1;
            			int iDay = Integer.parseInt(sDate.substring(8, 10));
            			dtThen = new Date(iYear-1900, iMonth, iDay);
            		}
            		catch (Exception e) {
            			
            		}
            	}
				
                new DatePickerDialog(mOwnerAcivity,
                		dtSelListenner, dtThen.getYear()+1900, dtThen.getMonth(), dtThen.getDate()).show();

        	}
        });
        
        mSpinner = (Spinner)mLayoutRoot.findViewById(R.id.condition_consumer_spinner);

        FamilyService familyService = new FamilyService(mOwnerAcivity);
       
        List<HashMap<String, String>> familyMembers = new ArrayList<HashMap<String, String>>();
        List<Family> members = familyService.getScrollData();
        // The first spinner row stands for all members, with id 0, and comes before the members
        // loaded from FamilyService.
        HashMap<String, String> all = new HashMap<String, String>();
        all.put("family_member_id", String.valueOf(0));
        all.put("family_member_name", "所有");
        familyMembers.add(all);
        for (Iterator<Family> it = members.iterator(); it.hasNext();) {
        	Family member = it.next();
        	HashMap<String, String> map = new HashMap<String, String>();
        	map.put("family_member_id", String.valueOf(member.getMemberID()));
        	map.put("family_member_name", member.getMemberName());
        	familyMembers.add(map);
        }
        // Binds each row's id and name to the two views of the dropdown layout; the spinner's
        // items stay these maps, which MakeConditionData casts back.
        final SimpleAdapter family_adapter = new SimpleAdapter(mOwnerAcivity, 
        		familyMembers, R.layout.spinner_dropdown, 
        		new String[]{"family_member_id", "family_member_name"}, 
        		new int[]{R.id.account_type, R.id.account_type_text});
        
        mSpinner.setAdapter(family_adapter);
        mSpinner.setPrompt("请选择经手人");
        
        DialogBase.Builder builder = new DialogBase.Builder(owner);
    	builder.setView(mLayoutRoot);
    	builder.setTitle("选择检索条件");
    	builder.setPositiveButton("确 定", 
    			new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int id) {
    			// The dialog closes only on success, so the user can correct the input after a
    			// warning toast.
    			if (MakeConditionData())
    				mDialog.dismiss();
    		}
    	});
    	builder.setNegativeButton("取 消", 
    			new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int id) {
    			mDialog.dismiss();
    		}
    	});
   		
    	mDialog = builder.create();   
	}
        
	/**
	 * The callback must be set before the user confirms, because MakeConditionData calls it
	 * without a null check.
	 */
	public void setOnMakeQueRpt_IF(RptInterface ICallBack){
		mICallBack = ICallBack;
	}

    /**
     * Runs the checks in order and returns false after showing a toast for the first one that
     * fails; on success it saves the page size and calls the callback.
     */
    private boolean MakeConditionData() {
    	boolean bRet = false;
    	
        String sStratDate = mEDStartDate.getText().toString();
        String sEndDate = mEDEndDate.getText().toString();
        // Comparing the text gives date order because every part of yyyy-MM-dd is zero-padded to a
        // fixed width, so month 09 sorts before 10.
        if (sStratDate.compareTo(sEndDate) > 0) {
        	Toast.makeText(mDialog.getContext(), 
        			"输入的开始时间不允许大于结束时间，请重新输入！", 
        			Toast.LENGTH_LONG).show();
        	return bRet;
        }
        
		// The member name is passed on, so the all-members row sends its label text, not id 0.
		@SuppressWarnings("unchecked")
		String sConsumer = ((HashMap<String, String>)mSpinner.getSelectedItem()).get("family_member_name");
		
        int iShowCntOfPage;
        try {
        	// Text that is not a number becomes 0, which the range check below rejects.
        	iShowCntOfPage = Integer.valueOf(mEDShowRecCnt.getText().toString());
        } catch (NumberFormatException e) {
        	// not a number: treated as out of range
        	iShowCntOfPage = 0;
        }
        // Accepted values run from 10 to 20 inclusive.
        if ((iShowCntOfPage < 10) || (iShowCntOfPage > 20)) {
        	Toast.makeText(mDialog.getContext(), 
        			"每页显示行数取值必须在10~20之间，请重新设定！", 
        			Toast.LENGTH_LONG).show();
        	mEDShowRecCnt.requestFocus();
        	return bRet;
        }
		
		if (miShowType == ST_QUERPT){
        	// The result is -1 when no box is ticked, the income or expense constant for one box,
        	// or 2 when both are ticked.
        	int iAccountType = -1; // no select.
        	if (mCB_In.isChecked())
        		iAccountType = Account.ACCOUNTTYPE_IN;
        	if (mCB_Out.isChecked())
        		if (iAccountType == Account.ACCOUNTTYPE_IN)
        			iAccountType = 2;
        		else
        			iAccountType = Account.ACCOUNTTYPE_OUT;
        	// Query mode needs at least one account type.
        	if (iAccountType < 0) {
        		Toast.makeText(mDialog.getContext(), 
        				"未选记账类型，请重新选择！", 
        				Toast.LENGTH_LONG).show();
        		
        		return bRet;
        	}

			// The page size is saved only after every check passes, so a rejected value is never
			// stored.
			SharedPreferences settings = mOwnerAcivity.getSharedPreferences("AppSetting_Info", Context.MODE_PRIVATE);
			settings.edit().putInt("RptShowCntOfPage", iShowCntOfPage).commit();
			
			mICallBack.OnQueryRpt(sStratDate, sEndDate, iAccountType, sConsumer);
		}
		else {
			SharedPreferences settings = mOwnerAcivity.getSharedPreferences("AppSetting_Info", Context.MODE_PRIVATE);
			settings.edit().putInt("RptShowCntOfPage", iShowCntOfPage).commit();
			// Summary mode sends no account type.
			mICallBack.OnSumRpt(sStratDate, sEndDate, sConsumer);
		}
		bRet = true;
		
    	return bRet;
    }
    
    public void setShowType(int iShowType) {
    	miShowType = iShowType;
    	// A summary always covers both types, so both boxes are ticked and locked; query mode
    	// leaves the boxes as they are.
    	if (iShowType == ST_SUMRPT) {
    		mCB_In.setChecked(true);
    		mCB_In.setEnabled(false);
    		mCB_Out.setChecked(true);
    		mCB_Out.setEnabled(false);
    	}
    }
    
    /**
     * setShowType and the callback should be set before the dialog is shown.
     */
    public void ShowDiaLog(){
    	mDialog.show();
    }
}
