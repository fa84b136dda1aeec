/*
 * Shows a welcome dialog from the constructor when the "SHOWHINT" preference is "1" or absent. OK
 * stays disabled until the checkbox is checked; it then saves the preference through SetConfig and
 * closes the dialog, while cancel exits the process.
 */
package com.SolriRen.HomeAccount.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class WelcomeDialog {

	private AlertDialog mDialog;
	private Activity mOwnerAcivity;
	private CheckBox mCB_IsHint;
	private Button mBtOk;

	public WelcomeDialog(Activity owner){
		mOwnerAcivity=owner;
		
		LayoutInflater factory = LayoutInflater.from(owner);
        View layout = factory.inflate(R.layout.welcome_dialog, (ViewGroup)owner.findViewById(R.id.welcome_dialog_root));   
        AlertDialog.Builder builder=new AlertDialog.Builder(mOwnerAcivity);
        builder.setView(layout);
        builder.setTitle("欢迎使用");
        mDialog = builder.create();        
        
        mCB_IsHint=(CheckBox) layout.findViewById(R.id.welcome_hint_cb);
        mCB_IsHint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				mBtOk.setEnabled(isChecked);
			}       	
        });
        
        mBtOk=(Button) layout.findViewById(R.id.welcome_ok_bt);
        mBtOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				SetConfig();
				mDialog.dismiss();
			}
		});
        // Sets the initial enabled state, because the listener fires only on later changes.
        mBtOk.setEnabled(mCB_IsHint.isChecked());
        
        Button btCancel=(Button) layout.findViewById(R.id.welcome_cancel_bt);
        btCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				mDialog.dismiss();
				System.exit(0);
			}
		});
        
        SharedPreferences mSettings = owner.getSharedPreferences("AppSetting_Info", Activity.MODE_PRIVATE);
        // Defaults to "1", so the dialog appears on first run when nothing is stored.
        String sShowHint=mSettings.getString("SHOWHINT", "1");
        if(sShowHint.equals("1")){
        	mDialog.show();
        }
		
	}
	
	//保存是否继续显示欢迎提示的设置
	private boolean SetConfig(){
		// A checked box stores "0", which hides the dialog on later runs. OK can be pressed only
		// while the box is checked, so that path always stores "0". Returns the checkbox state.
		SharedPreferences mSettings = mOwnerAcivity.getSharedPreferences("AppSetting_Info", Activity.MODE_PRIVATE);
		String sIsHint="1";
		if(mCB_IsHint.isChecked()){
			sIsHint="0";
		}
		mSettings.edit().putString("SHOWHINT", sIsHint).commit();
		return mCB_IsHint.isChecked();
	}
	
}
