/*
 * Shows a welcome notice at startup until the user agrees not to see it again. The constructor
 * wires the views and calls show() only while SHOWHINT in AppSetting_Info is "1". The OK button is
 * enabled only while the checkbox is ticked, so pressing it through SetConfig stores "0" and the
 * notice stays hidden from then on. Cancel ends the process.
 */
package com.ellatix.xitongc.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class WelcomeDialog 
{
	private Activity					mOwnerAcivity;
	private CheckBox					mCB_IsHint;
	private AlertDialog					mDialog;
	private Button						mBtOk;
	
	public WelcomeDialog(Activity owner)
	{
		mOwnerAcivity = owner;
		
		LayoutInflater inflater = LayoutInflater.from(owner);
		View layout = inflater.inflate(R.layout.welcome_dialog,
				(ViewGroup) owner.findViewById(R.id.welcome_dialog_root));

		//准备对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
		builder.setView(layout);
		builder.setTitle("欢迎使用");
		
		mDialog = builder.create();
		
		mCB_IsHint = (CheckBox) layout.findViewById(R.id.welcome_hint_cb);
		mCB_IsHint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				mBtOk.setEnabled(isChecked);
			}
		});
		
		mBtOk = (Button) layout.findViewById(R.id.welcome_ok_bt);
		//确定：不再显示功能
		mBtOk.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					SetConfig();
					mDialog.dismiss();
				}
			});
		// This matches the button to the checkbox's initial state, because the listener only fires
		// on later changes.
		mBtOk.setEnabled(mCB_IsHint.isChecked());
		
		//取消：直接退出
		Button btCancel = (Button) layout.findViewById(R.id.welcome_cancel_bt);
		btCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mDialog.dismiss();
				System.exit(0);
			}
		});
		
		//读取是否要显示
		SharedPreferences settings = mOwnerAcivity.getSharedPreferences("AppSetting_Info", Context.MODE_PRIVATE);
		// A missing key defaults to "1", so the notice appears on the first run.
		String sIsHint = settings.getString("SHOWHINT", "1");
		
		if (!sIsHint.equals("1"))
		{
			return ;
		}
		
		mDialog.show();
	}
	
	private boolean SetConfig()
	{
		SharedPreferences settings = mOwnerAcivity.getSharedPreferences("AppSetting_Info", Context.MODE_PRIVATE);
		String sIsHint = "1";
		
		//是否再显示
		if (mCB_IsHint.isChecked())
			sIsHint ="0";

		settings.edit().putString("SHOWHINT", sIsHint).commit();
		
		return mCB_IsHint.isChecked();
	}
}
