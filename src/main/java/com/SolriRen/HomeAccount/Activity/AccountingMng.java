/*
 * Runs the household bookkeeping screen, which lists the income and expense records for one date
 * and lets the user add, modify, delete or query them. The constructor inflates the account_view
 * layout, wires the menu labels, the date button and the list, and loads remark suggestions.
 * miOperation is the mode shared by every step: OnClickButton sets it, SetCtrEnabledByOp turns it
 * into enabled and disabled controls, and DoSave or DoDelete act on it and then set it back to 0.
 * Clicking a row in mode 0 goes through ListViewScrollTo, which copies the row's columns into the
 * form and keeps its _id in msID for modify and delete. DoQuery replaces the list's cursor adapter
 * for a date, and RefreshStatuBar adds up the listed rows into income and expense totals.
 */
package com.SolriRen.HomeAccount.Activity;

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

/**
 * mFrameRoot, mOwnerAcivity and mStatusBar are used here but not declared here, so they are
 * inherited from ModuleBase.
 */
public class AccountingMng extends ModuleBase {
	
	/**
	 * Each map holds "account_type" (the numeric type as a string) and "account_type_text"; list
	 * order equals the spinner positions, which GetDataItemIndex relies on.
	 */
	private List<HashMap<String,String>> mAccountTypeData;    // 记账类型数据
	/**
	 * Each map holds "family_member_id" and "family_member_name", in the same order as the family
	 * member spinner's positions.
	 */
	private List<HashMap<String,String>> mFamilyMemberData;   // 家庭成员数据
	private ListView mListView;
	/**
	 * Adapter currently bound to the list; it stays null until the first DoQuery, which closes
	 * this adapter's cursor when it swaps in a new one.
	 */
	private SimpleCursorAdapter mListAdapter;    // ListView适配器对象
	/**
	 * Reused for both spinners in ReSetSpinner; after that method runs it refers to the family
	 * member spinner.
	 */
	private Spinner mSpinner;                // Spinner对应，下拉框

	// 自动提示词
	private String [] mAry;   
	/**
	 * Must be assigned before the add label is clicked, because OnClickButton calls CheckToSpend
	 * on it and only enters add mode when that returns true.
	 */
	public AdWallMng mAdWallMng = null;
	// 内部操作标志
	private int miOperation = 0;    // 0:正常 1:记账(增加) 2:修改 3:删除 4:查询
	
	/**
	 * An empty string means no record is selected; ListViewScrollTo fills it from the _id column,
	 * and DoQuery and a cleared selection reset it.
	 */
	private String msID;              // 当前记账的ID 
	/**
	 * List position of the highlighted row, or -1 for none; the scroll listener and
	 * ListViewScrollTo repaint rows from it.
	 */
	private int mListSelIndex = -1;   // 当前选中状态 
	
	public AccountingMng(Activity owner)
	{
		super(owner);
		
		LayoutInflater inflater = LayoutInflater.from(owner);  
		// With a non-null root, inflate attaches the layout to that root and returns the root
		// itself, so mFrameRoot is the account_view_root container.
		mFrameRoot = (RelativeLayout)inflater.inflate(R.layout.account_view, (ViewGroup)owner.findViewById(R.id.account_view_root));
		// The frame starts hidden, and RefreshStatuBar only computes totals while it is VISIBLE.
		mFrameRoot.setVisibility(View.INVISIBLE);
		// 动态图标设定
		Drawable top = owner.getResources().getDrawable(R.drawable.add);  
		// setCompoundDrawables draws with the drawable's own bounds, so each icon must get 16x16
		// bounds first or it would not show; it is placed above the label text.
		top.setBounds(0, 0, 16, 16);  
		TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_add);
		// All seven menu labels share the same inherited click and touch listeners.
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null,top,null,null);
		top = owner.getResources().getDrawable(R.drawable.modify);  
		top.setBounds(0, 0, 16, 16);  
		tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_modify);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null,top,null,null);
		top = owner.getResources().getDrawable(R.drawable.del);  
		top.setBounds(0, 0, 16, 16);  
		tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_del);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null,top,null,null);
		top = owner.getResources().getDrawable(R.drawable.query);  
		top.setBounds(0, 0, 16, 16);  
		tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_query);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null,top,null,null);
		top = owner.getResources().getDrawable(R.drawable.save);  
		top.setBounds(0, 0, 16, 16);  
		tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_save);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null,top,null,null);
		top = owner.getResources().getDrawable(R.drawable.cancel);  
		top.setBounds(0, 0, 16, 16);  
		tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_cancel);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null,top,null,null);
		top = owner.getResources().getDrawable(R.drawable.close);  
		top.setBounds(0, 0, 16, 16);  
		tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_close);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null,top,null,null);		

		// 日期选择
		Drawable btDateSel = owner.getResources().getDrawable(android.R.drawable.arrow_down_float); 
		// Bounds are set here the same way, but setImageDrawable scales the image to the button,
		// so these bounds have little effect.
		btDateSel.setBounds(0, 0, 30, 30);
		ImageButton btTmp = (ImageButton)mFrameRoot.findViewById(R.id.accountting_date_bt);
		btTmp.setImageDrawable(btDateSel);
		btTmp.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The date button calls OnClickButton directly with "...", which routes to
				// DoSelDate.
				OnClickButton("...");
			}
        });
		EditText edittext = (EditText)mFrameRoot.findViewById(R.id.accountting_date_et);
		// Defaults to today in yyyy-MM-dd, the layout DoSelDate parses back by fixed character
		// positions.
		edittext.setText(DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime()));

		mAccountTypeData = new ArrayList<HashMap<String, String>>();
		mFamilyMemberData = new ArrayList<HashMap<String, String>>();
		
		mListView= (ListView)mFrameRoot.findViewById(R.id.accontting_list_body);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
			{
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				// When scrolling stops, reused row views can still carry an old highlight, so
				// every visible row is repainted and only the one at mListSelIndex gets row_bg.
				if (scrollState == SCROLL_STATE_IDLE && mListSelIndex >=0)
				{
					for(int i= mListView.getFirstVisiblePosition(); i<=mListView.getLastVisiblePosition(); i++)
					{
						// getChildAt counts from the first visible row: with rows 10 to 15 visible
						// and row 12 selected, child index 2 gets the background.
						View viewitem = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
						if (viewitem != null)
						{
							if (mListSelIndex != i)
							{
								viewitem.setBackgroundDrawable(null);
							}
							else
							{
								viewitem.setBackgroundResource(R.drawable.row_bg);
							}
						}
					}
				}					
			}
			
		});
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
       	{ 
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// A click only loads the row into the form in normal mode, because
				// ListViewScrollTo does nothing while miOperation is not 0.
				ListViewScrollTo(position);
			} 
    	});
    	
    	mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
				// Keyboard or trackball selection is turned into a click so that it takes the same
				// path as a touch.
				mListView.performItemClick(view, position, id);				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{        
				// When nothing is selected, the highlight, msID and the fee and remark fields are
				// cleared.
				ListViewScrollTo(-1);
			}
        });
    	
		// The divider is removed and the selector made transparent, so the only visible highlight
		// is the row_bg set by hand.
		Drawable drawable=new ColorDrawable(Color.TRANSPARENT); //透明
		mListView.setDivider(null);
		mListView.setSelector(drawable);
		// Focusable in touch mode so that the requestFocus calls in DoQuery and SetCtrEnabledByOp
		// can move focus to the list.
		mListView.setFocusableInTouchMode(true);
    	// miOperation starts at 0, so this locks the input fields and enables the add, modify,
    	// delete and query labels.
    	SetCtrEnabledByOp();
    	// 自动提示词设定
	    AccountService accountService = new AccountService(mOwnerAcivity); 
	    // Suggestions are loaded once here, so remarks saved later do not appear in the dropdown
	    // until a new instance is built.
	    mAry = accountService.GetRemarkStr(); 
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mOwnerAcivity, android.R.layout.simple_dropdown_item_1line, mAry);
	    AutoCompleteTextView textView = (AutoCompleteTextView)mFrameRoot.findViewById(R.id.accountting_remark_et);
	    textView.setAdapter(adapter);
	}
	
	// 窗口显示处理
	protected void  OnShow()
	{
		// 按输入的日期查询
        EditText edittext = (EditText)mFrameRoot.findViewById(R.id.accountting_date_et);
        String sTmp = edittext.getText().toString();
        // Reloads the list for whatever date text is in the box, which at construction is today's
        // date.
        DoQuery(sTmp);
	}
	
	// 重新设置按钮下拉框数据源
	private void ReSetSpinner()
	{
 	    // The list is cleared before it is rebuilt, so reopening the screen does not duplicate
 	    // spinner entries.
 	    mAccountTypeData.clear();
 	    mSpinner = (Spinner)mFrameRoot.findViewById(R.id.spinner_account_type);
 
 	    AccountTypeService accountTypeService = new AccountTypeService(mOwnerAcivity); 
 		List<AccountType> accountTypes = accountTypeService.getScrollData();
 		
 		for (AccountType accountType : accountTypes)
 		{
			 HashMap<String, String> map = new HashMap<String, String>();
			 // The type is stored as a string because SimpleAdapter binds strings; DoSave turns it
			 // back into an int with Integer.valueOf.
			 map.put("account_type", String.valueOf(accountType.getAccountType()));
			 map.put("account_type_text", accountType.getTypeName());
			 mAccountTypeData.add(map);
 		}		  
 		// The key order maps the numeric type and its text onto the two TextViews of the
 		// spinner_dropdown row.
 		SimpleAdapter adapter = 
 				new SimpleAdapter(mOwnerAcivity, mAccountTypeData, R.layout.spinner_dropdown,
 						  new String[] { "account_type", "account_type_text" }, new int[] {R.id.account_type, R.id.account_type_text});
 		mSpinner.setAdapter(adapter);
 		mSpinner.setPrompt("请选择记账类型");
 		
 	    mFamilyMemberData.clear();
 	    mSpinner = (Spinner)mFrameRoot.findViewById(R.id.spinner_family_member);
	    
 		FamilyService familyService = new FamilyService(mOwnerAcivity); 
 		List<Family> familys = familyService.getScrollData();
 		 
 		for (Family family : familys)
 		{
			 HashMap<String, String> map = new HashMap<String, String>();
			 map.put("family_member_id", String.valueOf(family.getMemberID()));
			 map.put("family_member_name", family.getMemberName());
			 mFamilyMemberData.add(map);
 		}		 		 
 		// The family adapter uses the same row layout and view ids, showing member id and name in
 		// place of type and text.
 		SimpleAdapter family_adapter = 
 				new SimpleAdapter(mOwnerAcivity, mFamilyMemberData, R.layout.spinner_dropdown,
 						  new String[] { "family_member_id", "family_member_name" }, new int[] {R.id.account_type, R.id.account_type_text});
 		mSpinner.setAdapter(family_adapter);
 		mSpinner.setPrompt("请选择经手人");		
	}
	
	// 本对象打开处理
	public void Open()
	{
		// Status bar totals and both spinners are refreshed on each open, so types or members
		// changed since the last open show up.
		super.Open();
		RefreshStatuBar(false);
		ReSetSpinner();
	}
	
	// 本对象关闭处理
	public void Close()
	{
		// Going back to normal mode before closing drops any unfinished add, modify or query and
		// leaves the controls in their locked state.
		miOperation = 0;
		SetCtrEnabledByOp();
		super.Close();
	}
	
	/**
	 * Picks the action by exact label text, including the space between the two characters of each
	 * label; an unknown label does nothing.
	 */
	public void OnClickButton(String sClickStr)
	{		
		if (sClickStr.equals("关 闭"))
		{
			Close();
		}
		else if (sClickStr.equals("增 加"))
		{
			// Add starts only when CheckToSpend allows it and only from normal mode; it sets mode
			// 1 so the fields open blank.
			if (mAdWallMng.CheckToSpend())
			{
				if (miOperation == 0)
				{
					miOperation = 1;
					SetCtrEnabledByOp();
				}
			}
		}
		else if (sClickStr.equals("修 改"))
		{
			if (miOperation == 0)
			{ 
				// Modify needs a selected record; msID is empty after every query until a row is
				// clicked.
				if (msID.length() <=0)
				{
					Toast.makeText(mOwnerAcivity, "无要修改的记录，请选择要修改的记录后，再点'修改'按钮。", Toast.LENGTH_LONG).show();
				}
				else
				{
					miOperation = 2;
					SetCtrEnabledByOp();
				}
			}
		}
		else if (sClickStr.equals("删 除"))
		{
			if (miOperation == 0)
			{
				// Mode 3 is set before DoDelete; DoDelete or its dialog buttons put it back to 0,
				// and until then the other mode-0 actions are ignored.
				miOperation = 3;
				DoDelete();
			}
		}
		else if (sClickStr.equals("查 询"))
		{
			if (miOperation == 0)
			{
				// The selection and the fee and remark fields are cleared before query mode, in
				// which only the date can be edited.
				ListViewScrollTo(-1);
				miOperation = 4;
				SetCtrEnabledByOp();
			}
		}
		else if (sClickStr.equals("应 用"))
		{
			// DoSave acts on the current mode: save or update in modes 1 and 2, requery in mode 4,
			// and only a reset to normal mode otherwise.
			DoSave();
		}
		else if (sClickStr.equals("取 消"))
		{
			// Returns to normal mode; SetCtrEnabledByOp locks the fields again and moves focus to
			// the list.
			miOperation = 0;
			SetCtrEnabledByOp();
		}
		else if (sClickStr.equals("..."))
		{
			DoSelDate();
		}
	}
	
	private void SetCtrEnabledByOp()
	{
		// Mode 1 opens every input, mode 2 opens all but the date, and mode 4 opens only the date;
		// in each of these, save and cancel are the only enabled menu labels. Modes 0 and 3 fall
		// to default, which locks the inputs and enables the four action labels instead.
		switch (miOperation)
		{
		case 1:
		{
			
			// 日期
	        View tmpView = mFrameRoot.findViewById(R.id.accountting_date_et);
	       	tmpView.setEnabled(true);
	       	tmpView = mFrameRoot.findViewById(R.id.accountting_date_bt);
	       	tmpView.setEnabled(true);
	     	// 消费类型
	       	tmpView = mFrameRoot.findViewById(R.id.spinner_account_type);
	       	tmpView.setEnabled(true);
	    	// 金额
	       	EditText dtTmp = (EditText)mFrameRoot.findViewById(R.id.accountting_fee_et);
	       	dtTmp.setEnabled(true);
	       	// Fee and remark are blanked for a new entry, while date, type and member keep their
	       	// current values.
	       	dtTmp.setText("");
	     	dtTmp.requestFocus();
	    	// 经手人
	       	tmpView = mFrameRoot.findViewById(R.id.spinner_family_member);
	       	tmpView.setEnabled(true);
	    	// 备注
	       	dtTmp= (EditText)mFrameRoot.findViewById(R.id.accountting_remark_et);
	       	dtTmp.setEnabled(true);
	       	dtTmp.setText("");
	       	// 菜单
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
		}
		break;
		case 2:
		{
			// 日期
	        View tmpView = mFrameRoot.findViewById(R.id.accountting_date_et);
	       	// The date stays locked while modifying, so the record keeps its day, and DoSave can
	       	// reload the list for that same date.
	       	tmpView.setEnabled(false);
	       	tmpView = mFrameRoot.findViewById(R.id.accountting_date_bt);
	       	tmpView.setEnabled(false);
	     	// 消费类型
	       	tmpView = mFrameRoot.findViewById(R.id.spinner_account_type);
	       	tmpView.setEnabled(true);
	    	// 金额
	       	tmpView = mFrameRoot.findViewById(R.id.accountting_fee_et);
	       	tmpView.setEnabled(true);
	    	// 经手人
	       	tmpView = mFrameRoot.findViewById(R.id.spinner_family_member);
	       	tmpView.setEnabled(true);
	    	// 备注
	       	tmpView = mFrameRoot.findViewById(R.id.accountting_remark_et);
	       	tmpView.setEnabled(true);
	       	// 菜单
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
			
		}
		break;
		case 4:
		{	
			// 日期
	        View tmpView = mFrameRoot.findViewById(R.id.accountting_date_et);
	       	tmpView.setEnabled(true);
	       	tmpView = mFrameRoot.findViewById(R.id.accountting_date_bt);
	       	tmpView.setEnabled(true);
	     	// 消费类型
	       	tmpView = mFrameRoot.findViewById(R.id.spinner_account_type);
	       	tmpView.setEnabled(false);
	    	// 金额
	       	tmpView = mFrameRoot.findViewById(R.id.accountting_fee_et);
	       	tmpView.setEnabled(false);
	    	// 经手人
	       	tmpView = mFrameRoot.findViewById(R.id.spinner_family_member);
	       	tmpView.setEnabled(false);
	    	// 备注
	       	tmpView = mFrameRoot.findViewById(R.id.accountting_remark_et);
	       	tmpView.setEnabled(false);
	       	// 菜单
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
		}
		break;
		default:
		{	
			// 日期
	        View tmpView = mFrameRoot.findViewById(R.id.accountting_date_et);
	       	tmpView.setEnabled(false);
	       	tmpView = mFrameRoot.findViewById(R.id.accountting_date_bt);
	       	tmpView.setEnabled(false);
	     	// 消费类型
	       	tmpView = mFrameRoot.findViewById(R.id.spinner_account_type);
	       	tmpView.setEnabled(false);
	    	// 金额
	       	tmpView = mFrameRoot.findViewById(R.id.accountting_fee_et);
	       	tmpView.setEnabled(false);
	    	// 经手人
	       	tmpView = mFrameRoot.findViewById(R.id.spinner_family_member);
	       	tmpView.setEnabled(false);
	    	// 备注
	       	tmpView = mFrameRoot.findViewById(R.id.accountting_remark_et);
	       	tmpView.setEnabled(false);
	       	// 菜单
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
		
     		View viewListBody = mFrameRoot.findViewById(R.id.accontting_list_body);
     		// Focus goes back to the list so the user can pick a row right away.
     		viewListBody.requestFocus();
		}
		break;
		}
	}
	
	private void DoSelDate()
	{
		// Used as the dialog's starting date when the text box is empty or cannot be parsed.
		Date dtThen = Calendar.getInstance().getTime();
		
		DatePickerDialog.OnDateSetListener dtSelListenner = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The Date constructor takes years since 1900 and a 0-based month, which matches
				// the 0-based monthOfYear from DatePicker.
				Date dtDate = new Date(year - 1900, monthOfYear, dayOfMonth);
				EditText edDate = (EditText)mFrameRoot.findViewById(R.id.accountting_date_et);
				edDate.setText(DateFormat.format("yyyy-MM-dd", dtDate));
			} 
        };
        
		EditText edDate = (EditText)mFrameRoot.findViewById(R.id.accountting_date_et);
		String sDate = edDate.getText().toString();
		if (sDate.length() > 0)
		{
			try
			{
				// The text is read by fixed positions in yyyy-MM-dd: characters 0 to 3 are the
				// year, 5 to 6 the month (minus 1 to make it 0-based) and 8 to 9 the day.
				int iYear = Integer.parseInt(sDate.substring(0, 4));
				int iMonth = Integer.parseInt(sDate.substring(5, 7)) -1;
				int iDay = Integer.parseInt(sDate.substring(8, 10));
				dtThen = new Date(iYear - 1900, iMonth, iDay);
			}
			catch(Exception e)
			{
				
			}
		}
		// getYear()+1900 turns the Date back into a calendar year for the dialog.
		new DatePickerDialog(mOwnerAcivity, dtSelListenner, dtThen.getYear()+1900, dtThen.getMonth(), dtThen.getDate()).show();
	}
	
	private void DoDelete()
	{
		// With no selected record the mode goes straight back to 0; the controls need no refresh
		// because entering mode 3 did not change them.
		if (msID.length() <=0)
		{
			miOperation = 0;
			Toast.makeText(mOwnerAcivity, "无要删除的记录，请选择要删除的记录后，再点'删除'按钮。", Toast.LENGTH_LONG).show();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);  

        	builder.setTitle("删除确认");  
        	builder.setMessage("你确定要删除选中的记录吗？");  
        	// The dialog cannot be dismissed any other way, so one of the two buttons always runs
        	// and sets miOperation back to 0.
        	builder.setCancelable(false);  
        	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
        		public void onClick(DialogInterface dialog, int id) {  
        			AccountService accountService = new AccountService(mOwnerAcivity); 
        			// msID holds the _id column text of the selected row, turned into an int key
        			// here.
        			accountService.delete(Integer.valueOf(msID));    			
        			EditText edits = (EditText)mFrameRoot.findViewById(R.id.accountting_date_et);
        			String sDate = edits.getText().toString();
        			// The list is reloaded for the current date field; DoQuery also clears msID,
        			// so the deleted record is no longer selected.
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
	
	private void DoSave()
	{
		boolean bSucceed = true;
		Account account = new Account();
		AccountService accountService = new AccountService(mOwnerAcivity); 
		// Modes 1 and 2 build an Account from the form and save or update it, and mode 4 runs the
		// query; any other mode only falls through to the reset below.
		switch(miOperation)
		{
		case 1:
		case 2:
		{
			// ID
			TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_id_text);
			String sTmp = tmpTextView.getText().toString();
			// The ID text is only filled by selecting a row, so an empty text leaves the Account's
			// id unset.
			if (sTmp.length() > 0)
			{
				account.setId(Integer.valueOf(sTmp));
			}
        	// 日期
			EditText tmpEditText = (EditText)mFrameRoot.findViewById(R.id.accountting_date_et);
			sTmp = tmpEditText.getText().toString();
			if (sTmp.length() > 0)
			{
				account.setConsumeTime(sTmp);
			}
	     	// 消费类型
			Spinner tmpSpinner = (Spinner)mFrameRoot.findViewById(R.id.spinner_account_type);
			// A SimpleAdapter item is the HashMap itself, so getSelectedItem returns the map built
			// in ReSetSpinner.
			HashMap<String,String> itemType = (HashMap<String,String>) tmpSpinner.getSelectedItem();
			account.setAccountType(Integer.valueOf(itemType.get("account_type")));
			account.setConsumeType(itemType.get("account_type_text"));
	    	// 经手人
		    tmpSpinner = (Spinner)mFrameRoot.findViewById(R.id.spinner_family_member);
			HashMap<String,String> itemConsumer = (HashMap<String,String>) tmpSpinner.getSelectedItem();
			// The consumer is stored by name, not id; ListViewScrollTo later finds it again by
			// that name through GetDataItemIndex.
			account.setConsumer(itemConsumer.get("family_member_name"));
	    	// 金额
			tmpEditText = (EditText)mFrameRoot.findViewById(R.id.accountting_fee_et);
			sTmp = tmpEditText.getText().toString();
			if (sTmp.length() > 0)
			{
				try
				{
					// This parse only checks the input: bad text clears the field and returns
					// while still in the same mode, so the user can fix it and apply again.
					Double.valueOf(sTmp);
				}
				catch(Exception e)
				{
					Toast.makeText(mOwnerAcivity, "金额必须为数字，输入不和法，请重新输入！", Toast.LENGTH_LONG).show();
					tmpEditText.setText("");
					tmpEditText.requestFocus();
					return;
				} 
				account.setFee(Double.valueOf(sTmp));
		    	// 备注
				tmpEditText= (EditText)mFrameRoot.findViewById(R.id.accountting_remark_et);
				sTmp = tmpEditText.getText().toString();
				account.setDecription(sTmp);		
				// 增加或修改
				if (miOperation == 1)  // 增加
				{
					// Mode 1 inserts a new record and mode 2 updates the existing one, whose id
					// comes from the ID text above.
					accountService.save(account);
				}
				else
				{
					accountService.update(account);
				}
	        	// The list is reloaded for the record's date so the saved entry shows, and the
	        	// status bar totals are recomputed.
	        	DoQuery(account.getConsumeTime());
			}
			else
			{
				// An empty fee also returns without leaving the mode, with focus on the fee field.
				Toast.makeText(mOwnerAcivity, "金额不允许为空，请输入金额！", Toast.LENGTH_LONG).show();
				tmpEditText.requestFocus();
				return;
			}
		}
		break;
		case 4:
		{
			EditText tmpEditText = (EditText)mFrameRoot.findViewById(R.id.accountting_date_et);
			String sTmp = tmpEditText.getText().toString();
			DoQuery(sTmp);
		}
		break;
		default:
			;
		}
		if (bSucceed)
		{
			// Back to normal mode, which locks the fields and moves focus to the list.
			miOperation = 0;
			SetCtrEnabledByOp();
		}
	}

	private void DoQuery(String sDate)
	{
    	// Any earlier selection is dropped here; the form fields keep their text unless the result
    	// is empty.
    	msID = "";
        AccountService accountService = new AccountService(mOwnerAcivity); 
	    Cursor cursor = accountService.getRawScrollDataByDate(sDate);

        // The cursor must have an _id column for SimpleCursorAdapter; ListViewScrollTo and
        // RefreshStatuBar also read ConsumeTime, ConsumeType, Fee, Consumer, Decription and
        // AccountType from it.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this.mOwnerAcivity,
                R.layout.accountting_list_item, cursor, 
        		new String[]{"ConsumeType","Fee","Consumer","Decription"},
        		new int[]{R.id.TB_Account_ConsumeType,R.id.TB_Account_Fee,R.id.TB_Account_Consumer,R.id.TB_Account_Description}
                );
        
		// The new adapter is attached before the old cursor is closed, so the list is never bound
		// to a closed cursor.
		mListView.setAdapter(adapter);
		// 关闭旧列表的游标
		if (mListAdapter != null)
		{
			mListAdapter.getCursor().close();
		}
		mListAdapter = adapter;
		// An empty result clears the form fields and the stored ID, so nothing from the old list
		// stays selected. Every caller returns to normal mode after the query, so it is set here
		// first, or the clearing would be skipped.
		if (adapter.getCount() <= 0)
		{
			miOperation = 0;
			ListViewScrollTo(-1);
		}
		mListView.requestFocus();
		// Totals are recomputed from the new list contents.
		RefreshStatuBar(false);
	}
	
	// 取得下拉框对应的下标值(数据源与下拉框数据源相同)
	private int GetDataItemIndex(String sStr,int iFrom)
	{
		// Linear search for the first entry whose text equals sStr: iFrom 0 searches account
		// types, any other value searches family member names. The result is -1 when nothing
		// matches, and otherwise the spinner position, because each spinner's adapter wraps the
		// same list.
		int iRtn =-1;
		
		if (iFrom == 0)
		{
			for(int i=0;i<mAccountTypeData.size();i++)
			{
				if (mAccountTypeData.get(i).get("account_type_text").equals(sStr))
				{
					iRtn = i;
					break;
				}
			}
		}
		else
		{
			for(int i=0;i<mFamilyMemberData.size();i++)
			{
				if (mFamilyMemberData.get(i).get("family_member_name").equals(sStr))
				{
					iRtn = i;
					break;
				}
			}
		}
		
		return iRtn;
	}
	
	private void ListViewScrollTo(int position)
	{
		// Runs only in normal mode, so clicking rows while adding, modifying or querying cannot
		// overwrite the form being edited.
		if (miOperation == 0)
		{
			if (mListSelIndex >=0 && mListSelIndex < mListView.getCount())
			{
				// The old highlight is removed only if that row is on screen; getChildAt returns
				// null for a row scrolled out of view.
				View viewitem = mListView.getChildAt(mListSelIndex - mListView.getFirstVisiblePosition());
				if (viewitem != null)
				{
					viewitem.setBackgroundDrawable(null);
				}
			}
			if (position >=0 )
			{
		      	// With a cursor adapter, getItemAtPosition returns the shared cursor moved to that
		      	// row, so its columns can be read straight away.
		      	SQLiteCursor itemData = (SQLiteCursor)mListView.getItemAtPosition(position);
		    	// ID
		    	TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_id_text);
		    	msID = itemData.getString(itemData.getColumnIndex("_id"));
		    	tmpTextView.setText(msID);
		    	// 日期
		    	EditText tmpEditText = (EditText)mFrameRoot.findViewById(R.id.accountting_date_et);
		    	tmpEditText.setText(itemData.getString(itemData.getColumnIndex("ConsumeTime")));
		       	// 消费类型
		       	Spinner tmpSpinner = (Spinner)mFrameRoot.findViewById(R.id.spinner_account_type);
		       	// The stored type text is turned back into a spinner position; text not found
		       	// gives -1.
		       	int iTmpIndex = GetDataItemIndex(itemData.getString(itemData.getColumnIndex("ConsumeType")) , 0);
		       	tmpSpinner.setSelection(iTmpIndex);
		    	// 金额
		       	EditText tmpEditText1 = (EditText)mFrameRoot.findViewById(R.id.accountting_fee_et);
		       	tmpEditText1.setText(itemData.getString(itemData.getColumnIndex("Fee")));
		    	// 经手人
		       	Spinner tmpSpinner1 = (Spinner)mFrameRoot.findViewById(R.id.spinner_family_member);
		       	iTmpIndex = GetDataItemIndex(itemData.getString(itemData.getColumnIndex("Consumer")) , 1);
		       	tmpSpinner1.setSelection(iTmpIndex);
		    	// 备注
		       	EditText tmpEditText2 = (EditText)mFrameRoot.findViewById(R.id.accountting_remark_et);
		       	tmpEditText2.setText(itemData.getString(itemData.getColumnIndex("Decription")));
		    	// 设置当前选中状态
		    	mListView.setSelection(position);
		    	mListView.setSelected(true);
		    	View viewitem = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
		    	if (viewitem != null)
		    	{
		    		viewitem.setBackgroundResource(R.drawable.row_bg);
		    	}
			}
			else
			{
				// 清空选中内容
		    	TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.accountting_id_text);
		    	msID = "";
		    	tmpTextView.setText(msID);
		       	EditText tmpEditText1 = (EditText)mFrameRoot.findViewById(R.id.accountting_fee_et);
		       	tmpEditText1.setText("");
		       	EditText tmpEditText2 = (EditText)mFrameRoot.findViewById(R.id.accountting_remark_et);
		       	tmpEditText2.setText("");		
			}
			// Stored even when it is -1, so the scroll listener stops highlighting any row.
			mListSelIndex = position;
		}
	}
	
	// 状态条刷新
	// para: true--刷新状态条内容 = "", false--刷新状态条内容显示当前收支统计信息。
	public void RefreshStatuBar(boolean isBlank)
	{
		// The status bar may be absent, and then nothing is shown.
		if (mStatusBar != null)
		{
			if (isBlank)
			{
				mStatusBar.setText("");
			}
			else
			{
				// Totals are only computed while the frame is visible; the constructor leaves it
				// hidden.
				if (mFrameRoot.getVisibility() == View.VISIBLE)
				{
					double dTotalIncome = 0;
					double dTotalFee =0;
					// Each listed row is added to income when its AccountType equals
					// Account.ACCOUNTTYPE_IN and to expense otherwise: rows (in, 100), (out, 30),
					// (out, 20) give income 100.0 and expense 50.0.
					int iRecordCnt =  mListView.getCount();
					
					for(int i=0;i<iRecordCnt;i++)
					{
				      	SQLiteCursor itemData = (SQLiteCursor)mListView.getItemAtPosition(i);
				      	if (Integer.valueOf(itemData.getString(itemData.getColumnIndex("AccountType"))) == Account.ACCOUNTTYPE_IN)
				      	{
				      		dTotalIncome = dTotalIncome + Double.valueOf(itemData.getString(itemData.getColumnIndex("Fee")));
				      	}
				      	else
				      	{
				      		dTotalFee = dTotalFee + Double.valueOf(itemData.getString(itemData.getColumnIndex("Fee")));
				      	}
					}
					// String.valueOf on a double always prints a decimal part, so a total of 100
					// shows as 100.0.
					mStatusBar.setText("收入合计:" + String.valueOf(dTotalIncome) + "元   支出合计:" +  String.valueOf(dTotalFee) + "元");
				}
			}
		}
	}
}
