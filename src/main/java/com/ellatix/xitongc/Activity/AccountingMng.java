/*
 * Runs a bookkeeping screen that lists the account records for one day and lets the user add,
 * modify, delete or re-query them through a form. The integer miOperation acts as a state machine
 * (0 browse, 1 add, 2 modify, 3 delete, 4 query): OnClickButton moves between states, and
 * SetCtrEnabledByOp turns the current state into enabled or disabled inputs and toolbar buttons.
 * Clicking a row goes through ListViewScrollTo, which copies the cursor row into the form and
 * records msID and mListSelIndex for modify and delete to use. DoSave, DoDelete and OnShow all end
 * in DoQuery, which binds a fresh cursor to the list, closes the old cursor and recomputes the
 * status bar totals. The spinners are filled only by ReSetSpinner from Open, so Open must run
 * before DoSave reads a spinner row.
 */
package com.ellatix.xitongc.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.SolriRen.HomeAccount.domain.Account;
import com.SolriRen.HomeAccount.domain.AccountType;
import com.SolriRen.HomeAccount.domain.Family;
import com.SolriRen.HomeAccount.service.AccountService;
import com.SolriRen.HomeAccount.service.AccountTypeService;
import com.SolriRen.HomeAccount.service.FamilyService;
import com.SolriRen.lib.AdWallMng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AccountingMng extends ModuleBase {
	
	/**
	 * Rows behind the account-type spinner, each a map with keys "account_type" (the id as text)
	 * and "account_type_text"; a row's position in the list is its spinner position.
	 */
	private List<HashMap<String, String>> mAccountTypeData;
	/**
	 * Rows behind the family-member spinner, keyed "family_member_id" and "family_member_name", in
	 * spinner order.
	 */
	private List<HashMap<String, String>> mFamilyMemberData;
	/**
	 * Remark strings loaded once at construction as the remark field's autocomplete suggestions;
	 * they are not reloaded after a save.
	 */
	private String[] mAry;
	private ListView mListView;
	/**
	 * Holds whichever spinner ReSetSpinner assigned last, which ends up being the family-member
	 * spinner.
	 */
	private Spinner mSpinner;
	/**
	 * Adapter currently bound to the list, kept so the next DoQuery can close its cursor once it
	 * has been replaced.
	 */
	private SimpleCursorAdapter  mListAdapter;
	/**
	 * The "_id" of the record loaded into the form, as text, or "" when none is loaded; modify and
	 * delete refuse to act while it is empty.
	 */
	private String msID;
	/**
	 * Assigned from outside; OnClickButton calls CheckToSpend on it without a null check, so it
	 * must be set before "增 加" is handled.
	 */
	public AdWallMng mAdWallMng = null;
	/*
	 * 0:浏览记录；
	 * 1:增加记录；
	 * 2:修改记录；
	 * 3:删除记录；
	 * 4:查询记录；
	 * */
	private int miOperation = 0;  
	/**
	 * List position that carries the row_bg highlight, or -1; the highlight is drawn by hand, so
	 * the scroll listener uses this to repaint rows after scrolling.
	 */
	private int mListSelIndex = -1;
	
	public AccountingMng(Activity owner) {
		super(owner);
		
		LayoutInflater inflater = LayoutInflater.from(owner);
		// Because a parent is passed, inflate attaches account_view to account_view_root and
		// returns that parent, so mFrameRoot is the owner's account_view_root view, which must be
		// a RelativeLayout.
		mFrameRoot = (RelativeLayout) inflater.inflate(R.layout.account_view, (ViewGroup)owner.findViewById(R.id.account_view_root));
        mFrameRoot.setVisibility(View.INVISIBLE); 
        
		Drawable top = owner.getResources().getDrawable(R.drawable.add);
		  
		// setCompoundDrawables uses the drawable's own bounds, so without setBounds the icon would
		// draw with empty bounds; every toolbar icon is sized 16x16 this way.
		top.setBounds(0, 0, 16, 16);
		TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_add);
		tmpTextView.setOnClickListener(mOnClickListener); 
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null, top, null, null);  
		
		top = owner.getResources().getDrawable(R.drawable.modify);
		top.setBounds(0, 0, 16, 16);
		tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_modify);
		tmpTextView.setOnClickListener(mOnClickListener);  
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null, top, null, null);
		
		top = owner.getResources().getDrawable(R.drawable.del);
		top.setBounds(0, 0, 16, 16);
		tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_del);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null, top, null, null);
		
		top = owner.getResources().getDrawable(R.drawable.query);
		top.setBounds(0, 0, 16, 16);
		tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_query);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null, top, null, null);
		
		top = owner.getResources().getDrawable(R.drawable.save);
		top.setBounds(0, 0, 16, 16);
		tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_save);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null, top, null, null);
		
		top = owner.getResources().getDrawable(R.drawable.cancel);
		top.setBounds(0, 0, 16, 16);
		tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_cancel);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null, top, null, null);
		
		top = owner.getResources().getDrawable(R.drawable.close);
		top.setBounds(0, 0, 16, 16);
		tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_close);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null, top, null, null);		
		
		Drawable icon = owner.getResources().getDrawable(android.R.drawable.arrow_down_float);
		icon.setBounds(0, 0, 30, 30);
		ImageButton button = (ImageButton)mFrameRoot.findViewById(R.id.accountting_date_bt);
		button.setImageDrawable(icon);
		// The date button goes through the same dispatcher as the toolbar, under the key "...",
		// which leads to DoSelDate.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OnClickButton("...");
			}
		});
		
		EditText edittext = (EditText)mFrameRoot.findViewById(R.id.accountting_date_et);
		// Defaults to today in yyyy-MM-dd; DoSelDate parses this text by fixed character
		// positions, so the format must stay the same.
		edittext.setText(DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime()));
		
		mAccountTypeData = new ArrayList<HashMap<String,String>>();
		mFamilyMemberData = new ArrayList<HashMap<String,String>>();
		mListView = (ListView)mFrameRoot.findViewById(R.id.accontting_list_body);
		
		// List rows are recycled views, so a background set on one child can show up on another
		// row after scrolling; once scrolling stops, every visible row is repainted so only
		// mListSelIndex keeps row_bg.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){

           public void onScrollStateChanged(AbsListView view, int scrollState) {
               if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
           		if (mListSelIndex >= 0) {
           			View viewitem;
           			for(int i = mListView.getFirstVisiblePosition(); i <= mListView.getLastVisiblePosition(); i++){
           				// getChildAt takes an index relative to the first visible row: with the
           				// first visible row at 10, position 12 is child 2.
           				viewitem = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
           			    if (viewitem != null) {
                            if (mListSelIndex != i) {
                                viewitem.setBackgroundDrawable(null);
                            } else {
                               	viewitem.setBackgroundResource(R.drawable.row_bg);   		
                            }
           			      }
           			}
           		}
               }
           }

           public void onScroll(AbsListView view, int firstVisibleItem,
                   int visibleItemCount, int totalItemCount) {
           }
       });
		
		mListView.setOnItemClickListener(
				new ListView.OnItemClickListener(){
				 
				      //第三个参数指的就是当前的位置（下标）
				      public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				    	  
				    	  // Loads the clicked row into the form; ListViewScrollTo ignores this
				    	  // unless the state is browse, so clicking rows cannot replace values
				    	  // while an edit is open.
				    	  ListViewScrollTo(position);
				      }					
		       } 
		);

		mListView.setOnItemSelectedListener(
			new ListView.OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				    // Key or trackball selection is turned into an item click so it follows the
				    // same path as a tap; losing the selection clears the form instead.
				    mListView.performItemClick(view, position, id);
				}

				public void onNothingSelected(AdapterView<?> parent) {
       				ListViewScrollTo(-1);
				}
		  });
		
		// With no divider and a transparent selector, the only visible selection is the row_bg
		// background set by ListViewScrollTo; focusable-in-touch-mode lets the requestFocus calls
		// on the list work after a touch.
		Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
		mListView.setDivider(null);
		mListView.setSelector(drawable);
		mListView.setFocusableInTouchMode (true); 
		
		// miOperation is still 0 here, so the screen starts in browse layout with every input
		// disabled.
		SetCtrEnabledByOp();
		 
		AccountService accountService = new AccountService(mOwnerAcivity);
		mAry = accountService.GetRemarkStr();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mOwnerAcivity, android.R.layout.simple_dropdown_item_1line, mAry);
		AutoCompleteTextView textView = (AutoCompleteTextView)mFrameRoot.findViewById(R.id.accountting_remark_et);
		textView.setAdapter(adapter);		
	}
	
	@Override
	protected void OnShow() {
		// Reloads the list for whatever date the form holds; on the first show that is today's
		// date set in the constructor.
		EditText edittext = (EditText)mFrameRoot.findViewById(R.id.accountting_date_et);
		String sTmp;
		
		sTmp = edittext.getText().toString();
		DoQuery(sTmp);
	}
	/**
	 * Rebuilds both spinner lists from the type and family services on every call. Both adapters
	 * use spinner_dropdown and its account_type / account_type_text views, so the member spinner
	 * shows the member id and name in those same two views.
	 */
	private void ReSetSpinner() {
		mAccountTypeData.clear();
		mSpinner = (Spinner)mFrameRoot.findViewById(R.id.spinner_account_type);
		
		AccountTypeService typeService = new AccountTypeService(mOwnerAcivity);
		List<AccountType> types = typeService.getScrollData();
		
		//通过增强型for循环遍历
		HashMap<String, String> map;
		for (AccountType type : types) {
			map = new HashMap<String, String>();
			// The type id is stored as text for SimpleAdapter; DoSave converts it back with
			// Integer.valueOf.
			map.put("account_type", String.valueOf(type.getAccountType()));
			map.put("account_type_text", type.getTypeName());
			mAccountTypeData.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(mOwnerAcivity,
				mAccountTypeData,
				R.layout.spinner_dropdown,
				new String[] { "account_type", "account_type_text"},
				new int[] { R.id.account_type, R.id.account_type_text });
		
		mSpinner.setAdapter(adapter);
		mSpinner.setPrompt("请选择记账类型");
		
		mFamilyMemberData.clear();
		mSpinner = (Spinner)mFrameRoot.findViewById(R.id.spinner_family_member);
		
		FamilyService familyService = new FamilyService(mOwnerAcivity);
		List<Family> members = familyService.getScrollData();
		
		//通过增强型for循环遍历
		for (Family member : members) {
			map = new HashMap<String, String>();
			map.put("family_member_id", String.valueOf(member.getMemberID()));
			map.put("family_member_name", member.getMemberName());
			mFamilyMemberData.add(map);
		}
		SimpleAdapter family_adapter = new SimpleAdapter(mOwnerAcivity,
				mFamilyMemberData,
				R.layout.spinner_dropdown,
				new String[] { "family_member_id", "family_member_name"},
				new int[] { R.id.account_type, R.id.account_type_text });
		
		mSpinner.setAdapter(family_adapter);
		mSpinner.setPrompt("请选择经手人");
	}
	@Override
	public void Open() {
		super.Open();
		// The spinners are reloaded on every open, so types or members changed elsewhere appear
		// the next time the screen opens.
		RefreshStatuBar(false);
		ReSetSpinner();
	}
	@Override
	public void Close() {
		// Drops any unfinished add, modify or query and restores the browse layout before hiding,
		// so the screen always reopens in browse state.
		miOperation = 0;
		SetCtrEnabledByOp();
		super.Close();
	}
	@Override
	public void OnClickButton(String sClickStr) {
    	// Dispatches on the label string it receives. Add, modify, delete and query are entered
    	// only from browse state (0), so pressing them again during an edit does nothing; apply
    	// and cancel act in any state.
    	if (sClickStr.equals("关 闭")) {
    		Close();
    	} else if (sClickStr.equals("增 加")) {
    		// Add mode is entered only when CheckToSpend returns true; otherwise the press has no
    		// effect.
    		if (mAdWallMng.CheckToSpend()) {
        		if (miOperation == 0){
        			miOperation = 1;
    				SetCtrEnabledByOp();
        		} 
            }
    	} else if (sClickStr.equals("修 改")) {
    		if (miOperation == 0){
    			// A record must first be loaded by clicking a row, since DoQuery and an
    			// empty-result ListViewScrollTo reset msID to "".
    			if (msID.length() <= 0) {
               		Toast.makeText(mOwnerAcivity ,"无要修改的记录，请选择要修改的记录后，再点'修改'按钮。", Toast.LENGTH_LONG).show(); //显示时间长
    			} else {
        			miOperation = 2;
        			SetCtrEnabledByOp();
    			}
    		}
    	} else if (sClickStr.equals("删 除")) {
    		if (miOperation == 0){
    			// State 3 is set without calling SetCtrEnabledByOp, so the controls keep the
    			// browse layout while the confirmation shows; it blocks ListViewScrollTo until
    			// DoDelete sets the state back to 0.
    			miOperation = 3;
				DoDelete();
    		}
    	} else if (sClickStr.equals("查 询")) {
    		if (miOperation == 0){
				// Clearing the selection has to happen while still in state 0, because
				// ListViewScrollTo returns early in any other state; state 4 then enables only the
				// date inputs.
				ListViewScrollTo(-1);
    			miOperation = 4;
				SetCtrEnabledByOp();
    		}
    	} else if (sClickStr.equals("应 用")) {
    		DoSave();
    	} else if (sClickStr.equals("取 消")) {
			// Returns to browse without reloading, so the form keeps whatever was typed until the
			// next row click or query.
			miOperation = 0;
			SetCtrEnabledByOp();
    	} else if (sClickStr.equals("...")) {
    		DoSelDate();
    	}
	}
	/**
	 * Turns miOperation into control states. In 1 (add), 2 (modify) and 4 (query),
	 * add/modify/delete/query are disabled and grayed, and apply and cancel are enabled. Add
	 * enables every input. Modify enables every input except the date. Query enables only the
	 * date. Any other value, 3 included, disables every input, restores the toolbar and focuses
	 * the list.
	 */
	private void SetCtrEnabledByOp() {
        switch (miOperation) {
        case 1 : {
        	View tmpView = mFrameRoot.findViewById(R.id.accountting_date_et);
        	tmpView.setEnabled(true);
        	mFrameRoot.findViewById(R.id.accountting_date_bt).setEnabled(true);
        	mFrameRoot.findViewById(R.id.spinner_account_type).setEnabled(true);
        	EditText dtTmp = (EditText)mFrameRoot.findViewById(R.id.accountting_fee_et);
        	dtTmp.setEnabled(true);
        	// Add starts with an empty fee and remark and focuses the fee, but keeps the date and
        	// both spinner selections from whatever the form showed.
        	dtTmp.setText("");
        	dtTmp.requestFocus();
        	mFrameRoot.findViewById(R.id.spinner_family_member).setEnabled(true);
 		    dtTmp = (EditText)mFrameRoot.findViewById(R.id.accountting_remark_et);
        	dtTmp.setEnabled(true);
        	dtTmp.setText("");
        	TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_add);
        	tmpTextView.setEnabled(false);
        	tmpTextView.setTextColor(Color.GRAY);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_modify);
        	tmpTextView.setEnabled(false);
        	tmpTextView.setTextColor(Color.GRAY);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_del);
        	tmpTextView.setEnabled(false);
        	tmpTextView.setTextColor(Color.GRAY);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_query);
        	tmpTextView.setEnabled(false);
        	tmpTextView.setTextColor(Color.GRAY);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_save);
        	tmpTextView.setEnabled(true);
        	tmpTextView.setTextColor(Color.BLACK);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_cancel);
        	tmpTextView.setEnabled(true);
        	tmpTextView.setTextColor(Color.BLACK);
    	} break;
        case 2 : {
        	View tmpView = mFrameRoot.findViewById(R.id.accountting_date_et);
        	// In modify mode the date field and picker stay disabled, so an edited record keeps
        	// the date it was loaded with.
        	tmpView.setEnabled(false);
        	mFrameRoot.findViewById(R.id.accountting_date_bt).setEnabled(false);
        	mFrameRoot.findViewById(R.id.spinner_account_type).setEnabled(true);
        	mFrameRoot.findViewById(R.id.accountting_fee_et).setEnabled(true);
        	mFrameRoot.findViewById(R.id.spinner_family_member).setEnabled(true);
 		    mFrameRoot.findViewById(R.id.accountting_remark_et).setEnabled(true);
        	TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_add);
        	tmpTextView.setEnabled(false);
        	tmpTextView.setTextColor(Color.GRAY);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_modify);
        	tmpTextView.setEnabled(false);
        	tmpTextView.setTextColor(Color.GRAY);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_del);
        	tmpTextView.setEnabled(false);
        	tmpTextView.setTextColor(Color.GRAY);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_query);
        	tmpTextView.setEnabled(false);
        	tmpTextView.setTextColor(Color.GRAY);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_save);
        	tmpTextView.setEnabled(true);
        	tmpTextView.setTextColor(Color.BLACK);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_cancel);
        	tmpTextView.setEnabled(true);
        	tmpTextView.setTextColor(Color.BLACK);
    	} break;
        case 4 : {
        	View tmpView = mFrameRoot.findViewById(R.id.accountting_date_et);
        	tmpView.setEnabled(true);
        	mFrameRoot.findViewById(R.id.accountting_date_bt).setEnabled(true);
        	mFrameRoot.findViewById(R.id.spinner_account_type).setEnabled(false);
        	mFrameRoot.findViewById(R.id.accountting_fee_et).setEnabled(false);
        	mFrameRoot.findViewById(R.id.spinner_family_member).setEnabled(false);
 		    mFrameRoot.findViewById(R.id.accountting_remark_et).setEnabled(false);
        	TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_add);
        	tmpTextView.setEnabled(false);
        	tmpTextView.setTextColor(Color.GRAY);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_modify);
        	tmpTextView.setEnabled(false);
        	tmpTextView.setTextColor(Color.GRAY);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_del);
        	tmpTextView.setEnabled(false);
        	tmpTextView.setTextColor(Color.GRAY);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_query);
        	tmpTextView.setEnabled(false);
        	tmpTextView.setTextColor(Color.GRAY);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_save);
        	tmpTextView.setEnabled(true);
        	tmpTextView.setTextColor(Color.BLACK);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_cancel);
        	tmpTextView.setEnabled(true);
        	tmpTextView.setTextColor(Color.BLACK);
    	} break;
        default : {
        	View tmpView = mFrameRoot.findViewById(R.id.accountting_date_et);
        	tmpView.setEnabled(false);
        	mFrameRoot.findViewById(R.id.accountting_date_bt).setEnabled(false);
        	mFrameRoot.findViewById(R.id.spinner_account_type).setEnabled(false);
        	mFrameRoot.findViewById(R.id.accountting_fee_et).setEnabled(false);
        	mFrameRoot.findViewById(R.id.spinner_family_member).setEnabled(false);
 		    mFrameRoot.findViewById(R.id.accountting_remark_et).setEnabled(false);
        	TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_add);
        	tmpTextView.setEnabled(true);
        	tmpTextView.setTextColor(Color.BLACK);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_modify);
        	tmpTextView.setEnabled(true);
        	tmpTextView.setTextColor(Color.BLACK);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_del);
        	tmpTextView.setEnabled(true);
        	tmpTextView.setTextColor(Color.BLACK);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_query);
        	tmpTextView.setEnabled(true);
        	tmpTextView.setTextColor(Color.BLACK);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_save);
        	tmpTextView.setEnabled(false);
        	tmpTextView.setTextColor(Color.GRAY);
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_cancel);
        	tmpTextView.setEnabled(false);
        	tmpTextView.setTextColor(Color.GRAY);
        	mFrameRoot.findViewById(R.id.accontting_list_body).requestFocus();
    	} break;
        }
    }
	
	private void DoSelDate() {
		// Writes the picked day back in yyyy-MM-dd. The Date constructor takes the year minus 1900
		// and a 0-based month, which matches the picker's 0-based monthOfYear.
		DatePickerDialog.OnDateSetListener dtSelListenner = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
               Date dtDate = new Date(year-1900,monthOfYear,dayOfMonth);
               
               EditText edDate = (EditText)mFrameRoot.findViewById(R.id.accountting_date_et);
               edDate.setText(DateFormat.format("yyyy-MM-dd", dtDate));	
            }
        };
		
        Date dtThen = Calendar.getInstance().getTime();
        EditText edDate = (EditText)mFrameRoot.findViewById(R.id.accountting_date_et);
        String sDate = edDate.getText().toString();
        if(sDate.length()>0){
           try{
              // Reads yyyy from characters 0-3, MM from 5-6 (made 0-based by subtracting 1) and dd
              // from 8-9; a short or non-numeric text throws, and the picker then opens on today.
              int iYear=Integer.parseInt(sDate.substring(0, 4));
              int iMonth=Integer.parseInt(sDate.substring(5, 7))-1;
              int iDay=Integer.parseInt(sDate.substring(8, 10));
              dtThen=new Date(iYear-1900,iMonth,iDay);
           }catch(Exception e){
        	   
           }
        }
		// getYear() counts from 1900, so adding 1900 gives the calendar year the picker expects.
		DatePickerDialog dlg = new DatePickerDialog(mOwnerAcivity, dtSelListenner, dtThen.getYear()+1900, dtThen.getMonth(), dtThen.getDate());
		dlg.show();  
    }
	private void DoDelete() {
		// With nothing loaded, the state goes straight back to 0 with only a toast, since no
		// dialog will reset it.
		if (msID.length() <= 0) {
			miOperation = 0;
       		Toast.makeText(mOwnerAcivity ,"无要删除的记录，请选择要删除的记录后，再点'删除'按钮。", Toast.LENGTH_LONG).show(); //显示时间长
		} else {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);   
	    	builder.setTitle("删除确认");  
	    	builder.setMessage("你确定要删除选中的记录吗？");  
	    	// Not cancelable, so the dialog closes only through one of its two buttons, and both
	    	// set miOperation back to 0.
	    	builder.setCancelable(false);
	    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {  
	    			AccountService accountService = new AccountService(mOwnerAcivity);
              	 	// Deletes by the _id loaded from the clicked row, then reloads the list for
              	 	// the date in the form; DoQuery also clears msID, so the deleted id cannot be
              	 	// reused.
              	 	accountService.delete(Integer.valueOf(msID));
	    		   
	    		    String sDate;
	           	    EditText tmpEditText = (EditText)mFrameRoot.findViewById(R.id.accountting_date_et);
	                sDate = tmpEditText.getText().toString();
	                DoQuery(sDate);
	                miOperation = 0;
	    		}  
	    	}); 
	    	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	    		public void onClick(DialogInterface dialog, int id) {  
	    			dialog.cancel();  
	    			miOperation = 0;
	    		}  
	    	});  
	    	builder.show();  
	    }
	}
	/**
	 * In add or modify, builds an Account from the form, inserts or updates it, and lists the
	 * record's date. In query, reloads the list for the date field. Either way it then returns to
	 * browse. A missing or non-numeric fee returns early and leaves the mode unchanged so the user
	 * can correct it.
	 */
	private void DoSave() {
		TextView tmpTextView;
		EditText tmpEditText;
		Spinner tmpSpinner;
		String sTmp;
		boolean bSucceed = true;
        Account account = new Account();
        AccountService accountService = new AccountService(mOwnerAcivity);
		switch (miOperation) {
        case 1:
        case 2 : {
        	tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_id_text);
        	sTmp = tmpTextView.getText().toString();
        	// The id comes from the id text that ListViewScrollTo fills; it is applied only when
        	// that text is non-empty.
        	if (sTmp.length()>0) {
                account.setId(Integer.valueOf(sTmp));
        	}
        	tmpEditText = (EditText)mFrameRoot.findViewById(R.id.accountting_date_et);
        	sTmp = tmpEditText.getText().toString();
        	
        	if (sTmp.length()>0) {
                account.setConsumeTime(sTmp);
        	}
        	
        	tmpSpinner = (Spinner)mFrameRoot.findViewById(R.id.spinner_account_type);
        	// The selected item is the HashMap row from mAccountTypeData, so the type id and its
        	// text always come from the same row.
        	HashMap<String, String> itemType = (HashMap<String, String>)tmpSpinner.getSelectedItem();
            account.setAccountType(Integer.valueOf(itemType.get("account_type")));
            account.setConsumeType(itemType.get("account_type_text"));
        		
        	tmpSpinner = (Spinner)mFrameRoot.findViewById(R.id.spinner_family_member);
        	// The consumer is stored by member name, not id; ListViewScrollTo later finds the
        	// spinner position again by matching that name.
        	account.setConsumer(((HashMap<String,String>)tmpSpinner.getSelectedItem()).get("family_member_name"));
            
        	tmpEditText = (EditText)mFrameRoot.findViewById(R.id.accountting_fee_et);
        	sTmp = tmpEditText.getText().toString();
        	if (sTmp.length()>0) {
		       try {
		          // Parsing first only to validate: text such as "12.5" passes, "abc" throws, and
		          // the field is then cleared and refocused.
		          Double.valueOf(sTmp);
		       } 
               catch( Exception e) {
                   Toast.makeText(mOwnerAcivity ,"金额必须为数字，输入不和法，请重新输入！", Toast.LENGTH_LONG).show(); //显示时间长
                   tmpEditText.setText("");
                   tmpEditText.requestFocus();
        		   return;
               }
		       account.setFee(Double.valueOf(sTmp));
        	} else {
           		Toast.makeText(mOwnerAcivity ,"金额不允许为空，请输入金额！", Toast.LENGTH_LONG).show(); //显示时间长
            	tmpEditText.requestFocus();
        		return;
        	}
        	
        	tmpEditText = (EditText)mFrameRoot.findViewById(R.id.accountting_remark_et);
        	sTmp = tmpEditText.getText().toString();
        	account.setDecription(sTmp);

		    // State 1 inserts a new record; state 2 updates the loaded one.
		    if(miOperation == 1) {
                accountService.save(account);
		    } else {
        	    accountService.update(account);
		    }
		    
            // Lists the saved record's date, which can differ from the day shown before the save.
            DoQuery(account.getConsumeTime());
    	} break;
        case 4 : {
	        tmpEditText = (EditText)mFrameRoot.findViewById(R.id.accountting_date_et);
	        sTmp = tmpEditText.getText().toString();
	        DoQuery(sTmp);
    	} break;
		}
		if (bSucceed) {
			miOperation = 0;
			SetCtrEnabledByOp();
		}
	}
	private void DoQuery(String sDate) {
		// Clearing msID means modify and delete need a fresh row click after every reload.
		msID = "";
		
		AccountService accountService = new AccountService(mOwnerAcivity);		
		// Each query gets a new cursor; SimpleCursorAdapter needs an "_id" column in it, and
		// ListViewScrollTo reads that same column.
		Cursor cursor = accountService.getRawScrollDataByDate(sDate);
		
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(mOwnerAcivity,
				R.layout.accountting_list_item, cursor,
				new String[] { "ConsumeType", "Fee", "Consumer", "Decription"},
				new int[] {R.id.TB_Account_ConsumeType, R.id.TB_Account_Fee, R.id.TB_Account_Consumer, R.id.TB_Account_Description });
		// The new adapter is attached before the old cursor is closed, so the list is never bound
		// to a closed cursor.
		mListView.setAdapter(adapter);
		// 关闭旧列表的游标
		if (mListAdapter != null) {
			mListAdapter.getCursor().close();
		}
		mListAdapter = adapter;
		// Every caller returns to browse mode after the query, so it is set here first, or the
		// clearing would be skipped.
		if (adapter.getCount() <= 0) {
			miOperation = 0;
			// An empty day also clears the id, fee and remark fields and sets mListSelIndex to -1;
			// with rows present, the form keeps its previous values until a row is clicked.
			ListViewScrollTo(-1);
		}
		mListView.requestFocus();
		// Totals are recomputed from the rows just bound.
		RefreshStatuBar(false);
	}
	/**
	 * Finds the first row whose display text equals sStr: iFrom 0 searches account types, any
	 * other value searches family members. Returns -1 when nothing matches; for types listed as
	 * ["A", "B"], "B" gives 1.
	 */
	private int GetDataItemIndex(String sStr, int iFrom) {
        int iRtn = -1;
		if (iFrom == 0) {
            for( int i=0;i< mAccountTypeData.size();i++){
        	    if (mAccountTypeData.get(i).get("account_type_text").equals(sStr)) {
        		    iRtn = i;
        		    break;
        	    }
            }
		} else {
            //Family member
            for( int i=0;i< mFamilyMemberData.size();i++){
        	    if (mFamilyMemberData.get(i).get("family_member_name").equals(sStr)) {
        		    iRtn = i;
        		    break;
        	    }
            }
		}
    	
    	return iRtn;
	}
	/**
	 * Loads the row at position into the form and highlights it, or clears the id, fee and remark
	 * fields for a negative position, leaving the date and spinners unchanged. Does nothing
	 * outside browse state, which keeps an open edit from being overwritten.
	 */
	private void ListViewScrollTo(int position) {
		if (miOperation != 0){
			return;
		}
		
		// The bounds check skips a stale index after a reload shrank the list; a row scrolled off
		// screen has no child view and needs no repaint.
		if (mListSelIndex >= 0 && mListSelIndex < mListView.getCount()) {
			View viewitem = mListView.getChildAt(mListSelIndex - mListView.getFirstVisiblePosition());
			if (viewitem != null) {
			    viewitem.setBackgroundDrawable(null);
			}
		}
	
		if (position >= 0) {
	        // For a cursor adapter, the item at a position is the cursor moved to that row, so the
	        // column reads below return that row's values.
	        SQLiteCursor itemData = (SQLiteCursor)mListView.getItemAtPosition(position);
    		TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_id_text);
    		msID = itemData.getString(itemData.getColumnIndex("_id"));
    		tmpTextView.setText(msID);
    		
    		EditText tmpEditText = (EditText)mFrameRoot.findViewById(R.id.accountting_date_et);
    		tmpEditText.setText(itemData.getString(itemData.getColumnIndex("ConsumeTime")));
    		
    		Spinner tmpSpinner = (Spinner)mFrameRoot.findViewById(R.id.spinner_account_type);
    		// Spinner positions are looked up by display text, because the record stores the type
    		// and consumer as text rather than as spinner indexes.
    		int iTmpIndex = GetDataItemIndex(itemData.getString(itemData.getColumnIndex("ConsumeType")), 0);
    		tmpSpinner.setSelection(iTmpIndex);

    		tmpEditText = (EditText)mFrameRoot.findViewById(R.id.accountting_fee_et);
    		tmpEditText.setText(itemData.getString(itemData.getColumnIndex("Fee")));

            tmpSpinner = (Spinner)mFrameRoot.findViewById(R.id.spinner_family_member);
            iTmpIndex = GetDataItemIndex(itemData.getString(itemData.getColumnIndex("Consumer")), 1);
            tmpSpinner.setSelection(iTmpIndex);
    		
    		EditText tmpEditText2 = (EditText)mFrameRoot.findViewById(R.id.accountting_remark_et);
    		tmpEditText2.setText(itemData.getString(itemData.getColumnIndex("Decription")));
    		
		    mListView.setSelection(position);
		    mListView.setSelected(true);
		    // Highlights by hand because the list selector is transparent; the scroll listener
		    // repaints this after scrolling.
		    View viewitem = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
		    if (viewitem != null) {
		      	viewitem.setBackgroundResource(R.drawable.row_bg);   		
		    }
		} else {
    		TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_id_text);
    		msID = "";
    		tmpTextView.setText(msID);
    		    		
    		EditText tmpEditText = (EditText)mFrameRoot.findViewById(R.id.accountting_fee_et);
    		tmpEditText.setText("");
    		
            tmpEditText = (EditText)mFrameRoot.findViewById(R.id.accountting_remark_et);
    		tmpEditText.setText("");
		}
		
	    // Stored even when negative, so the scroll listener stops repainting once the selection is
	    // cleared.
	    mListSelIndex = position;
	}
	/**
	 * isBlank true blanks the bar. Otherwise it totals the listed rows, but only while the screen
	 * is visible. AccountType 1 counts as income and every other type as expense. Example: rows
	 * (1, 50), (2, 20) and (3, 5) give income 50.0 and expense 25.0.
	 */
	public void RefreshStatuBar(boolean isBlank) {
		// Does nothing when the module has no status bar.
		if (mStatusBar != null) {
			if (isBlank) {
				mStatusBar.setText("");
			} else if (mFrameRoot.getVisibility() == View.VISIBLE) {
				double dTotalIncome = 0;
				double dTotalFee = 0;
				// Walks every row in the adapter, not just the visible ones, reading AccountType
				// and Fee as text and parsing them.
				int iRecordCnt = mListView.getCount();
                for(int i = 0; i < iRecordCnt; i++) {
                    SQLiteCursor itemData = (SQLiteCursor)mListView.getItemAtPosition(i);
                    if (Integer.valueOf(itemData.getString(itemData.getColumnIndex("AccountType"))) == Account.ACCOUNTTYPE_IN) {
                    	dTotalIncome += Double.valueOf(itemData.getString(itemData.getColumnIndex("Fee")));
                    } else {
                     	dTotalFee += Double.valueOf(itemData.getString(itemData.getColumnIndex("Fee")));
                    }
                }
				mStatusBar.setText("收入合计:"+String.valueOf(dTotalIncome)+"元"+"   支出合计:"+String.valueOf(dTotalFee)+"元");
			}
		}
	}
}
