/*
 * Builds and runs a report-condition dialog with a date range, a rows-per-page value, income and
 * expense checkboxes and a handler spinner, then passes the checked values to an RptInterface
 * callback. The constructor inflates the layout, seeds the fields from today and the saved page
 * size, fills the spinner from FamilyService and creates the dialog. Callers then set the callback
 * and show type before ShowDiaLog. Confirming runs MakeConditionData, which validates, saves the
 * page size to the AppSetting_Info preferences and calls OnQueryRpt or OnSumRpt; the dialog closes
 * only when that returns true.
 */
package com.SolriRen.HomeAccount.Activity;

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
import java.util.List;

public class ConditionSel {
	public static final int ST_QUERPT = 1;
	public static final int ST_SUMRPT = 2;
	private EditText mEDStartDate;
	private EditText mEDEndDate;
	private View mLayoutRoot;
	private Spinner mSpinner;
	private CheckBox mCB_In;
	private CheckBox mCB_Out;
	private EditText mEDShowRecCnt;
	/**
	 * Stays 0 until setShowType runs; any value other than ST_QUERPT takes the summary path.
	 */
	private int miShowType;
	private RptInterface mICallBack;
	private Activity mOwnerAcivity;
	private DialogBase mDialog;

	public ConditionSel(Activity owner) {
		mOwnerAcivity = owner;
		LayoutInflater inflater = LayoutInflater.from(owner);
		mLayoutRoot = inflater
				.inflate(R.layout.condition_dialog,
						(ViewGroup) owner
								.findViewById(R.id.condition_dialog_root));

		// Both dates start at today in yyyy-MM-dd, the format the date buttons parse and the order
		// check compares.
		Date dtThen = Calendar.getInstance().getTime();
		mEDStartDate = (EditText) mLayoutRoot
				.findViewById(R.id.condition_startdate_et);
		mEDStartDate.setText(DateFormat.format("yyyy-MM-dd", dtThen).toString());
		mEDEndDate = (EditText) mLayoutRoot
				.findViewById(R.id.condition_enddate_et);
		mEDEndDate.setText(DateFormat.format("yyyy-MM-dd", dtThen).toString());
		SharedPreferences settings = owner.getSharedPreferences(
				"AppSetting_Info", Context.MODE_PRIVATE);
		// Defaults to 12 rows when nothing has been saved yet.
		int iShowCntOfPage = settings.getInt("RptShowCntOfPage", 12);
		mEDShowRecCnt = (EditText) mLayoutRoot
				.findViewById(R.id.condition_rpt_cnt_et);
		mEDShowRecCnt.setText(String.valueOf(iShowCntOfPage));

		mCB_In = (CheckBox) mLayoutRoot
				.findViewById(R.id.condition_type_in_cb);
		mCB_Out = (CheckBox) mLayoutRoot
				.findViewById(R.id.condition_type_out_cb);
		ImageButton btStartDat = (ImageButton) mLayoutRoot
				.findViewById(R.id.condition_startdate_bt);
		Drawable icon = owner.getResources().getDrawable(
				android.R.drawable.arrow_down_float);
		icon.setBounds(0, 0, 30, 30);
		btStartDat.setImageDrawable(icon);
		btStartDat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Date dtThen = Calendar.getInstance().getTime();
						DatePickerDialog.OnDateSetListener dtSelListenner;
						dtSelListenner = new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								// This Date constructor takes the year offset from 1900 and a
								// zero-based month, which matches monthOfYear.
								Date dtDate = new Date(year - 1900, monthOfYear,
										dayOfMonth);
								mEDStartDate.setText(DateFormat.format(
										"yyyy-MM-dd", dtDate));
							}
						};
						// Seeds the picker from the field by fixed positions in yyyy-MM-dd; short
						// or non-numeric text fails the parse and leaves the picker on today.
						String sDate = mEDStartDate.getText().toString();
						if (sDate.length() > 0) {
							try {
								int iYear = Integer.parseInt(sDate.substring(0,
										4));
								int iMonth = Integer.parseInt(sDate.substring(5,
										7)) - 1;
								int iDay = Integer.parseInt(sDate.substring(8,
										10));
								dtThen = new Date(iYear - 1900, iMonth, iDay);
							} catch (Exception e) {
							}

						}
						// Adding 1900 undoes the Date year offset.
						new DatePickerDialog(mOwnerAcivity, dtSelListenner, dtThen
								.getYear() + 1900, dtThen.getMonth(),
								dtThen.getDate()).show();
					}
				});
		ImageButton btEndDat = (ImageButton) mLayoutRoot
				.findViewById(R.id.condition_enddate_bt);
		btEndDat.setImageDrawable(icon);
		btEndDat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Date dtThen = Calendar.getInstance().getTime();
						DatePickerDialog.OnDateSetListener dtSelListenner;
						dtSelListenner = new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								Date dtDate = new Date(year - 1900, monthOfYear,
										dayOfMonth);
								mEDEndDate.setText(DateFormat.format(
										"yyyy-MM-dd", dtDate));
							}
						};
						// Same seeding as the start-date button, applied to the end field.
						String sDate = mEDEndDate.getText().toString();
						if (sDate.length() > 0) {
							try {
								int iYear = Integer.parseInt(sDate.substring(0,
										4));
								int iMonth = Integer.parseInt(sDate.substring(5,
										7)) - 1;
								int iDay = Integer.parseInt(sDate.substring(8,
										10));
								dtThen = new Date(iYear - 1900, iMonth, iDay);
							} catch (Exception e) {
							}
						}
						new DatePickerDialog(mOwnerAcivity, dtSelListenner, dtThen
								.getYear() + 1900, dtThen.getMonth(),
								dtThen.getDate()).show();
					}
				});

		this.mSpinner = (Spinner) this.mLayoutRoot
				.findViewById(R.id.condition_consumer_spinner);
		FamilyService familyService = new FamilyService(mOwnerAcivity);
		List<HashMap<String, String>> familyMembers = new ArrayList<HashMap<String, String>>();
		List<Family> members = familyService.getScrollData();
		HashMap<String, String> map;

		// A catch-all entry with id 0 comes ahead of the family members.
		map = new HashMap<String, String>();
		map.put("family_member_id", String.valueOf(0));
		map.put("family_member_name", "所有");
		familyMembers.add(map);

		for (Family member : members) {
			map = new HashMap<String, String>();
			map.put("family_member_id", String.valueOf(member.getMemberID()));
			map.put("family_member_name", member.getMemberName());
			familyMembers.add(map);
		}
		// Each dropdown row shows a member's id and name in two text views.
		SimpleAdapter family_adapter = new SimpleAdapter(mOwnerAcivity,
				familyMembers, R.layout.spinner_dropdown, new String[] {
						"family_member_id", "family_member_name" },
				new int[] { R.id.account_type, R.id.account_type_text });
		this.mSpinner.setAdapter(family_adapter);
		this.mSpinner.setPrompt("请选择经手人");

		DialogBase.Builder builder = new DialogBase.Builder(mOwnerAcivity);
		builder.setView(mLayoutRoot);
		builder.setTitle("选择检索条件");
		builder.setPositiveButton("确 定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The dialog stays open when validation fails, so the user can correct the
						// input.
						if (MakeConditionData()) {
							mDialog.dismiss();
						}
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
	 * Must be set before the user confirms, because the callback is invoked without a null check.
	 */
	public void setOnMakeQueRpt_IF(RptInterface ICallBack) {
		mICallBack = ICallBack;
	}

	private boolean MakeConditionData() {
		boolean bResult = false;
		String sStratDate = mEDStartDate.getText().toString();
		String sEndDate = mEDEndDate.getText().toString();
		// Plain string comparison works as date order because both fields are zero-padded
		// yyyy-MM-dd; for example, month "09" sorts before "10".
		if (sStratDate.compareTo(sEndDate) > 0) {
			Toast.makeText(mDialog.getContext(), "输入的开始时间不允许大于结束时间，请重新输入！",
					Toast.LENGTH_LONG).show();
		} else {
			// The selected item is one of the maps the adapter was built from; the member name,
			// not the id, is passed on.
			HashMap<String, String> map = (HashMap<String, String>) mSpinner
					.getSelectedItem();
			String sConsumer = map.get("family_member_name");
			int iShowCntOfPage;
			try {
				iShowCntOfPage = Integer.valueOf(mEDShowRecCnt.getText()
						.toString());
			} catch (NumberFormatException e) {
				// 非数字输入按超出范围处理
				iShowCntOfPage = 0;
			}
			// Only 10 to 20 rows are accepted; non-numeric input became 0 and is rejected here.
			if (iShowCntOfPage < 10 || iShowCntOfPage > 20) {
				Toast.makeText(mDialog.getContext(),
						"每页显示行数取值必须在10~20之间，请重新设定！",
						Toast.LENGTH_LONG).show();
				mEDShowRecCnt.requestFocus();
				return bResult;
			}
			if (miShowType == ST_QUERPT) {
				// Encodes the checkboxes: neither gives -1, income only gives IN, expense only
				// gives OUT, and both give 2.
				int iAccountType = -1;
				if (mCB_In.isChecked())
					iAccountType = Account.ACCOUNTTYPE_IN;
				if (mCB_Out.isChecked())
					if (iAccountType == Account.ACCOUNTTYPE_IN) {
						iAccountType = 2;
					} else {
						iAccountType = Account.ACCOUNTTYPE_OUT;
					}

				if (iAccountType < 0) {
					Toast.makeText(mDialog.getContext(), "未选记账类型，请重新选择！",
							Toast.LENGTH_LONG).show();
				} else {
					SharedPreferences settings = mOwnerAcivity
							.getSharedPreferences("AppSetting_Info", Context.MODE_PRIVATE);
					// The page size is saved only after every check passes, so the next dialog
					// starts from it.
					settings.edit()
							.putInt("RptShowCntOfPage", iShowCntOfPage)
							.commit();
					mICallBack.OnQueryRpt(sStratDate, sEndDate, iAccountType,
							sConsumer);
					bResult = true;
				}
			} else {
				// The summary path skips the account-type check; setShowType has locked both boxes
				// on.
				SharedPreferences settings = mOwnerAcivity
						.getSharedPreferences("AppSetting_Info", Context.MODE_PRIVATE);
				settings.edit().putInt("RptShowCntOfPage", iShowCntOfPage)
						.commit();
				mICallBack.OnSumRpt(sStratDate, sEndDate, sConsumer);
				bResult = true;
			}
		}
		return bResult;
	}

	/**
	 * Summary mode forces both checkboxes on and disables them; switching back to query mode does
	 * not re-enable them.
	 */
	public void setShowType(int iShowType) {
		miShowType = iShowType;
		if (iShowType == ST_SUMRPT) {
			mCB_In.setChecked(true);
			mCB_In.setEnabled(false);
			mCB_Out.setChecked(true);
			mCB_Out.setEnabled(false);
		}
	}

	public void ShowDiaLog() {
		mDialog.show();
	}

}
