/*
 * Builds a help-manual dialog once from its layout and shows it on request. The OK button
 * dismisses that same dialog instance, so ShowDiaLog can be called again later.
 */
package com.SolriRen.HomeAccount.Activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.SolriRen.lib.CommonDialog.DialogBase;

public class HelpDialog {

	private DialogBase mDialog;
	
	private Activity mOwnerAcivity;
	
	public HelpDialog(Activity owner)
	{
		mOwnerAcivity = owner;
		
		LayoutInflater inflater = LayoutInflater.from(owner); 
		View layout = inflater.inflate(R.layout.help_manual_dialog,
                      (ViewGroup)owner.findViewById(R.id.help_dialog_root));
		        
		DialogBase.Builder builder = new DialogBase.Builder(mOwnerAcivity);
		builder.setView(layout);
		builder.setTitle("操作手册");
		mDialog = builder.create();
		
		// The button is looked up in the inflated dialog layout, not in the Activity, because it
		// belongs to the dialog's view.
		Button mBT_Ok = (Button)layout.findViewById(R.id.help_ok_bt);
		mBT_Ok.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}
	
	public void ShowDiaLog()
	{
		mDialog.show();
	}

}
