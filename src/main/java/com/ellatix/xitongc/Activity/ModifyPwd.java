/*
 * Shows a dialog for changing the login password that LoginMng checks, using the same preference
 * file and keys. The Modify button runs ModifyPassword, which validates the three fields and, only
 * on success, stores the new password encrypted and closes the dialog; Cancel just closes it.
 */
package com.ellatix.xitongc.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.SolriRen.lib.CommonDialog.DialogBase;
import com.SolriRen.lib.DesTool;

public class ModifyPwd {

	private Activity 	mOwnerAcivity;
    private DialogBase mDialog;
    
    private EditText mET_OldPwd;
    private EditText mET_NewPwd;
    private EditText mET_ConfirmPwd;

    private Button 	mBT_Exit;
    private Button 	mBT_Modify;

	public ModifyPwd(Activity owner) {
		mOwnerAcivity = owner;

   		//显示修改密码界面，需输入旧密码和两次新密码
        LayoutInflater inflater = LayoutInflater.from(owner);
        View layout = inflater.inflate(R.layout.modify_password, (ViewGroup)owner.findViewById(R.id.modify_password_root));
        mET_OldPwd = (EditText)layout.findViewById(R.id.old_pwd);
        mET_NewPwd = (EditText)layout.findViewById(R.id.new_pwd);
        mET_ConfirmPwd = (EditText)layout.findViewById(R.id.confirm_pwd);

        mBT_Exit  = (Button)layout.findViewById(R.id.button_cancel);
        mBT_Modify = (Button)layout.findViewById(R.id.button_modify);
        
        mBT_Exit.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		mDialog.dismiss();
        	}

        });
        mBT_Modify.setOnClickListener(new View.OnClickListener() {
			
        	@Override
        	public void onClick(View v) {
        		// On any validation failure the dialog stays open so the user can correct the
        		// input.
        		if (ModifyPassword())
        			mDialog.dismiss();
        	}

        });
        
        DialogBase.Builder builder = new DialogBase.Builder(mOwnerAcivity);
       	builder.setView(layout);
       	builder.setTitle(R.string.modify_pwd_dialog_title);
       	mDialog = builder.create();
	}
    public void ShowDiaLog() {
    	mDialog.show();
	}
    
    /**
     * Checks in order: the old password matches the stored one, the new and confirm fields are
     * equal, and the new one is not empty. For example, both new fields left empty pass the
     * equality test and are then rejected by the length test. Returns true only after the write.
     */
    private boolean ModifyPassword()
    {
    	boolean bOK = false;
    	
		SharedPreferences settings = mOwnerAcivity.getSharedPreferences(LoginMng.SETTING_INFOS, Context.MODE_PRIVATE);
        
        String sOldPwd = settings.getString(LoginMng.LOGIN_PWD, "123");
        String sInputOldPwd = mET_OldPwd.getText().toString(); 
		sOldPwd = DesTool.decrypt(sOldPwd);
        if (!(sInputOldPwd.equals(sOldPwd)))
        {
        	Toast.makeText(mDialog.getContext(), R.string.wrong_old_pwd_hint, Toast.LENGTH_LONG).show();
        	mET_OldPwd.setText("");
        	mET_OldPwd.setFocusable(true);
        } else {
        	String sNewPwd = mET_NewPwd.getText().toString();
        	String sConfirmPwd = mET_ConfirmPwd.getText().toString();
        	if (!(sConfirmPwd.equals(sNewPwd)))
        	{
        		Toast.makeText(mDialog.getContext(), R.string.unconfirm_pwd_hint, Toast.LENGTH_LONG).show();
        		mET_NewPwd.setText("");
        		mET_ConfirmPwd.setText("");
	        	mET_NewPwd.setFocusable(true);
        	} else if (sNewPwd.length() <= 0) {
        		Toast.makeText(mDialog.getContext(), R.string.confirm_null_pwd_hint, Toast.LENGTH_LONG).show();
        		mET_NewPwd.setText("");
        		mET_ConfirmPwd.setText("");
	        	mET_NewPwd.setFocusable(true);
        	} else {
        		// FIRSTRUN is set to 0 so LoginMng's constructor does not overwrite the new
        		// password with its default, and REMEMBER_PWD to 0 so the next login field starts
        		// empty and the new password must be typed.
        		sNewPwd = DesTool.encrypt(sNewPwd);
        		settings.edit()
        			.putString(LoginMng.FIRSTRUN, "0")
        			.putString(LoginMng.LOGIN_PWD, sNewPwd)
        			.putString(LoginMng.REMEMBER_PWD, "0")
        			.commit();
        		bOK = true;
        	}
        }
        
        return bOK;
    }
}
