/*
 * Builds a settings panel with two tabs, one for account types and one for family members, each
 * with an add form and a list whose rows carry a delete button. The constructor inflates the panel
 * hidden, wires the close, add and tab-title controls, and records each tab's title view and
 * content layout in two maps keyed by the tab's title text. OnShow and tab clicks go through
 * SelectTab, which highlights one tab, hides the others and calls RefreshList to rebuild that
 * tab's list from its service. Adds and confirmed deletes write through the matching service and
 * then call RefreshList(msSelTab) so the shown list matches the stored data. The delete paths
 * refuse when the service reports one record or fewer, and keep the pending row ID in a field that
 * the dialog callback reads.
 */
package com.ellatix.xitongc.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class ParamSetting extends ModuleBase {
	/**
	 * These field initializers run after super(owner) returns, so the services receive whatever
	 * mOwnerAcivity holds once the base constructor has finished.
	 */
	private AccountTypeService mAccountTypeService = new AccountTypeService(mOwnerAcivity);
	private FamilyService mFamilyService = new FamilyService(mOwnerAcivity);

	/**
	 * Keys are tab titles, and each key must equal the text shown by its title TextView, because
	 * the tab click handler passes getText() to SelectTab, which looks the tab up by that string.
	 */
	private HashMap<String, TextView> mmapTabTitle;
	private HashMap<String, RelativeLayout> mmapTabRoot;

	private ListView mLV_AccoutType;
	private ListView mLV_Family;

	protected OnClickListener mOnClickTabTitle;
	/**
	 * Title of the tab now shown; the empty string means no tab is selected. Add and delete
	 * handlers also pass it to RefreshList to choose which list to rebuild.
	 */
	private String msSelTab;

	/**
	 * Row IDs held between a delete click and its confirmation: set before the dialog opens and
	 * parsed by the positive-button callback.
	 */
	private String msDelID;
	private String msDelFMID;

	public ParamSetting(Activity owner) {
		super(owner);
		LayoutInflater inflater = LayoutInflater.from(owner);
		// With a non-null root, inflate attaches the layout to that container and returns the
		// container, so mFrameRoot is the owner's setting_view_root view.
		mFrameRoot = (RelativeLayout) inflater.inflate(R.layout.setting_view,
				(ViewGroup) owner.findViewById(R.id.setting_view_root));
		mFrameRoot.setVisibility(View.INVISIBLE);

		// 设置关闭图片大小
		Drawable top = owner.getResources().getDrawable(R.drawable.close);
		// setCompoundDrawables draws a drawable at its current bounds, so the 16x16 bounds must be
		// set first or the close icon has no size.
		top.setBounds(0, 0, 16, 16);
		TextView tmpTextView = (TextView) mFrameRoot
				.findViewById(R.id.setting_close);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null, top, null, null);

		// 增加账户类型按钮
		Button tmpButton = (Button) mFrameRoot.findViewById(R.id.setting_add_bt);
		tmpButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DoAddConsumeType();
			}
		});

		// 增加家庭成员按钮
		Button tmpButton1 = (Button) mFrameRoot
				.findViewById(R.id.setting_family_add_bt);
		tmpButton1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DoAddFamilyMember();
			}
		});

		// 标签按钮
		mOnClickTabTitle = new OnClickListener() {
			public void onClick(View v) {
				String sClickStr = ((TextView) v).getText().toString();
				SelectTab(sClickStr);
			}
		};
		mmapTabTitle = new HashMap<String, TextView>();
		mmapTabRoot = new HashMap<String, RelativeLayout>();

		// 第一个标签
		TextView tmpTextView1 = (TextView) mFrameRoot
				.findViewById(R.id.setting_accounttype);
		tmpTextView1.setOnClickListener(mOnClickTabTitle);
		RelativeLayout tmpLayout = (RelativeLayout) mFrameRoot
				.findViewById(R.id.setting_accouttype_tab);
		mmapTabTitle.put("账户类型", tmpTextView1);
		mmapTabRoot.put("账户类型", tmpLayout);

		mLV_AccoutType = (ListView) mFrameRoot
				.findViewById(R.id.setting_typelist_body);
		// A single transparent drawable is used as the selector for both lists, and dividers are
		// removed, so rows show no press highlight or separator lines.
		Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
		mLV_AccoutType.setDivider(null);
		mLV_AccoutType.setSelector(drawable);

		// 第二个标签
		TextView tmpTextView2 = (TextView) mFrameRoot
				.findViewById(R.id.setting_family);
		tmpTextView2.setOnClickListener(mOnClickTabTitle);
		RelativeLayout tmpLayout1 = (RelativeLayout) mFrameRoot
				.findViewById(R.id.setting_family_tab);
		mmapTabTitle.put("家庭成员", tmpTextView2);
		mmapTabRoot.put("家庭成员", tmpLayout1);

		mLV_Family = (ListView) mFrameRoot.findViewById(R.id.setting_family_body);
		mLV_Family.setDivider(null);
		mLV_Family.setSelector(drawable);
	}

	// 显示
	protected void OnShow() {
		// Clearing the selection makes SelectTab's equality check fail, so the account type tab is
		// re-shown and its list reloaded every time the panel opens, even if it was the last tab
		// in view.
		msSelTab = "";
		SelectTab(mmapTabTitle.get("账户类型").getText().toString());
	}

	/**
	 * Updates the status bar on every call, but switches tabs only when the title differs from
	 * msSelTab. Every non-matching tab loses its highlight and is hidden. The matching one becomes
	 * msSelTab, is highlighted and shown, and its list is refreshed. A title that matches no key
	 * hides all tabs and leaves msSelTab unchanged.
	 */
	private void SelectTab(String sTabTitle) {
		setStatusBarText("正在设置 " + sTabTitle + " 信息");

		if (!sTabTitle.equals(msSelTab)) {
			Iterator<String> iter = mmapTabTitle.keySet().iterator();
			while (iter.hasNext()) {
				String sKey = iter.next();
				TextView tabTitle = mmapTabTitle.get(sKey);
				if (!sKey.equals(sTabTitle)) {
					tabTitle.setBackgroundDrawable(null);
					if (mmapTabRoot.containsKey(sKey))
						mmapTabRoot.get(sKey).setVisibility(View.INVISIBLE);
				} else {
					msSelTab = sTabTitle;
					tabTitle.setBackgroundResource(R.drawable.tab_gb_hight);
					if (mmapTabRoot.containsKey(sKey)) {
						mmapTabRoot.get(sKey).setVisibility(View.VISIBLE);
						// The list is reloaded only on a switch, so clicking the tab that is
						// already shown does not re-query the service.
						RefreshList(msSelTab);
					}
				}
			}
		}
	}

	// 刷新账户类型或家庭成员列表
	private void RefreshList(String sSelTab) {
		// Any title other than the account type key, including an empty one, takes the family
		// branch.
		if (sSelTab.equals("账户类型")) {
			List<AccountType> accounttypes = mAccountTypeService.getScrollData();

			List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			// SerialNo is a 1-based display index unrelated to the stored ID; for example, three
			// account types give rows "1", "2" and "3", with each row's ID column holding its
			// getTypeId value. Every value is stored as a String because the adapters cast map
			// values to String.
			int iCnt = 1;
			for (AccountType accounttype : accounttypes) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ID", String.valueOf(accounttype.getTypeId()));
				map.put("SerialNo", String.valueOf(iCnt));
				map.put("AccountType", accounttype.getAccountTypeStr());
				map.put("ConsumeType", accounttype.getTypeName());
				map.put("DelButton", "删 除");

				data.add(map);

				iCnt++;
			}

			// The key and view-ID arrays are positional: the adapter binds keys[i] to view IDs[i],
			// and its delete listener reads the ID from index 0 and the type name from index 3, so
			// reordering either array changes what the rows show and what gets deleted.
			AccoutTypeAdapter adapter = new AccoutTypeAdapter(mOwnerAcivity, data,
					R.layout.setting_accounttype_list_item, new String[] { "ID", "SerialNo",
							"AccountType", "ConsumeType", "DelButton" }, new int[] {
							R.id.setting_type_listitem_id, R.id.setting_type_listitem_no,
							R.id.setting_type_listitem_type, R.id.setting_type_listitem_typename,
							R.id.setting_type_listitem_bt });
			mLV_AccoutType.setAdapter(adapter);
		} else {
			List<Family> familymembers = mFamilyService.getScrollData();

			List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			int iCnt = 1;
			for (Family member : familymembers) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ID", String.valueOf(member.getMemberID()));
				map.put("SerialNo", String.valueOf(iCnt));
				map.put("FamilyMember", member.getMemberName());
				map.put("DelButton", "删 除");

				data.add(map);

				iCnt++;
			}

			FamilyAdapter adapter = new FamilyAdapter(mOwnerAcivity, data,
					R.layout.setting_family_list_item, new String[] { "ID", "SerialNo",
							"FamilyMember", "DelButton" }, new int[] {
							R.id.setting_family_listitem_id, R.id.setting_family_listitem_no,
							R.id.setting_family_listitem_member, R.id.setting_family_listitem_bt });
			mLV_Family.setAdapter(adapter);

		}
	}

	// 增加消费类型
	private void DoAddConsumeType() {
		AccountType accounttype = new AccountType();

		// 取得收支类型
		RadioButton tmpRB = (RadioButton) mFrameRoot.findViewById(R.id.setting_type_rb_in);
		// Income only when the income radio button is checked; in every other case, including when
		// no button is checked, the type is payout.
		if (tmpRB.isChecked())
			accounttype.setAccountType(AccountType.INCOME);
		else
			accounttype.setAccountType(AccountType.PAYOUT);

		// 取得消费类型
		EditText tmpED = (EditText) mFrameRoot.findViewById(R.id.setting_typename_ed);
		// Empty input saves nothing; it shows a toast and returns focus to the field. Non-empty
		// input clears the field before the duplicate check, so when the name already exists, the
		// typed text is already gone when the toast appears.
		if (tmpED.getText().length() > 0) {
			accounttype.setTypeName(tmpED.getText().toString()); // 账户名称
			tmpED.setText("");

			// 检测账户名称是否重复，如果重复，跳出提示非法！
			if (mAccountTypeService.isExistAccountType(accounttype.getTypeName())) { // 表示已经存在
				Toast.makeText(mOwnerAcivity, "该账户名称已经存在，账户名称不允许重复，请重新输入！",
						Toast.LENGTH_LONG).show();
				tmpED.requestFocus();
			} else {
				// 保存设置参数
				mAccountTypeService.save(accounttype);
				// Rebuilds whichever tab msSelTab names, using fresh rows from the service.
				RefreshList(msSelTab); // 重新刷新列表
			}
		} else {
			// 弹出提示！
			Toast.makeText(mOwnerAcivity, "账户名称不允许为空，请输入账户名称！", Toast.LENGTH_LONG).show();
			tmpED.requestFocus();
		}
	}

	/**
	 * Adapter for account type rows. It holds the row maps built by RefreshList, copies of the key
	 * and view-ID arrays so the caller's arrays can change without affecting it, and reuses row
	 * views through a holder stored as each view's tag.
	 */
	private class AccoutTypeAdapter extends BaseAdapter {
		// 上下文
		private Context mContext;
		// 布局填充
		private LayoutInflater mInflater;
		// 列表数据
		private List<HashMap<String, Object>> mListData;
		// 数据键名
		private String[] msKeys;
		// 控件ID
		private int[] miViewIDs;
		// "mmViewHolder"
		private ButtonViewHolder mHolder;

		public AccoutTypeAdapter(Context c, List<HashMap<String, Object>> appList,
				int resource, String[] from, int[] to) {
			mListData = appList;
			mContext = c;
			// LayoutInflater需要通过Context创建
			// 这里使用系统服务获得LayoutInflater对象
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			msKeys = new String[from.length];
			miViewIDs = new int[to.length];
			System.arraycopy(from, 0, msKeys, 0, from.length); // 复制数组
			System.arraycopy(to, 0, miViewIDs, 0, to.length);
		}

		public int getCount() {
			return mListData.size();
		}

		public Object getItem(int position) {
			return mListData.get(position);
		}

		/**
		 * The item ID is only the position; the stored record ID travels in the row map under key
		 * 0.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row reuses the holder from its tag; a new row is inflated and its five views
		 * are found by miViewIDs[0..4]. Each call binds the texts and attaches a new
		 * ButtonListener for this position, so a recycled button never keeps an earlier row's
		 * position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 加载按钮布局，建立"mmViewHolder"对象
			if (convertView != null) {
				mHolder = (ButtonViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.setting_accounttype_list_item, null);
				mHolder = new ButtonViewHolder();
				mHolder.tvID = ((TextView) convertView.findViewById(miViewIDs[0]));
				mHolder.tvNo = ((TextView) convertView.findViewById(miViewIDs[1]));
				mHolder.tvType = ((TextView) convertView.findViewById(miViewIDs[2]));
				mHolder.tvTypeName = ((TextView) convertView.findViewById(miViewIDs[3]));
				mHolder.btDelete = ((Button) convertView.findViewById(miViewIDs[4]));
				convertView.setTag(mHolder);
			}

			// 获取该行数据
			HashMap<String, Object> appInfo = mListData.get(position);
			if (appInfo != null)
			{
				// code to display data
				mHolder.tvID.setText((String) appInfo.get(msKeys[0]));
				mHolder.tvNo.setText((String) appInfo.get(msKeys[1]));
				mHolder.tvType.setText((String) appInfo.get(msKeys[2]));
				mHolder.tvTypeName.setText((String) appInfo.get(msKeys[3]));
				mHolder.btDelete.setOnClickListener(new ButtonListener(position));
			}

			return convertView;
		}

		private class ButtonViewHolder {
			public TextView tvID;
			public TextView tvNo;
			public TextView tvType;
			public TextView tvTypeName;
			public Button btDelete;
		}

		// 按钮点击事件
		class ButtonListener implements android.view.View.OnClickListener {
			private int position;

			ButtonListener(int pos) {
				position = pos;
			}

			// 重载函数
			public void onClick(View v) {
				// 弹出确认窗口
				HashMap<String, Object> itemdata = mListData.get(position);
				DoClickedATDelBT((String) itemdata.get(msKeys[0]), (String) itemdata.get(msKeys[3]));
			}
		}
	}

	// 删除一种消费方式
	private void DoClickedATDelBT(String sID, String sTypeName) {
		msDelID = sID;
		if (mAccountTypeService.getRecordCount() <= 1) {
			Toast.makeText(mOwnerAcivity, "最少保留一个账户类型，不能删除！", Toast.LENGTH_LONG).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
			builder.setTitle("删除确认");
			builder.setMessage("你确定要删除'" + sTypeName + "'吗？");
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { // 添加按钮
						public void onClick(DialogInterface dialog, int id) {
							// The ID string was built by String.valueOf(getTypeId()) in
							// RefreshList, so Integer.valueOf turns it back into the numeric key;
							// the list is then rebuilt without the deleted row.
							mAccountTypeService.delete(Integer.valueOf(msDelID)); // 删除
							RefreshList(msSelTab); // 重新刷新列表
						}
					});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { // 添加取消
						public void onClick(DialogInterface dialog, int id) { // 取消
							dialog.cancel();
						}
					});
			builder.show();
		}
	}

	/**
	 * Adapter for family rows. It works like the account type adapter but binds four views, and
	 * its delete listener takes the member name from key 2.
	 */
	private class FamilyAdapter extends BaseAdapter {
		// 上下文
		private Context mContext;
		// 布局填充
		private LayoutInflater mInflater;
		// 列表数据
		private List<HashMap<String, Object>> mListData;
		// 数据键名
		private String[] msKeys;
		// 控件ID
		private int[] miViewIDs;
		// "mmViewHolder"
		private ButtonViewHolder mHolder;

		public FamilyAdapter(Context c, List<HashMap<String, Object>> appList, int resource,
				String[] from, int[] to) {
			mListData = appList;
			mContext = c;
			// LayoutInflater需要通过Context创建
			// 这里使用系统服务获得LayoutInflater对象
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			msKeys = new String[from.length];
			miViewIDs = new int[to.length];
			System.arraycopy(from, 0, msKeys, 0, from.length); // 复制数组
			System.arraycopy(to, 0, miViewIDs, 0, to.length);
		}

		public int getCount() {
			return mListData.size();
		}

		public Object getItem(int position) {
			return mListData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The holder is reused from a recycled row's tag or created from miViewIDs[0..3]. A fresh
		 * listener per bind keeps each delete button tied to its current position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 加载按钮布局，建立"mmViewHolder"对象
			if (convertView != null) {
				mHolder = (ButtonViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.setting_family_list_item, null);
				mHolder = new ButtonViewHolder();
				mHolder.tvID = ((TextView) convertView.findViewById(miViewIDs[0]));
				mHolder.tvNo = ((TextView) convertView.findViewById(miViewIDs[1]));
				mHolder.tvMember = ((TextView) convertView.findViewById(miViewIDs[2]));
				mHolder.btDelete = ((Button) convertView.findViewById(miViewIDs[3]));
				convertView.setTag(mHolder);
			}

			// 获取该行数据
			HashMap<String, Object> appInfo = mListData.get(position);
			if (appInfo != null)
			{
				// code to display data
				mHolder.tvID.setText((String) appInfo.get(msKeys[0]));
				mHolder.tvNo.setText((String) appInfo.get(msKeys[1]));
				mHolder.tvMember.setText((String) appInfo.get(msKeys[2]));
				mHolder.btDelete.setOnClickListener(new ButtonListener(position));
			}

			return convertView;
		}

		private class ButtonViewHolder {
			public TextView tvID;
			public TextView tvNo;
			public TextView tvMember;
			public Button btDelete;
		}

		// 按钮点击事件
		class ButtonListener implements android.view.View.OnClickListener {
			private int position;

			ButtonListener(int pos) {
				position = pos;
			}

			// 重载函数
			public void onClick(View v) {
				// 弹出确认窗口
				HashMap<String, Object> itemdata = mListData.get(position);
				// Passes the row's member ID (key 0) and name (key 2) to the family delete
				// handler.
				DoClickedFMDelBT((String) itemdata.get(msKeys[0]), (String) itemdata.get(msKeys[2]));
			}
		}
	}

	// 增加家庭成员
	private void DoAddFamilyMember() {
		// Follows the same steps as adding an account type but without an income/payout choice:
		// empty input only shows a toast, and the field is cleared before the duplicate-name
		// check.
		Family familymember = new Family();

		// 取得家庭成员名称
		EditText tmpED = (EditText) mFrameRoot.findViewById(R.id.setting_family_member_ed);
		if (tmpED.getText().length() > 0) {
			familymember.setMemberName(tmpED.getText().toString());
			tmpED.setText("");

			// 检测家庭成员是否重复，如果重复，跳出提示非法！
			if (mFamilyService.isExistMember(familymember.getMemberName())) { // 表示已经存在
				Toast.makeText(mOwnerAcivity, "该成员已经存在，家庭成员姓名不允许重复，请重新输入！",
						Toast.LENGTH_LONG).show();
				tmpED.requestFocus();
			} else {
				// 保存设置参数
				mFamilyService.save(familymember);
				RefreshList(msSelTab); // 重新刷新列表
			}
		} else {
			// 弹出提示！
			Toast.makeText(mOwnerAcivity, "家庭成员不允许为空，请输入家庭成员姓名！",
					Toast.LENGTH_LONG).show();
			tmpED.requestFocus();
		}
	}

	// 删除某一个成员
	private void DoClickedFMDelBT(String sID, String sMemberName) {
		// Follows the same rule as account type deletion, refusing when one member or none
		// remains, and uses its own pending-ID field so a family delete does not overwrite a
		// pending account type delete.
		msDelFMID = sID;
		if (mFamilyService.getRecordCount() <= 1) {
			Toast.makeText(mOwnerAcivity, "最少保留一个家庭成员，不能删除！", Toast.LENGTH_LONG).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
			builder.setTitle("删除确认");
			builder.setMessage("你确定要删除'" + sMemberName + "'吗？");
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { // 添加按钮
						public void onClick(DialogInterface dialog, int id) {
							mFamilyService.delete(Integer.valueOf(msDelFMID)); // 删除
							RefreshList(msSelTab); // 重新刷新列表
						}
					});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { // 添加取消
						public void onClick(DialogInterface dialog, int id) { // 取消
							dialog.cancel();
						}
					});
			builder.show();
		}
	}

}
