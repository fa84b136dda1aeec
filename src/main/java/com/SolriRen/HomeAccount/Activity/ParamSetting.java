/*
 * Runs a two-tab settings panel where the user maintains account types and family members, each
 * held by its own service and shown in its own list. One shared listener handles every tab title
 * and passes the clicked title's text to SelectTab. SelectTab highlights the matching tab, shows
 * its body and rebuilds that tab's list through RefreshList. The add buttons check the text field,
 * reject duplicates, save through the service and rebuild the list. Each row's delete button
 * reports its row through an adapter listener, and deletion goes through a confirmation dialog
 * that reads an ID stored beforehand in a field.
 */
package com.SolriRen.HomeAccount.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SolriRen.HomeAccount.domain.AccountType;
import com.SolriRen.HomeAccount.domain.Family;
import com.SolriRen.HomeAccount.service.AccountTypeService;
import com.SolriRen.HomeAccount.service.FamilyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds its whole view in the constructor and starts hidden; OnShow makes the account-type tab
 * the visible one.
 */
public class ParamSetting extends ModuleBase 
{
	// 服务
	private AccountTypeService mAccountTypeService = new AccountTypeService(mOwnerAcivity);
	private FamilyService mFamilyService = new FamilyService(mOwnerAcivity);
	
	/**
	 * ID of the account type waiting for delete confirmation. It is set before the dialog opens
	 * and parsed as an integer only when the user confirms.
	 */
	private String msDelID;
	/**
	 * Plays the same role as msDelID, for the family member list.
	 */
	private String msDelFMID;
	
	// 当前选择的Title
	private String msSelTab;
	// 点击Title动作
	protected View.OnClickListener mOnClickTabTitle;
	/**
	 * Keyed by the literal tab names. The text shown in each title view must equal its key,
	 * because SelectTab matches the clicked text against these keys.
	 */
	private HashMap<String,TextView> mmapTabTitle;
	/**
	 * Holds the tab body for each key in mmapTabTitle; SelectTab shows only the body whose key was
	 * selected.
	 */
	private HashMap<String,RelativeLayout> mmapTabRoot;
	private ListView mLV_AccoutType;
	private ListView mLV_Family;
	
	public ParamSetting(Activity  owner) 
	{
		super(owner);
		LayoutInflater l= LayoutInflater.from(owner);
		// Because a parent is passed, inflate attaches the layout to the owner's setting_view_root
		// container and returns that container. Every later findViewById runs against it.
		this.mFrameRoot = (RelativeLayout) l.inflate(R.layout.setting_view, (ViewGroup)owner.findViewById(R.id.setting_view_root)); 

		// Stays hidden until the panel is shown.
		mFrameRoot.setVisibility(View.INVISIBLE);
		
		Resources resources = owner.getResources();
		Drawable top = resources.getDrawable(R.drawable.close);
		// setCompoundDrawables draws nothing without bounds, so these bounds set a 16 by 16 icon
		// above the close text.
		top.setBounds(0, 0, 16,16);
		TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.setting_close);
        // The close label uses the click and touch listeners inherited from the base.
        tmpTextView.setOnClickListener(this.mOnClickListener);
        tmpTextView.setOnTouchListener(this.mOnTouchListener);
        tmpTextView.setCompoundDrawables(null, top, null, null);
        // 定义“增加”按钮的事件
        Button tmpButton = (Button)mFrameRoot.findViewById(R.id.setting_add_bt);
        tmpButton.setOnClickListener(new OnClickListener()
        {
    		@Override
    		public void onClick(View v) {
    			DoAddConsumeType();
    		}
        });
        
        tmpButton = (Button)mFrameRoot.findViewById(R.id.setting_family_add_bt);
        tmpButton.setOnClickListener(new OnClickListener()
        {
    		@Override
    		public void onClick(View v) {
    			DoAddFamilyMember();
    		}
        });
        
        // One listener serves every tab title and reads the clicked view's text, so the tab name
        // comes from what is displayed.
        mOnClickTabTitle = new OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				String sClickStr = ((TextView)v).getText().toString();
				SelectTab(sClickStr);
			}
        };

        mmapTabTitle = new HashMap<String,TextView>();
        mmapTabRoot = new HashMap<String,RelativeLayout>();
        
        // 账户类型设置
        tmpTextView = (TextView)mFrameRoot.findViewById(R.id.setting_accounttype);
        tmpTextView.setOnClickListener(this.mOnClickTabTitle);
        RelativeLayout tmpLayout = (RelativeLayout)mFrameRoot.findViewById(R.id.setting_accouttype_tab);
        mmapTabTitle.put("账户类型", tmpTextView);
        mmapTabRoot.put("账户类型", tmpLayout);
        // 去掉列表的选择和分隔线
        mLV_AccoutType = (ListView)mFrameRoot.findViewById(R.id.setting_typelist_body);
        // A transparent selector and a null divider remove the row highlight and the separators;
        // the same drawable is reused for both lists.
        Drawable background = new ColorDrawable(Color.TRANSPARENT);
        mLV_AccoutType.setDivider(null);
        mLV_AccoutType.setSelector(background);
        
        // 家庭成员设置
        tmpTextView = (TextView)mFrameRoot.findViewById(R.id.setting_family);
        tmpTextView.setOnClickListener(this.mOnClickTabTitle);
        tmpLayout = (RelativeLayout)mFrameRoot.findViewById(R.id.setting_family_tab);
        mmapTabTitle.put("家庭成员", tmpTextView);
        mmapTabRoot.put("家庭成员", tmpLayout);
        // 去掉列表的选择和分隔线
        mLV_Family = (ListView)mFrameRoot.findViewById(R.id.setting_family_body);
        mLV_Family.setDivider(null);
        mLV_Family.setSelector(background);
	}

	@Override
	protected void OnShow() 
	{
		// 设置默认为账户类型
		msSelTab = "";
		// Clearing msSelTab first makes SelectTab skip its early return. The tab is then redrawn
		// and its list reloaded even when it was already selected.
		SelectTab(mmapTabTitle.get("账户类型").getText().toString());
	}

	/**
	 * The status bar text is set before the early return, so clicking the current tab still
	 * updates the text but does not reload the list.
	 */
	private void SelectTab(String sTabTitle)
	{
		// 设置状态栏提示
		setStatusBarText("正在设置 " + sTabTitle + " 信息");
        
        // 判断是否是当前的标签
        if(sTabTitle.equals(msSelTab)) return;
        

		// 切换
		Iterator <String>iter=mmapTabTitle.keySet().iterator();
		// Every tab is visited: unselected ones lose their background and have their body hidden,
		// while the match is highlighted and shown. If no key equals the text, all bodies end up
		// hidden and msSelTab keeps its old value.
		while(iter.hasNext())
		{
			String sKey = iter.next();
			TextView tabTitle = mmapTabTitle.get(sKey);

			if(!sKey.equals(sTabTitle))
			{// 没选中的就清空其背景
				tabTitle.setBackgroundDrawable(null);
				// 隐藏
				if(mmapTabRoot.containsKey(sKey))
					mmapTabRoot.get(sKey).setVisibility(LinearLayout.INVISIBLE);
			}
			else
			{
				// msSelTab changes only here, when a key matches.
				msSelTab = sTabTitle;
				tabTitle.setBackgroundResource(R.drawable.tab_gb_hight);
				// 显示
				if(mmapTabRoot.containsKey(sKey))
				{
					mmapTabRoot.get(sKey).setVisibility(LinearLayout.VISIBLE);
					// 刷新列表
					RefreshList(msSelTab);
				}
			}
		}
	}
	
	private void RefreshList(String sSelTab)
	{
		// Any name other than the account-type tab falls through to the family list.
		if(sSelTab.equals("账户类型"))
		{
	        // ************** 账户类型列表更新 *************
	        List<AccountType> accounttypes = mAccountTypeService.getScrollData();
	        List<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>();
	    	// SerialNo is a display position, not the ID. Rows with IDs 4, 9 and 12 show 1, 2 and
	    	// 3, while the real ID travels in the "ID" column for deletion.
	    	int iCnt = 1;
	        for(AccountType accounttype : accounttypes)
	        {
	        	Map<String,Object> map = new HashMap<String,Object>();
	             
	        	map.put("ID", String.valueOf(accounttype.getTypeId()));
	        	map.put("SerialNo", String.valueOf(iCnt));
	        	map.put("AccountType", accounttype.getAccountTypeStr());
	        	map.put("ConsumeType", accounttype.getTypeName());
	        	map.put("DelButton", "删 除");
	            data.add((HashMap<String,Object>) map);
	            iCnt++;
	        }

	        // A new adapter is built on each refresh, so the list shows the result of the latest
	        // service query. The key array and the view-ID array are matched by index.
	        AccoutTypeAdapter adapter = new AccoutTypeAdapter(mOwnerAcivity,data,R.layout.setting_accounttype_list_item,
	    					new String[]{"ID","SerialNo","AccountType","ConsumeType","DelButton"},
	    					new int[]{R.id.setting_type_listitem_id,
	    							  R.id.setting_type_listitem_no,
	    		   					  R.id.setting_type_listitem_type, 
	    		   					  R.id.setting_type_listitem_typename,
	    		   					  R.id.setting_type_listitem_bt});
			mLV_AccoutType.setAdapter(adapter);	        
		}
		else
		{
	        // ************** 家庭成员列表更新 *************
	        List<Family> familymembers = mFamilyService.getScrollData();
	        List<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>();
	    	int iCnt = 1;
	        for(Family member : familymembers)
	        {
	        	Map<String,Object> map = new HashMap<String,Object>();
	             
	        	map.put("ID", String.valueOf(member.getMemberID()));
	        	map.put("SerialNo", String.valueOf(iCnt));
	        	map.put("FamilyMember", member.getMemberName());
	        	map.put("DelButton", "删 除");
	        	
	            data.add((HashMap<String,Object>) map);
	            iCnt++;
	        }

	        FamilyAdapter adapter = new FamilyAdapter(mOwnerAcivity,data,R.layout.setting_family_list_item,
	    					new String[]{"ID","SerialNo","FamilyMember","DelButton"},
	    					new int[]{R.id.setting_family_listitem_id,
	    							  R.id.setting_family_listitem_no,
	    							  R.id.setting_family_listitem_member,
	    		   					  R.id.setting_family_listitem_bt});
	        mLV_Family.setAdapter(adapter);
		}
	}
	
	private void DoAddConsumeType()
	{
		AccountType accounttype = new AccountType();
		
		// 选择了收入还是开支
		RadioButton tmpRB = (RadioButton)mFrameRoot.findViewById(R.id.setting_type_rb_in);
		// Any state other than the income button being checked records the type as payout.
		if(tmpRB.isChecked())
			accounttype.setAccountType(AccountType.INCOME);
		else
			accounttype.setAccountType(AccountType.PAYOUT);
		
		// 输入的账户名称
		EditText tmpED = (EditText)mFrameRoot.findViewById(R.id.setting_typename_ed);
		// Only an empty field is rejected; text made only of spaces passes this check.
		if(tmpED.getText().length()>0)
		{
			accounttype.setTypeName(tmpED.getText().toString());
			// The field is cleared before the duplicate check, so after a duplicate warning the
			// user retypes into an empty field.
			tmpED.setText("");
			
			// 检查是否已经存在的帐户类型
			if(mAccountTypeService.isExistAccountType(accounttype.getTypeName()))
			{
	            Toast mToast = Toast.makeText(mOwnerAcivity, "该账户名称已经存在，账户名称不允许重复，请重新输入！", Toast.LENGTH_LONG);
	            mToast.show();
	    		  
	            // 设置焦点
	            tmpED.requestFocus();
			}
			else
			{
				// 保存记录并刷新列表
				mAccountTypeService.save(accounttype);
				// Rebuilds the list of whichever tab is currently selected.
				RefreshList(msSelTab);
			}
		}
		else
		{
            Toast mToast = Toast.makeText(mOwnerAcivity, "账户名称不允许为空，请输入账户名称！", Toast.LENGTH_LONG);
            mToast.show();
    		  
            // 设置焦点
            tmpED.requestFocus();
		}
	}
	
	/**
	 * Called from a row's delete button with that row's ID and name strings.
	 */
	private void DoClickedATDelBT(String sID,String sTypeName)
	{
		msDelID = sID;

    	// Refuses deletion when one or fewer records remain. With two types the dialog is offered,
    	// and after one is deleted the last one is protected.
    	if(mAccountTypeService.getRecordCount() <=1)
    	{
    		Toast mToast = Toast.makeText(mOwnerAcivity, "最少保留一个账户类型，不能删除！", Toast.LENGTH_LONG);
	        mToast.show();
    	}
    	else
    	{
	    	AlertDialog.Builder builder= new AlertDialog.Builder(mOwnerAcivity);  
	        builder.setTitle("删除确认");  
	        builder.setMessage("你确定要删除'" + sTypeName + "'吗？");  
	        // The dialog cannot be dismissed with the back key; only its two buttons close it.
	        builder.setCancelable(false);
	        
	        builder.setPositiveButton("确定",  
	        	new DialogInterface.OnClickListener() {  
		    	public void onClick(DialogInterface dialog, int id) { 
		    		// 删除记录
		    		mAccountTypeService.delete(Integer.valueOf(msDelID));
		    		// 刷新列表
		    		RefreshList(msSelTab);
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
	}
	
	/**
	 * Row adapter for the account-type list. The key and view-ID arrays are copied in the
	 * constructor, so later changes to the caller's arrays do not reach it.
	 */
	private class AccoutTypeAdapter extends BaseAdapter 
	{
		
		private Context mContext;
		
		private String[] msKeys;

		private int[] miViewIDs;
		
		private LayoutInflater mInflater;

		private List<HashMap<String, Object>> mListData;
		
		private ButtonViewHolder mHolder;

		
		public AccoutTypeAdapter(Context c, 
				List<HashMap<String, Object>> appList, int resource,
				String[] from, int[] to) 
		{
			mListData = appList;
			mContext=c;
			
			mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);    
			msKeys = new String[from.length];
			miViewIDs = new int[to.length];
			System.arraycopy(from, 0, msKeys, 0, from.length);
			System.arraycopy(to, 0, miViewIDs, 0, to.length);
		}

		
		@Override
		public int getCount() 
		{
			return mListData.size();
		}

		
		public Object getItem(int position) 
		{
			return mListData.get(position);
		}

		
		public long getItemId(int position) {
			return position;
		}

		 
		/**
		 * Reuses a recycled row and its holder from the view tag, or inflates a new row and caches
		 * its views in a holder, then binds the row's data. Index 4 of miViewIDs is the delete
		 * button; its "DelButton" text is not bound, so the button keeps the layout's text.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(convertView!=null)
			{
				mHolder= (ButtonViewHolder) convertView.getTag();    
			}
			else
			{
				convertView = mInflater.inflate(R.layout.setting_accounttype_list_item, null);
				mHolder = new ButtonViewHolder();    
				mHolder.tvID = (TextView)convertView.findViewById(miViewIDs[0]);
				mHolder.tvNo = (TextView)convertView.findViewById(miViewIDs[1]);
				mHolder.tvType = (TextView)convertView.findViewById(miViewIDs[2]);
				mHolder.tvTypeName = (TextView)convertView.findViewById(miViewIDs[3]);
				mHolder.btDelete = (Button)convertView.findViewById(miViewIDs[4]);
				
				convertView.setTag(mHolder); 
			}
			
			HashMap<String, Object> appInfo = mListData.get(position);     
			if(appInfo !=null)
			{
				mHolder.tvID.setText((String)appInfo.get(msKeys[0]));
				mHolder.tvNo.setText((String)appInfo.get(msKeys[1]));
				mHolder.tvType.setText((String)appInfo.get(msKeys[2]));
				mHolder.tvTypeName.setText((String)appInfo.get(msKeys[3]));
				
				// A fresh listener is attached on every bind, because a recycled row can show a
				// different position.
				mHolder.btDelete.setOnClickListener(new ButtonListener(position));
			}

			return convertView;
		}
		
	    
		private class ButtonViewHolder 
		{
			TextView tvID;
			TextView tvNo;
			TextView tvType;
			TextView tvTypeName;
			Button btDelete;
		}

		
		/**
		 * Keeps only the row position and looks the row data up when the click happens.
		 */
		class ButtonListener implements OnClickListener
		{
			private int position;
		
			ButtonListener(int pos)
			{
				position = pos;
			}
			
			@Override
			public void onClick(View v) 
			{
				// 获得所在行的信息
				HashMap<String,Object> itemdata =  mListData.get(position);
				// Passes the ID column (key 0) and the type-name column (key 3) to the delete
				// handler.
				DoClickedATDelBT((String)itemdata.get(msKeys[0]),(String)itemdata.get(msKeys[3]));
			}
		}
	}
	
	/**
	 * Follows the same flow as DoAddConsumeType, for member names.
	 */
	private void DoAddFamilyMember()
	{
		Family familymember = new Family();
		
		// 输入的成员姓名
		EditText tmpED = (EditText)mFrameRoot.findViewById(R.id.setting_family_member_ed);
		if(tmpED.getText().length()>0)
		{
			familymember.setMemberName(tmpED.getText().toString());
			// As with account types, the field is emptied before the duplicate check.
			tmpED.setText("");
			
			// 检查是否已经存在的成员
			if(mFamilyService.isExistMember(familymember.getMemberName()))
			{
	            Toast mToast = Toast.makeText(mOwnerAcivity, "该成员已经存在，家庭成员姓名不允许重复，请重新输入！", Toast.LENGTH_LONG);
	            mToast.show();
	    		  
	            // 设置焦点
	            tmpED.requestFocus();
			}
			else
			{
				// 保存记录并刷新列表
				mFamilyService.save(familymember);
				RefreshList(msSelTab);
			}
		}
		else
		{
            Toast mToast = Toast.makeText(mOwnerAcivity, "家庭成员不允许为空，请输入家庭成员姓名！", Toast.LENGTH_LONG);
            mToast.show();
    		  
            // 设置焦点
            tmpED.requestFocus();
		}
	}
	
	private void DoClickedFMDelBT(String sID,String sMemberName)
	{
		msDelFMID = sID;

    	// Applies the same at-least-one rule as account types: the last remaining member cannot be
    	// deleted.
    	if(mFamilyService.getRecordCount() <=1)
    	{
    		Toast mToast = Toast.makeText(mOwnerAcivity, "最少保留一个家庭成员，不能删除！", Toast.LENGTH_LONG);
	        mToast.show();
    	}
    	else
    	{
	    	AlertDialog.Builder builder= new AlertDialog.Builder(mOwnerAcivity);  
	        builder.setTitle("删除确认");  
	        builder.setMessage("你确定要删除'" + sMemberName + "'吗？");  
	        builder.setCancelable(false);
	        
	        builder.setPositiveButton("确定",  
	        	new DialogInterface.OnClickListener() {  
	        		
		    	public void onClick(DialogInterface dialog, int id) { 
		    		// 删除记录
		    		mFamilyService.delete(Integer.valueOf(msDelFMID));
		    		// 刷新列表
		    		RefreshList(msSelTab);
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
	}
	
	/**
	 * Mirrors AccoutTypeAdapter with four columns: index 2 is the member name and index 3 the
	 * delete button.
	 */
	private class FamilyAdapter extends BaseAdapter 
	{
		
		private Context mContext;
		
		private String[] msKeys;

		private int[] miViewIDs;
		
		private LayoutInflater mInflater;

		private List<HashMap<String, Object>> mListData;
		
		private ButtonViewHolder mHolder;

		
		public FamilyAdapter(Context c, 
				List<HashMap<String, Object>> appList, int resource,
				String[] from, int[] to) 
		{
			mListData = appList;
			mContext=c;
			
			mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);    
			msKeys = new String[from.length];
			miViewIDs = new int[to.length];
			System.arraycopy(from, 0, msKeys, 0, from.length);
			System.arraycopy(to, 0, miViewIDs, 0, to.length);
		}

		
		@Override
		public int getCount() 
		{
			return mListData.size();
		}

		
		public Object getItem(int position) 
		{
			return mListData.get(position);
		}

		
		public long getItemId(int position) {
			return position;
		}

		 
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(convertView!=null)
			{
				mHolder= (ButtonViewHolder) convertView.getTag();    
			}
			else
			{
				convertView = mInflater.inflate(R.layout.setting_family_list_item, null);
				mHolder = new ButtonViewHolder();    
				mHolder.tvID = (TextView)convertView.findViewById(miViewIDs[0]);
				mHolder.tvNo = (TextView)convertView.findViewById(miViewIDs[1]);
				mHolder.tvMember = (TextView)convertView.findViewById(miViewIDs[2]);
				mHolder.btDelete = (Button)convertView.findViewById(miViewIDs[3]);
				
				convertView.setTag(mHolder); 
			}
			
			HashMap<String, Object> appInfo = mListData.get(position);     
			if(appInfo !=null)
			{
				mHolder.tvID.setText((String)appInfo.get(msKeys[0]));
				mHolder.tvNo.setText((String)appInfo.get(msKeys[1]));
				mHolder.tvMember.setText((String)appInfo.get(msKeys[2]));
				
				// Rebinds the delete listener on each bind so that a recycled row reports its
				// current position.
				mHolder.btDelete.setOnClickListener(new ButtonListener(position));
			}

			return convertView;
		}
		
	    
		private class ButtonViewHolder 
		{
			TextView tvID;
			TextView tvNo;
			TextView tvMember;
			Button btDelete;
		}

		
		class ButtonListener implements OnClickListener
		{
			private int position;
		
			ButtonListener(int pos)
			{
				position = pos;
			}
			
			@Override
			public void onClick(View v) 
			{
				// 获得所在行的信息
				HashMap<String,Object> itemdata =  mListData.get(position);
				// Passes the ID column (key 0) and the member-name column (key 2) to the delete
				// handler.
				DoClickedFMDelBT((String)itemdata.get(msKeys[0]),(String)itemdata.get(msKeys[2]));
			}
		}
	}
}
