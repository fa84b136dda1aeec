/*
 * Shows a password login dialog for an owner activity and, once the password is right, enforces a
 * 35-day trial. The constructor first seeds the shared preferences on first run with an encrypted
 * default password, a start date and an empty authorization. It then inflates the dialog and wires
 * its buttons. ShowLoginDiaLog displays the dialog. A correct password saves the remember choice,
 * dismisses the dialog, runs the SetOnAfterLogin callback and then calls CheckUseTimeOut. That
 * method reads the subscriber ID and stored dates from the same preferences and shows days left, a
 * payment dialog, or a hint that ends the process.
 */
package com.SolriRen.HomeAccount.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.SolriRen.lib.CommonDialog.DialogBase;
import com.SolriRen.lib.DesTool;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LoginMng {
	private Activity mOwnerAcivity = null;
	
	private CheckBox mCB_RememberPwd = null;
	private EditText mET_Password = null;
	private Button mBT_Exit = null;
	private Button mBT_Login = null;
	private DialogBase mLoginDialog = null;
	
	/**
	 * Preference file name and keys, shared with ModifyPwd; every value is stored as a string,
	 * with "1" and "0" used as flags.
	 */
	public static final String SETTING_INFOS = "AppSetting_Info";
	public static final String FIRSTRUN = "FIRSTRUN";
	public static final String LOGIN_PWD = "PASSWORD";
	public static final String REMEMBER_PWD = "REMEMBER_PWD";
	public static final String START_USE = "START_USE";
	public static final String LAST_USE = "LAST_USE";
	public static final String AUTHORIZATION = "AUTHORIZATION";
	public static final String SHOWHINT = "SHOWHINT";
	public static final String RPT_REC_CNT_OF_PAGE = "RptShowCntOfPage";
	
	/**
	 * Callback that runs after a successful login, before the trial check.
	 */
	public interface OnAfterLoginIF
	{
		public void onAfterLogin();
	}
	private OnAfterLoginIF mAfterLoginCB = null;
	
	public LoginMng(Activity ownerActivity)
	{
		mOwnerAcivity = ownerActivity;
		
		//Create Shared Preferences Settings
		SharedPreferences settings = ownerActivity.getSharedPreferences(LoginMng.SETTING_INFOS, 0);
		// A missing key reads as a first run with password "123" and remember on, so a fresh
		// install stores "123" and starts with the remember box checked.
		String sFirstRun = settings.getString(LoginMng.FIRSTRUN, "1");
		String sPassword = settings.getString(LoginMng.LOGIN_PWD, "123");
		String sRememberPwd = settings.getString(LoginMng.REMEMBER_PWD, "1");
		String sStartUseDT = settings.getString(LoginMng.START_USE, "");
		String sAuthorization = settings.getString(LoginMng.AUTHORIZATION, "");
		if (sAuthorization.length() > 0)
		{
			sAuthorization = DesTool.decrypt(sAuthorization);
		}
		// With no stored start date, a first run uses today; otherwise the start is put 35 days
		// back, which leaves no trial days.
		if (sStartUseDT.length() <= 0) 
		{
			Calendar dtDate = Calendar.getInstance();
			if (!sFirstRun.equals("1"))
			{
				dtDate.add(Calendar.DATE, -35);
			}
			sStartUseDT = DesTool.encrypt(DateFormat.format("yyyy-MM-dd", dtDate.getTime()).toString());
		}
		// Only the first run writes these preferences and clears AUTHORIZATION; FIRSTRUN becomes
		// "0" so later constructions keep the stored password and start date.
		if (sFirstRun.equals("1")){
			sPassword = DesTool.encrypt(sPassword);
			settings.edit().putString(LoginMng.FIRSTRUN, "0").putString(LoginMng.LOGIN_PWD, sPassword).putString(LoginMng.REMEMBER_PWD, sRememberPwd).putString(LoginMng.START_USE, sStartUseDT).putString(LoginMng.AUTHORIZATION, "").commit();	
		}
		// The stored password stays encrypted; the plain form is used only to prefill the field.
		sPassword = DesTool.decrypt(sPassword);
		
		//Create Dialog
		LayoutInflater inflater = LayoutInflater.from(ownerActivity);
		View layout = inflater.inflate(R.layout.login_dialog, (ViewGroup)ownerActivity.findViewById(R.id.layout_root));
		
		mCB_RememberPwd = (CheckBox) layout.findViewById(R.id.remember_pwd_cb);
		mET_Password = (EditText) layout.findViewById(R.id.password);
		if (sRememberPwd.equals("1"))
		{
			mET_Password.setText(sPassword);
			mCB_RememberPwd.setChecked(true);
		}
		else
		{
			mET_Password.setText("");
			mCB_RememberPwd.setChecked(false);
		}
		
		// Exit and cancelling the dialog both end the whole process, so the app cannot be entered
		// without logging in.
		mBT_Exit = (Button)layout.findViewById(R.id.button_exit);
		mBT_Exit.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				System.exit(0);
			}
		});
		
		mBT_Login = (Button)layout.findViewById(R.id.button_login);
		mBT_Login.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				///Check Password
				SharedPreferences settings = mOwnerAcivity.getSharedPreferences(LoginMng.SETTING_INFOS, 0);
				String sPassword = settings.getString(LoginMng.LOGIN_PWD, "");
				sPassword = DesTool.decrypt(sPassword);
				// On a mismatch the field is cleared and the dialog stays open for another try.
				if (!sPassword.equals(mET_Password.getText().toString()))
				{
					Toast.makeText(mOwnerAcivity, R.string.wrong_pwd_hint, Toast.LENGTH_LONG).show();
					mET_Password.setText("");
					mET_Password.setFocusable(true);
					return;
				}
				///Remember Password
				String sRememberPwd = "0";
				if (mCB_RememberPwd.isChecked())
				{
					sRememberPwd = "1";
				}
				// Only the remember flag is saved here; the password itself is left as stored.
				settings.edit().putString(LoginMng.REMEMBER_PWD, sRememberPwd).commit();
				mLoginDialog.dismiss();
				if (mAfterLoginCB != null)
				{
					mAfterLoginCB.onAfterLogin();
				}
				// The trial check runs after the callback, so whatever the callback opens is
				// already in place when a payment dialog or exit hint appears.
				CheckUseTimeOut();
			} 
			
		});
		
		DialogBase.Builder builder = new DialogBase.Builder(mOwnerAcivity);
		builder.setView(layout);
		builder.setTitle(R.string.login_dialog_title);
		mLoginDialog = builder.create();
		mLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				System.exit(0);
			}
		});
	}
	public void ShowLoginDiaLog()
	{
		mLoginDialog.show();
	}
	/**
	 * Decides whether use may continue from the SIM's subscriber ID, the stored authorization and
	 * the stored start and last-use dates, then shows the matching message or dialog.
	 */
	private void CheckUseTimeOut()
	{
		SharedPreferences settings = mOwnerAcivity.getSharedPreferences(LoginMng.SETTING_INFOS, 0);
		String sFirstRun = settings.getString(LoginMng.FIRSTRUN, "1");
		String sStartUseDT = settings.getString(LoginMng.START_USE, "");
		String sLastUseDT = settings.getString(LoginMng.LAST_USE, "");
		String sAuthorization = settings.getString(LoginMng.AUTHORIZATION, "");
		
		// bNeedCheckTimeOut is cleared only for a China Mobile prefix whose subscriber ID equals
		// the decrypted authorization; iReason picks the outcome shown at the end.
		boolean bNeedCheckTimeOut = true;
		/// 0: OK, 1: China Unicom SIM, 2: China Telecom SIM, 3: unknown SIM, 4: no SIM, 5: trial expired
		int iReason = 0;

		if (sAuthorization.length() > 0)
		{
			sAuthorization = DesTool.decrypt(sAuthorization);
		}
		TelephonyManager phoneMgr = (TelephonyManager)mOwnerAcivity.getSystemService(Activity.TELEPHONY_SERVICE);
		String sIMSI = phoneMgr.getSubscriberId();
		// A null subscriber ID counts as no SIM. Other carriers get a reason code but still go
		// through the date check, so during the trial they are let in.
		if (sIMSI != null)
		{
			if (sIMSI.startsWith("46000") || sIMSI.startsWith("46002"))
			{ ///China Mobile
				if (sIMSI.equals(sAuthorization))
				{
					bNeedCheckTimeOut = false;
				}
			}	
			else if (sIMSI.startsWith("46001")) 
			{ ///China Unicom
				iReason = 1;
			}
			else if (sIMSI.startsWith("46003")) 
			{ ///China Telecom
				iReason = 2;
			}
			else
			{ ///Unknown carrier
				iReason = 3;
			}
		}
		else 
		{
			iReason = 4;
		}
		
		if (bNeedCheckTimeOut)
		{
			// Dates are kept encrypted as yyyy-MM-dd text; that format is fixed-width and
			// zero-padded, so plain string comparison orders them by date.
			if (sLastUseDT.length() > 0)
			{
				sLastUseDT = DesTool.decrypt(sLastUseDT);
			}
			if (sStartUseDT.length() <= 0) 
			{
				Calendar dtDate = Calendar.getInstance();
				if (!sFirstRun.equals("1"))
				{
					dtDate.add(Calendar.DATE, -35);
				}
				sStartUseDT = DateFormat.format("yyyy-MM-dd", dtDate.getTime()).toString();
			}
			else
			{
				sStartUseDT = DesTool.decrypt(sStartUseDT);
			}
			///The trial lasts 35 days from the start use date
			Calendar dtThen = Calendar.getInstance();
			dtThen.add(Calendar.DATE, -35);
			String sThen = DateFormat.format("yyyy-MM-dd", dtThen.getTime()).toString();
			/// Compare Last Use DateTime and Start Use DateTime
			if (sLastUseDT.compareToIgnoreCase(sStartUseDT) > 0)
			{
				///Trial already marked as expired
				if (iReason == 0) iReason = 5;
			}
			else
			{
				// Example: with a start 40 days ago, sThen (35 days ago) is later, so the trial is
				// over and sThen is saved as LAST_USE.
				if (sThen.compareToIgnoreCase(sStartUseDT) > 0)
				{
					///Trial period elapsed, remember it
					if (iReason == 0) iReason = 5;
					settings.edit().putString(LoginMng.LAST_USE, DesTool.encrypt(sThen)).commit();
				}
				else 
				{
					// Days left are the start date minus the date 35 days ago; for example, a
					// start 10 days ago gives 35 - 10 = 25. A parse failure shows 0.
					long lDays = 0;
    	            try
    	            {
    	                SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
                        java.util.Date date = myFormatter.parse(sStartUseDT);
                        java.util.Date myDate = myFormatter.parse(sThen);
                        long day = (date.getTime() - myDate.getTime()) / (24 * 60 * 60 * 1000);
                        lDays = day;
    	            }
    	            catch (Exception e)
    	            {
    	            	lDays = 0;
    	            }
					Toast.makeText(mOwnerAcivity, "你还可以免费使用" + String.valueOf(lDays) + "天", Toast.LENGTH_LONG).show();
					// Within the trial every reason is cleared, including carrier and no-SIM
					// codes, so the user gets in.
					iReason = 0;
				}
			}
		}
		
		if (iReason > 0)
		{
			// Reason 5 is only reachable from the China Mobile branch and opens SMSPayDailog;
			// reasons 1 to 4 show a message chosen by SIM type.
			if (iReason == 5)
			{
				SMSPayDailog dialog = new SMSPayDailog(mOwnerAcivity);
				dialog.SetIsAutoToShow(true);
				dialog.ShowDiaLog();
			}
			else
			{
				String sHint = "你对本系统的试使用期限已到,谢谢你的使用！";
				if (iReason == 1)
					sHint = "联通用户，暂不能购买本系统，试使用期限已到，谢谢你的试使用！";
				else if (iReason == 2)
					sHint = "电信用户，暂不能购买本系统，试使用期限已到，谢谢你的试使用！";
				else if (iReason == 3)
					sHint = "未知类型的SIM卡，你的试使用期限已到，请使用中国移动的手机卡购买，谢谢你的试使用！";
				else if (iReason == 4)
					sHint = "未插SIM卡，你的试使用期限已到，请使用中国移动的电话卡购买，谢谢你的试使用！";
				
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
			    builder.setTitle("温馨提示：");
			    builder.setMessage(sHint);
			    // The hint cannot be cancelled, and its only button ends the process.
			    builder.setCancelable(false);
			    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int id) {
				    	dialog.dismiss();
					    System.exit(0);
				    }
			    }); 
			    builder.show();
			}
		}
	}
	/**
	 * Takes effect for the next successful login; if it is never set, no callback runs.
	 */
	public void SetOnAfterLogin(OnAfterLoginIF doAfterLogin)
	{
		mAfterLoginCB = doAfterLogin;
	}
}
